/*
 * Defines the local detremision table, holding one row per client delivery within a remision, and
 * a matching plain object for one row. The string constants name every column and build the CREATE
 * and DROP statements, so SQL written elsewhere can use the constants instead of literal names. A
 * table rebuild runs DROP_TABLE before CREATE_TABLE, because the create statement has no IF NOT
 * EXISTS clause and fails if the table is already there. The object only holds values through
 * getters and setters; it has no database access, and any column-to-field mapping has to pair
 * names explicitly.
 */
package belvilia.tablas_entregas;

// Tabla para almacenar datos del detalle de una remision
public class TDetRemision_entregas {
    // Definicion Campos de la tabla
    public static final String NAME_TABLE = "detremision";
    /**
     * Declared integer primary key without autoincrement, so an id given on insert is stored as
     * given, and a second row with the same id is rejected.
     */
    public static final String FIELD_IDDETREMISION = "iddetremision";
    /**
     * Shares its name with the remision table's key, but no foreign key is declared, so nothing in
     * the schema checks that the parent remision exists.
     */
    public static final String FIELD_IDREMISION= "idremision";
    public static final String FIELD_IDCLIENTE= "idcliente";
    public static final String FIELD_CLIENTE= "cliente";
    public static final String FIELD_NOMBRE_CLIENTE = "nombrecliente";
    public static final String FIELD_DIR_CLIENTE= "dircliente";
    /**
     * Coordinates are text columns defaulting to '0' and String fields here, so any arithmetic on
     * them needs parsing first, and an unset row reads back as "0" from the database.
     */
    public static final String FIELD_LONGITUD= "longitud";
    public static final String FIELD_LATITUD= "latitud";
    /**
     * The column text is longitud_validacion, while the Java field is longitud_val; a cursor
     * mapping must pair them by hand, not by matching names.
     */
    public static final String FIELD_LONGITUD_VAL= "longitud_validacion";
    public static final String FIELD_LATITUD_VAL= "latitud_validacion";
    public static final String FIELD_VENDEDOR= "vendedor";
    public static final String FIELD_PEDIDO= "pedido";
    /**
     * The DATETIME column has no default and the field is a String, so the stored format is
     * whatever the caller writes.
     */
    public static final String FIELD_FECHA_VISITA= "fecha_visita";
    /**
     * Integer with no default: an insert that omits it stores NULL, while a new object holds 0.
     */
    public static final String FIELD_VALOR = "valor";
    /**
     * Both status columns default to 0 when an insert omits them, the same value a new object's
     * int fields start with.
     */
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_ESTADOENTREGADO = "estadoentregado";
    public static final String FIELD_PATH_FIRMA = "path_firma";
    public static final String FIELD_PATH_DOCUMENTO = "path_documento";
    /**
     * Two validation values and two entered values (codigo_ingresado, qr_ingresado) are kept in
     * separate text columns, each defaulting to ''.
     */
    public static final String FIELD_VALIDACION_QR = "validacion_qr";
    public static final String FIELD_VALIDACION_CODIGO = "validacion_codigo";
    public static final String FIELD_OBSERVACIONES = "observaciones";
    public static final String FIELD_CODIGO_INGRESADO = "codigo_ingresado";
    public static final String FIELD_QR_INGRESADO = "qr_ingresado";
    public static final String FIELD_ESTADO_VALIDACION_CODIGO = "estado_validacion_codigo";
    public static final String FIELD_ESTADO_VALIDACION_QR = "estado_validacion_qr";
    /**
     * The constant names differ from their column text (estado_upload_documento,
     * estado_upload_firma); SQL must use the string values, which match the Java field names.
     */
    public static final String FIELD_UPLOAD_DOCUMENTO = "estado_upload_documento";
    public static final String FIELD_UPLOAD_FIRMA = "estado_upload_firma";

