/*
 * Defines the "detnovedadremision" table, where each row pairs a detail row with an idnovedad
 * value, a date and a state. The same class also holds one such row, filled either all at once by
 * the five-argument constructor or field by field through setters.
 */
package belvilia.tablas_entregas;

public class TDetNovedadRemision_entregas {
    //NOMBRE DE LAS TABLAS Y CAMPOS
    public static final String NAME_TABLE = "detnovedadremision";
    public static final String FIELD_IDDETNOVEDAD_REMISION = "iddetnovedadremision";
    public static final String FIELD_IDDETREMISION = "iddetremision";
    public static final String FIELD_IDNOVEDAD = "idnovedad";
    public static final String FIELD_FECHA = "fecha";
    public static final String FIELD_ESTADO = "estado";

    /**
     * Unlike the other tables in this package, no column has a DEFAULT, so any column an insert
     * leaves out is stored as NULL.
     */
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_IDDETNOVEDAD_REMISION + " integer primary key autoincrement,"
            + FIELD_IDDETREMISION + " integer,"
            + FIELD_IDNOVEDAD + " integer,"
            + FIELD_FECHA + " DATETIME,"
            + FIELD_ESTADO + " integer"
            + ");";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";

    /**
     * The fields have package access, so other classes in this package can read and write them
     * without the getters.
     */
    int iddetnovedadremision;
    int iddetremision;
    int idnovedad;
    /**
     * A String is stored into a DATETIME column, so its format is whatever the caller passes.
     */
    String fecha;
    int estado;

    public TDetNovedadRemision_entregas() {
        //constructor vacio para luego cargar los datos
    }

    /**
     * Takes the key as well, so the primary key can be set here, for example when rebuilding a row
     * that was read back.
     */
    public TDetNovedadRemision_entregas(int iddetnovedadremision, int iddetremision, int idnovedad, String fecha, int estado) {
        this.iddetnovedadremision = iddetnovedadremision;
        this.iddetremision = iddetremision;
        this.idnovedad = idnovedad;
        this.fecha = fecha;
        this.estado = estado;
    }

    public int getIddetnovedadremision() {
        return iddetnovedadremision;
    }

    public void setIddetnovedadremision(int iddetnovedadremision) {
        this.iddetnovedadremision = iddetnovedadremision;
    }

    public int getIddetremision() {
        return iddetremision;
    }

    public void setIddetremision(int iddetremision) {
        this.iddetremision = iddetremision;
    }

    public int getIdnovedad() {
        return idnovedad;
    }

    public void setIdnovedad(int idnovedad) {
        this.idnovedad = idnovedad;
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
