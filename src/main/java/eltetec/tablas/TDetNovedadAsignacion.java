/*
 * Defines the SQLite table "detnovedadasignacion", linking an idviaje to an idnovedad with an
 * observation, a date and a state, plus a row object with getters and setters. Unlike asignacion,
 * no column has a default, so any column left out of an insert is stored as NULL, including fecha.
 */
package eltetec.tablas;

public class TDetNovedadAsignacion {
    public static final String NAME_TABLE = "detnovedadasignacion";
    //campos
    public static final String FIELD_IDDETNOVEDAD = "iddetnovedadasignacion";
    /**
     * Declared integer in this table while TAsignacion stores idviaje as text; values stored here
     * must be numeric ids.
     */
    public static final String FIELD_IDVIAJE = "idviaje";
    public static final String FIELD_IDNOVEDAD = "idnovedad";
    public static final String FIELD_OBSERVACION = "observacion";
    /**
     * Plain DATETIME with no default, so the caller must put the date into every insert if it is
     * needed.
     */
    public static final String FIELD_FECHA = "fecha";
    public static final String FIELD_ESTADO = "estado";
    //Cadena para crear la tabla
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_IDDETNOVEDAD + " integer primary key autoincrement,"
            + FIELD_IDVIAJE + " integer,"
            + FIELD_IDNOVEDAD + " integer,"
            + FIELD_OBSERVACION + " text,"
            + FIELD_FECHA + " DATETIME,"
            + FIELD_ESTADO + " integer"
            + ");";
    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE;
    /**
     * Primitive ints, so every one reads 0 until set, and a NULL column cannot be told apart from
     * 0 once copied in.
     */
    int iddetnovedadasignacion,idviaje,idnovedad,estado;
    String fecha,observacion;

    public int getIddetnovedadasignacion() {
        return iddetnovedadasignacion;
    }

    public void setIddetnovedadasignacion(int iddetnovedadasignacion) {
        this.iddetnovedadasignacion = iddetnovedadasignacion;
    }

    public int getIdviaje() {
        return idviaje;
    }

    public void setIdviaje(int idviaje) {
        this.idviaje = idviaje;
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

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }
}