    // Instruccion SQL para crear la tabla
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_IDDETREMISION+" integer primary key,"+
            FIELD_IDREMISION+" integer,"+
            FIELD_IDCLIENTE+" integer,"+
            FIELD_CLIENTE+" text DEFAULT '',"+
            FIELD_NOMBRE_CLIENTE+" text DEFAULT '',"+
            FIELD_DIR_CLIENTE+" text DEFAULT '',"+
            FIELD_LATITUD+" text DEFAULT '0',"+
            FIELD_LONGITUD+" text DEFAULT '0',"+
            FIELD_LATITUD_VAL+" text DEFAULT '0',"+
            FIELD_LONGITUD_VAL+" text DEFAULT '0',"+
            FIELD_VENDEDOR+" text DEFAULT '',"+
            FIELD_PEDIDO+" text DEFAULT '',"+
            FIELD_FECHA_VISITA+" DATETIME,"+
            FIELD_VALOR+" integer,"+
            FIELD_ESTADO+" integer DEFAULT 0,"+
            FIELD_ESTADOENTREGADO+" integer DEFAULT 0,"+
            FIELD_PATH_FIRMA+" text DEFAULT '',"+
            FIELD_PATH_DOCUMENTO+" text DEFAULT '',"+
            FIELD_VALIDACION_CODIGO+" text DEFAULT '',"+
            FIELD_VALIDACION_QR+" text DEFAULT '',"+
            FIELD_CODIGO_INGRESADO+" text DEFAULT '',"+
            FIELD_QR_INGRESADO+" text DEFAULT '',"+
            FIELD_ESTADO_VALIDACION_CODIGO+" integer DEFAULT 0,"+
            FIELD_ESTADO_VALIDACION_QR+" integer DEFAULT 0,"+
            FIELD_UPLOAD_DOCUMENTO+" integer DEFAULT 0,"+
            FIELD_UPLOAD_FIRMA+" integer DEFAULT 0,"+
            FIELD_OBSERVACIONES+" text DEFAULT ''"+");";

    // Instruccion SQL para borrar la tabla
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    // Atributos de la tabla
    private int iddetremision;
    /**
     * Left at 0 by the no-argument constructor until setIddetremision is called.
     */
    private int idremision;
    private int idcliente;
    private String cliente;
    private String nombrecliente;
    private String dircliente;
    private String longitud;
    private String latitud;
    /**
     * latitud_val, longitud_val, codigo_ingresado, qr_ingresado and observaciones are not
     * constructor parameters, so they stay null until their setters run.
     */
    private String latitud_val;
    private String longitud_val;
    private String vendedor;
    private String pedido;
    private String fecha_visita;
    private String path_firma;
    private String path_documento;
    /**
     * Held as int, so a NULL read from the valor column has to be turned into a number by the
     * reading code before it reaches setValor.
     */
    private int valor;
    private int estado;
    private int estadoentregado;
    private String validacion_qr;
    private String validacion_codigo;
    private String codigo_ingresado;
    private String qr_ingresado;
    private String observaciones;

    /**
     * These four flags mirror integer columns that default to 0, matching the Java default for a
     * new object.
     */
    private int estado_validacion_codigo;
    private int estado_validacion_qr;
    private int estado_upload_documento;
    private int estado_upload_firma;

    // Constructor sin parametros
    public TDetRemision_entregas() {

    }

    // Constructor con parametros
    public TDetRemision_entregas(int iddetremision, int idremision, int idcliente, String cliente, String nombrecliente, String dircliente,
                                 String longitud, String latitud, String vendedor, String pedido, String fecha_visita,
                                 String path_firma, String path_documento, String validacion_qr, String validacion_codigo,
                                 int valor, int estado, int estadoentregado, int estado_validacion_codigo,
                                 int estado_validacion_qr, int estado_upload_documento, int estado_upload_firma) {
        // Each argument is copied straight to its field with no checks; positional callers must
        // follow this parameter order, where longitud precedes latitud, unlike CREATE_TABLE, which
        // lists latitud first.
        this.iddetremision = iddetremision;
        this.idremision = idremision;
        this.idcliente = idcliente;
        this.cliente = cliente;
        this.nombrecliente = nombrecliente;
        this.dircliente = dircliente;
        this.longitud = longitud;
        this.latitud = latitud;
        this.vendedor = vendedor;
        this.pedido = pedido;
        this.fecha_visita = fecha_visita;
        this.path_firma = path_firma;
        this.path_documento = path_documento;
        this.validacion_qr = validacion_qr;
        this.validacion_codigo = validacion_codigo;
        this.valor = valor;
        this.estado = estado;
        this.estadoentregado = estadoentregado;
        this.estado_validacion_codigo = estado_validacion_codigo;
        this.estado_validacion_qr = estado_validacion_qr;
        this.estado_upload_documento = estado_upload_documento;
        this.estado_upload_firma = estado_upload_firma;
    }

