/*
 * Describes the local "asignacion" table and carries one row of it as a plain object. The string
 * constants name the table and its columns and are joined into the CREATE_TABLE and DROP_TABLE
 * statements. The private fields with their getters and setters hold the values of one row. A
 * record is either built in one step by the long constructor, or built empty and filled through
 * setters. Columns and fields do not match one to one: the fecha column has no field here.
 */
package belvilia.tablas_entregas;

public class TAsignacion_entregas {
    //CONSTANTES ASIGNACION DE VIAJES
    public static final String NAME_TABLE= "asignacion";
    /**
     * Column names are used both inside CREATE_TABLE and by any code that builds queries or
     * content values, so renaming one here renames the column in new databases only.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_IDVIAJE="idviaje";
    public static final String FIELD_CONTENEDOR="contenedor";
    public static final String FIELD_UNIDAD="unidad";
    public static final String FIELD_CONDUCTOR="conductor";
    public static final String FIELD_PLACA="placa";
    public static final String FIELD_TRAILER="trailer";
    public static final String FIELD_CELULAR="celular";
    public static final String FIELD_SELLOS_MECANICOS="sellosmecanicos";
    public static final String FIELD_SELLO_UNIDAD="sellounidad";
    public static final String FIELD_COLOR_CABINA="color_cabina";
    public static final String FIELD_COLOR_CONTENEDOR="color_contenedor";
    public static final String FIELD_TAMCONTENEDOR="tamcontenedor";
    public static final String FIELD_TRANSPORTE="transporte";
    public static final String FIELD_MARCAVEHICULO="marcavehiculo";
    public static final String FIELD_TIPOREPORTE="tiporeporte";
    public static final String FIELD_FECHA_INSTALACION="fecha_instalacion";
    /**
     * No field or accessor backs this column, so its value comes only from the CURRENT_TIMESTAMP
     * default unless other code writes the column directly.
     */
    public static final String FIELD_FECHA="fecha";
    public static final String FIELD_ESTADO="estado";

    /**
     * Concatenation yields one statement, for example starting "create table asignacion(_id
     * integer primary key autoincrement,idviaje integer,contenedor text DEFAULT ''," and ending
     * "estado integer DEFAULT 0);". Text columns get an empty default and both date columns get
     * the insert time, so an insert may leave out any of them.
     */
    public static final String CREATE_TABLE = "create table "+ NAME_TABLE + "("+ FIELD_ID+" integer primary key autoincrement,"
            + FIELD_IDVIAJE+" integer,"
            + FIELD_CONTENEDOR+" text DEFAULT '',"
            + FIELD_UNIDAD + " text DEFAULT '',"
            + FIELD_CONDUCTOR+" text DEFAULT '',"
            + FIELD_PLACA+" text DEFAULT '',"
            + FIELD_TRAILER + " text DEFAULT '',"
            + FIELD_CELULAR + " text DEFAULT '',"
            + FIELD_SELLOS_MECANICOS+" text DEFAULT '',"
            + FIELD_SELLO_UNIDAD + " text DEFAULT '',"
            + FIELD_COLOR_CABINA + " text DEFAULT '',"
            + FIELD_COLOR_CONTENEDOR + " text DEFAULT '',"
            + FIELD_TAMCONTENEDOR + " text DEFAULT '',"
            + FIELD_TRANSPORTE + " text DEFAULT '',"
            + FIELD_MARCAVEHICULO + " text DEFAULT '',"
            + FIELD_TIPOREPORTE + " text DEFAULT '',"
            + FIELD_FECHA_INSTALACION + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + FIELD_ESTADO + " integer DEFAULT 0"
            + ");";

    //tabla Imagenes

    public static final String NAME_TABLE_IMAGENES = "imagenes";

    /**
     * Returns the same constant that can be read directly; this class has no create or drop
     * statement for that table.
     */
    public static String getNameTableImagenes() {
        return NAME_TABLE_IMAGENES;
    }

