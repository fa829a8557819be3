/*
 * Defines the remision table, one row per remision with its text number, date, status,
 * legalization date and vehicle plate, plus a plain object for one row. The constants give column
 * names and the CREATE and DROP statements; detremision rows carry an idremision column with the
 * same name as this key.
 */
package belvilia.tablas_entregas;

/**
 * Tabla para almacenar datos de la remision
 */
public class TRemision_entregas {
    // Definicion Campos de la tabla
    public static final String NAME_TABLE = "remision";
    /**
     * Integer primary key without autoincrement; the given id is kept, and a duplicate insert
     * fails.
     */
    public static final String FIELD_IDREMISION = "idremision";
    public static final String FIELD_REMISION = "remision";
    /**
     * fecha is DATE and fecha_legalizacion is DATETIME, both without defaults and held as Strings,
     * so their formats depend on the writer.
     */
    public static final String FIELD_FECHA = "fecha";
    /**
     * Unlike the estado columns in the other tables here, this one has no default, so an omitted
     * value is stored as NULL.
     */
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_FECHA_LEGALIZACION = "fecha_legalizacion";
    public static final String FIELD_PLACA = "placa";

    // Instruccion SQL para crear la tabla
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_IDREMISION+" integer primary key,"+
            FIELD_REMISION+" text DEFAULT '',"+
            FIELD_FECHA+" DATE,"+
            FIELD_ESTADO+" integer,"+
            FIELD_FECHA_LEGALIZACION+" DATETIME,"+
            FIELD_PLACA+" text DEFAULT ''"+
            ");";

    /**
     * IF EXISTS lets this run safely before the table has been created.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    private int idremision;
    private String remision;
    private String fecha;
    private int estado;
    private String fecha_legalizacion;
    private String placa;

    /**
     * Constructor con parametros
     */
    public TRemision_entregas(int idremision, String remision, String fecha, int estado,String fecha_legalizacion,String placa) {
        // Copies every argument unchanged; there are no null or range checks.
        this.idremision = idremision;
        this.remision = remision;
        this.fecha = fecha;
        this.estado = estado;
        this.fecha_legalizacion = fecha_legalizacion;
        this.placa = placa;
    }

    /**
     * Consctructor sin parametros
     */
    public TRemision_entregas() { }
    public int getIdremision() { return idremision; }
    public void setIdremision(int idremision) { this.idremision = idremision; }
    public String getRemision() { return remision; }
    public void setRemision(String remision) { this.remision = remision; }
    public String getFecha() { return fecha; }
    public void setFecha(String fecha) {this.fecha = fecha;}
    public int getEstado() { return estado; }
    public void setEstado(int estado) { this.estado = estado; }
    public String getFecha_legalizacion() { return fecha_legalizacion; }
    public void setFecha_legalizacion(String fecha_legalizacion) { this.fecha_legalizacion = fecha_legalizacion; }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }
}
