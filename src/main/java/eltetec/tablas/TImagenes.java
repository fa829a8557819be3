/*
 * Defines the SQLite "imagenes" table and a row object for one stored image with its contenedor,
 * viaje, tipo and dettipo, an estado, a sync id, GPS coordinates and a date. Every column except
 * imagen and contenedor has a default, so an insert can give just those two and get estado 0,
 * coordinates 0, idsincro 0 and the current time. The three-argument constructor fills the fields
 * a new image needs first; the rest are set through setters.
 */
package eltetec.tablas;

public class TImagenes {
    // Nombre de la tabla
    public static final String NAME_TABLE = "imagenes";
    // Campos de la tabla
    public static final String FIELD_ID = "_id";
    public static final String FIELD_CONTENEDOR = "contenedor";
    /**
     * Text column with no default, so an insert that omits it stores NULL.
     */
    public static final String FIELD_IMAGEN = "imagen";
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_TIPO = "tipo";
    /**
     * Latitude and longitude default to 0 in the table, so a row saved without a position shows 0,
     * 0 rather than NULL.
     */
    public static final String FIELD_LATITUD = "latitud";
    public static final String FIELD_LONGITUD = "longitud";
    /**
     * Defaults to 0, the same as the int field on a new object.
     */
    public static final String FIELD_IDSINCRO = "idsincro";
    public static final String FIELD_IDVIAJE = "idviaje";
    public static final String FIELD_DETTIPO = "dettipo";
    public static final String FIELD_FECHA = "fecha";
    // Sentencia SQL para crear la tabla de imagenes
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_CONTENEDOR + " text,"
            + FIELD_IDVIAJE + " text DEFAULT '',"
            + FIELD_TIPO + " text DEFAULT '',"
            + FIELD_DETTIPO + " text DEFAULT '',"
            + FIELD_IMAGEN + " text,"
            + FIELD_ESTADO + " integer DEFAULT 0,"
            + FIELD_LATITUD + " double DEFAULT 0,"
            + FIELD_LONGITUD + " double DEFAULT 0,"
            + FIELD_IDSINCRO + " integer DEFAULT 0,"
            + FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            +");";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";
    // Campos de la clase
    private int id;
    private String contenedor;
    private String imagen;
    private int estado;
    private String tipo;
    private String fecha;
    private String dettipo;
    /**
     * Boxed Double, so these are null on a fresh object even though the columns default to 0, and
     * unboxing them into double throws NullPointerException.
     */
    private Double latitud;
    private Double longitud;
    private int idsincro;
    private String idviaje;


    /**
     * Sets only contenedor, imagen and estado; tipo, dettipo, idviaje, fecha and the coordinates
     * stay null and idsincro stays 0.
     */
    public TImagenes(String contenedor, String imagen,int estado) {
        this.contenedor = contenedor;
        this.imagen = imagen;
        this.estado=estado;
    }

    /**
     * Leaves every field at its default, for code that fills the row through setters, for example
     * while reading a cursor.
     */
    public TImagenes() {

    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public int getIdsincro() {
        return idsincro;
    }

    public void setIdsincro(int idsincro) {
        this.idsincro = idsincro;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getIdviaje() {
        return idviaje;
    }

    public void setIdviaje(String idviaje) {
        this.idviaje = idviaje;
    }

    /**
     * Static and returns NAME_TABLE, the same "imagenes" text that
     * TAsignacion.getNameTableImagenes returns.
     */
    public static String getNameTableImagenes() {
        return NAME_TABLE;
    }

    public String getContenedor() {
        return contenedor;
    }

    public void setContenedor(String contenedor) {
        this.contenedor = contenedor;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getDettipo() {
        return dettipo;
    }

    public void setDettipo(String dettipo) {
        this.dettipo = dettipo;
    }
}
