/*
 * Defines the SQLite "inspecciones" table and a row object for one inspection, keyed to an idviaje
 * and a contenedor, with its content as JSON text. fecha defaults to the insert time and
 * idinspeccion and estado to 0, while fecha_inicial, fecha_final and idviaje have no default and
 * are stored as NULL unless given. The fields are package-private, so classes in eltetec.tablas
 * can read them directly as well as through the getters.
 */
package eltetec.tablas;

public class TInspecciones {
    // Nombre de la tabla
    public static final String NAME_TABLE = "inspecciones";
    // Campos de la tabla
    public static final String FIELD_ID = "_id";
    /**
     * Declared integer here, while TAsignacion keeps idviaje as text.
     */
    public static final String FIELD_IDVIAJE = "idviaje";
    public static final String FIELD_CONTENEDOR = "contenedor";
    public static final String FIELD_JSON = "json";
    public static final String FIELD_FECHA = "fecha";
    /**
     * The column is "tipo_inspeccion" while the field is tipoinspeccion, so mapping code must use
     * this constant.
     */
    public static final String FIELD_TIPO_INSPECCION = "tipo_inspeccion";
    /**
     * fecha_inicial and fecha_final have no default; they must be set by the caller, for example
     * when an inspection starts and ends.
     */
    public static final String FIELD_FECHA_INICIAL= "fecha_inicial";
    public static final String FIELD_FECHA_FINAL= "fecha_final";
    public static final String FIELD_ESTADO = "estado";
    /**
     * Defaults to 0, so a row inserted without an idinspeccion reads back 0.
     */
    public static final String FIELD_IDINSPECCION = "idinspeccion";
    // Sentencia SQL para crear la tabla de inspecciones
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_IDVIAJE + " integer,"
            + FIELD_IDINSPECCION + " integer DEFAULT 0,"
            + FIELD_CONTENEDOR + " text DEFAULT '',"
            + FIELD_JSON + " text DEFAULT '',"
            + FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + FIELD_FECHA_INICIAL + " DATETIME ,"
            + FIELD_FECHA_FINAL  + " DATETIME ,"
            + FIELD_TIPO_INSPECCION + " text DEFAULT '',"
            + FIELD_ESTADO + " integer DEFAULT 0"
            +");";
    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE;
    // Campos de la clase
    int id;
    int idviaje;
    String contenedor;
    String json;
    String fecha;
    String fecha_inicial;
    String fecha_final;
    int estado;
    /**
     * Null on a fresh object even though its column defaults to ''.
     */
    String tipoinspeccion;
    int idinspeccion;

    public int getIdinspeccion() {
        return idinspeccion;
    }

    public void setIdinspeccion(int idinspeccion) {
        this.idinspeccion = idinspeccion;
    }

    public String getFecha_inicial() {
        return fecha_inicial;
    }

    public void setFecha_inicial(String fecha_inicial) {
        this.fecha_inicial = fecha_inicial;
    }

    public String getFecha_final() {
        return fecha_final;
    }

    public void setFecha_final(String fecha_final) {
        this.fecha_final = fecha_final;
    }

    public String getTipoinspeccion() {
        return tipoinspeccion;
    }

    public void setTipoinspeccion(String tipoinspeccion) {
        this.tipoinspeccion = tipoinspeccion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdviaje() {
        return idviaje;
    }

    public void setIdviaje(int idviaje) {
        this.idviaje = idviaje;
    }

    public String getContenedor() {
        return contenedor;
    }

    public void setContenedor(String contenedor) {
        this.contenedor = contenedor;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