    /**
     * Drops only the asignacion table, and IF EXISTS keeps it from failing on a database where the
     * table was never created.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE  + ";";


    /**
     * Holds the _id key; neither constructor sets it, so it stays 0 until setId is called, for
     * instance after reading the row back.
     */
    private int id;
    private int idviaje;
    private String contenedor;
    private String conductor;
    private String placa;
    private String sellosmecanicos;
    private String sellounidad;
    private String celular;
    private String trailer;
    private String color_contenedor;
    private String color_cabina;

    public String getColor_contenedor() {
        return color_contenedor;
    }

    public void setColor_contenedor(String color_contenedor) {
        this.color_contenedor = color_contenedor;
    }

    private String unidad;
    private String transporte;
    private String tamcontenedor;
    private String marcavehiculo;
    private String tiporeporte;

    public String getTransporte() {
        return transporte;
    }

    public void setTransporte(String transporte) {
        this.transporte = transporte;
    }

    public String getTamcontenedor() {
        return tamcontenedor;
    }

    public void setTamcontenedor(String tamcontenedor) {
        this.tamcontenedor = tamcontenedor;
    }

    public String getMarcavehiculo() {
        return marcavehiculo;
    }

    public void setMarcavehiculo(String marcavehiculo) {
        this.marcavehiculo = marcavehiculo;
    }

    public String getTiporeporte() {
        return tiporeporte;
    }

    public void setTiporeporte(String tiporeporte) {
        this.tiporeporte = tiporeporte;
    }

    public String getColor_cabina() {
        return color_cabina;
    }

    public void setColor_cabina(String color_cabina) {
        this.color_cabina = color_cabina;
    }

    public String getSellounidad() {
        return sellounidad;
    }

    public void setSellounidad(String sellounidad) {
        this.sellounidad = sellounidad;
    }

    public String getFecha_instalacion() {
        return fecha_instalacion;
    }

    public void setFecha_instalacion(String fecha_instalacion) {
        this.fecha_instalacion = fecha_instalacion;
    }

    /**
     * Kept as a String even though the column is DATETIME, so any formatting or parsing is left to
     * the code that reads or writes the row.
     */
    private String fecha_instalacion;

    /**
     * A new object starts at 0, the same value the column takes by default.
     */
    private int estado;

    /**
     * Arguments follow their own order, not the column order: estado comes before
     * fecha_instalacion, and id is not taken at all. Two arguments of the same type passed in
     * swapped order would compile without error and store the wrong data.
     */
    public TAsignacion_entregas(int idviaje, String contenedor, String conductor, String placa, String sellosmecanicos, String sellounidad, String celular,
                                String trailer, String color_contenedor, String color_cabina, String unidad, String transporte, String tamcontenedor, String marcavehiculo,
                                String tiporeporte, int estado, String fecha_instalacion) {
        this.idviaje = idviaje;
        this.contenedor = contenedor;
        this.conductor = conductor;
        this.placa = placa;
        this.sellosmecanicos = sellosmecanicos;
        this.sellounidad = sellounidad;
        this.celular = celular;
        this.trailer = trailer;
        this.color_contenedor = color_contenedor;
        this.color_cabina = color_cabina;
        this.unidad = unidad;
        this.transporte = transporte;
        this.tamcontenedor = tamcontenedor;
        this.marcavehiculo = marcavehiculo;
        this.tiporeporte = tiporeporte;
        this.estado = estado;
        this.fecha_instalacion = fecha_instalacion;
    }

    /**
     * Leaves every String null and every int 0, for code that fills the object field by field
     * through setters.
     */
    public TAsignacion_entregas() {

    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSellosmecanicos() {
        return sellosmecanicos;
    }

    public void setSellosmecanicos(String sellosmecanicos) {
        this.sellosmecanicos = sellosmecanicos;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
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

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }
}
