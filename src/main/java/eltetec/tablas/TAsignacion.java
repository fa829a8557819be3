/*
 * Holds the layout of the SQLite "asignacion" table and an in-memory row object for it. The FIELD_
 * constants name the columns; CREATE_TABLE and DROP_TABLE are built from them so the schema and
 * any query text that uses the same constants stay in step. Each column has a default, so an
 * insert may give only some columns: text columns read back as '', estado as 0, and the two
 * DATETIME columns as SQLite's CURRENT_TIMESTAMP at insert time. The private fields with their
 * getters and setters carry one row's values between the database code and the screens; this class
 * does no database work itself.
 */
package eltetec.tablas;

public class TAsignacion {
    // Nombre de la tabla
    public static final String NAME_TABLE = "asignacion";
    /**
     * Not used by CREATE_TABLE here; it only feeds getNameTableImagenes and holds the same
     * "imagenes" name as TImagenes.NAME_TABLE, so a rename must change both.
     */
    public static final String NAME_TABLE_IMAGENES = "imagenes";
    // Campos de la tabla
    public static final String FIELD_ID = "_id";
    public static final String FIELD_IDVIAJE = "idviaje";
    public static final String FIELD_CONTENEDOR = "contenedor";
    public static final String FIELD_UNIDAD = "unidad";
    public static final String FIELD_CONDUCTOR = "conductor";
    public static final String FIELD_PLACA = "placa";
    public static final String FIELD_TRAILER = "trailer";
    public static final String FIELD_CELULAR = "celular";
    public static final String FIELD_SELLOS_MECANICOS = "sellosmecanicos";
    public static final String FIELD_SELLO_UNIDAD = "sellounidad";
    public static final String FIELD_COLOR_CABINA = "color_cabina";
    public static final String FIELD_COLOR_CONTENEDOR = "color_contenedor";
    public static final String FIELD_TAMCONTENEDOR = "tamcontenedor";
    public static final String FIELD_TRANSPORTE = "transporte";
    public static final String FIELD_MARCAVEHICULO = "marcavehiculo";
    public static final String FIELD_TIPOREPORTE = "tiporeporte";
    public static final String FIELD_IDRUTA = "idruta";
    public static final String FIELD_OBSERVACION = "observacion";
    /**
     * Both date columns are DATETIME with a CURRENT_TIMESTAMP default, which SQLite writes as UTC
     * text "YYYY-MM-DD HH:MM:SS"; the class keeps only fecha_instalacion as a field, so a read
     * must skip fecha or map it elsewhere.
     */
    public static final String FIELD_FECHA = "fecha";
    public static final String FIELD_FECHA_INSTALACION = "fecha_instalacion";
    /**
     * The only integer column besides _id, defaulting to 0; every other column except the dates is
     * text.
     */
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_VALIDACION_SELLOS = "validacionsellos";
    /**
     * Kept last in CREATE_TABLE; changing the column order there does not affect code that looks
     * columns up by these names.
     */
    public static final String FIELD_CLIENTE = "cliente";
    //cliente
    private String cliente;
    // Sentencia SQL para crear la tabla de asignaciones
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_IDVIAJE + " text DEFAULT '',"
            + FIELD_CONTENEDOR + " text DEFAULT '',"
            + FIELD_UNIDAD + " text DEFAULT '',"
            + FIELD_CONDUCTOR + " text DEFAULT '',"
            + FIELD_PLACA + " text DEFAULT '',"
            + FIELD_TRAILER + " text DEFAULT '',"
            + FIELD_CELULAR + " text DEFAULT '',"
            + FIELD_SELLOS_MECANICOS + " text DEFAULT '',"
            + FIELD_SELLO_UNIDAD + " text DEFAULT '',"
            + FIELD_COLOR_CABINA + " text DEFAULT '',"
            + FIELD_COLOR_CONTENEDOR + " text DEFAULT '',"
            + FIELD_TAMCONTENEDOR + " text DEFAULT '',"
            + FIELD_TRANSPORTE + " text DEFAULT '',"
            + FIELD_MARCAVEHICULO + " text DEFAULT '',"
            + FIELD_TIPOREPORTE + " text DEFAULT '',"
            + FIELD_IDRUTA + " text DEFAULT '',"
            + FIELD_OBSERVACION + " text DEFAULT '',"
            + FIELD_FECHA_INSTALACION + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + FIELD_ESTADO + " integer DEFAULT 0,"
            + FIELD_VALIDACION_SELLOS + " text DEFAULT '',"
            + FIELD_CLIENTE + " text DEFAULT ''"
            + ");";
    /**
     * IF EXISTS lets the drop run on a database where the table was never created.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";
    // Campos de la clase
    private int id;
    /**
     * Stored as text here and in the table, although TDetNovedadAsignacion and TInspecciones keep
     * idviaje as an integer; code joining them must convert.
     */
    private String idviaje;
    private String contenedor;
    private String unidad;
    private String conductor;
    private String placa;
    private String trailer;
    private String celular;
    private String sellosmecanicos;
    private String sellounidad;
    private String color_cabina;
    private String color_contenedor;
    private String tamcontenedor;
    private String transporte;
    private String marcavehiculo;
    private String tiporeporte;
    private String idruta;
    private String observacion;
    /**
     * Mirrors the integer estado column, so an unset value and the column default both read as 0.
     */
    private int estado;
    /**
     * Named with an underscore while its column is "validacionsellos", so mapping code must use
     * FIELD_VALIDACION_SELLOS, not the field name.
     */
    private String validacion_sellos;
    /**
     * Kept as the text SQLite returns rather than a date type; no parsing happens in this class.
     */
    private String fecha_instalacion;


    /**
     * cliente is declared apart from the other fields but is a plain row value like them, mapped
     * to FIELD_CLIENTE.
     */
    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getValidacion_sellos() {
        return validacion_sellos;
    }

    public void setValidacion_sellos(String validacion_sellos) {
        this.validacion_sellos = validacion_sellos;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getColor_contenedor() {
        return color_contenedor;
    }

    public void setColor_contenedor(String color_contenedor) {
        this.color_contenedor = color_contenedor;
    }

    /**
     * Static, so callers can get the images table name without a row object; it returns the same
     * text as TImagenes.getNameTableImagenes.
     */
    public static String getNameTableImagenes() {
        return NAME_TABLE_IMAGENES;
    }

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

    /**
     * Returns 0 for a row object that was built but not yet saved or loaded.
     */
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

    /**
     * Returns the raw integer; no meaning for each value is defined in this class.
     */
    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getIdviaje() {
        return idviaje;
    }

    public void setIdviaje(String idviaje) {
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

    public String getIdruta() {
        return idruta;
    }

    public void setIdruta(String idruta) {
        this.idruta = idruta;
    }
}