    /**
     * Returns null on an object built by either constructor until setLongitud_val is called.
     */
    public String getLongitud_val() {
        return longitud_val;
    }

    public void setLongitud_val(String longitud_val) {
        this.longitud_val = longitud_val;
    }

    public String getLatitud_val() {
        return latitud_val;
    }

    public void setLatitud_val(String latitud_val) {
        this.latitud_val = latitud_val;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getQr_ingresado() {
        return qr_ingresado;
    }

    public void setQr_ingresado(String qr_ingresado) {
        this.qr_ingresado = qr_ingresado;
    }

    public String getCodigo_ingresado() {
        return codigo_ingresado;
    }

    public void setCodigo_ingresado(String codigo_ingresado) {
        this.codigo_ingresado = codigo_ingresado;
    }

    public int getIddetremision() {
        return iddetremision;
    }

    public void setIddetremision(int iddetremision) {
        this.iddetremision = iddetremision;
    }

    public int getIdremision() {
        return idremision;
    }

    public void setIdremision(int idremision) {
        this.idremision = idremision;
    }

    public int getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(int idcliente) {
        this.idcliente = idcliente;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNombrecliente() {
        return nombrecliente;
    }

    public void setNombrecliente(String nombrecliente) {
        this.nombrecliente = nombrecliente;
    }

    public String getDircliente() {
        return dircliente;
    }

    public void setDircliente(String dircliente) {
        this.dircliente = dircliente;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    /**
     * Returns the date exactly as stored as text; no parsing or formatting happens here.
     */
    public String getFecha_visita() {
        return fecha_visita;
    }

    public void setFecha_visita(String fecha_visita) {
        this.fecha_visita = fecha_visita;
    }

    public int getValor() {
        return valor;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getEstadoentregado() {
        return estadoentregado;
    }

    public void setEstadoentregado(int estadoentregado) {
        this.estadoentregado = estadoentregado;
    }

    public String getPath_firma() { return path_firma; }

    public void setPath_firma(String path_firma) { this.path_firma = path_firma; }

    public String getPath_documento() { return path_documento; }

    public void setPath_documento(String path_documento) { this.path_documento = path_documento; }

    public String getValidacion_qr() {
        return validacion_qr;
    }

    public void setValidacion_qr(String validacion_qr) {
        this.validacion_qr = validacion_qr;
    }

    public String getValidacion_codigo() {
        return validacion_codigo;
    }

    public void setValidacion_codigo(String validacion_codigo) {
        this.validacion_codigo = validacion_codigo;
    }

    /**
     * The four status getters return 0 on a new object, the same value the schema default gives a
     * fresh row.
     */
    public int getEstado_validacion_codigo() { return estado_validacion_codigo; }

    public void setEstado_validacion_codigo(int estado_validacion_codigo) { this.estado_validacion_codigo = estado_validacion_codigo; }

    public int getEstado_validacion_qr() { return estado_validacion_qr; }

    public void setEstado_validacion_qr(int estado_validacion_qr) { this.estado_validacion_qr = estado_validacion_qr; }

    public int getEstado_upload_documento() { return estado_upload_documento; }

    public void setEstado_upload_documento(int estado_upload_documento) { this.estado_upload_documento = estado_upload_documento; }

    public int getEstado_upload_firma() { return estado_upload_firma; }

    public void setEstado_upload_firma(int estado_upload_firma) { this.estado_upload_firma = estado_upload_firma; }
}
