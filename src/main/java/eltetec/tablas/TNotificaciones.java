/*
 * Defines the SQLite table for notifications: its name, column names, and the create and drop
 * statements. It also holds a row in memory through getters and setters. Callers build SQL from
 * the constants and move values through the setters.
 */
package eltetec.tablas;

public class TNotificaciones {

    public static final String NAME_TABLE = "notificaciones";

    /**
     * Integer primary key, so SQLite assigns it when an insert leaves it out.
     */
    public static final String FIELD_ID = "idnotificacion";
    public static final String FIELD_NOTIFICACION = "notificacion";
    /**
     * New rows start at 0 unless a value is given.
     */
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_IDTRANSACCION = "idtransaccion";
    /**
     * Filled with the insert time when an insert omits it.
     */
    public static final String FIELD_FECHA = "fecha";

    /**
     * Package-private holders, one for each column, filled through the setters.
     */
    Integer id ;
    String notificacion;
    Integer estado;
    Integer idtransaccion;
    String fecha;

    String tipo_notificacion;

    public String getTipo_notificacion() {
        return tipo_notificacion;
    }

    public void setTipo_notificacion(String tipo_notificacion) {
        this.tipo_notificacion = tipo_notificacion;
    }

    public static final String FIELD_TIPO_NOTIFICACION = "tipo_notificacion";

    /**
     * Column order is id, text, state, transaction, type, date; the type column is nullable and
     * has no default.
     */
    public static final String CREATE_TABLE =
            "create table "+NAME_TABLE+"("
                    + FIELD_ID+" integer primary key,"
                    + FIELD_NOTIFICACION+ " text,"
                    + FIELD_ESTADO+ " integer DEFAULT 0,"
                    + FIELD_IDTRANSACCION+ " integer DEFAULT 0,"
                    + FIELD_TIPO_NOTIFICACION+ " text,"
                    + FIELD_FECHA+ " DATETIME DEFAULT CURRENT_TIMESTAMP"
                     +");";
    /**
     * IF EXISTS makes the drop a no-op when the table is absent.
     */
    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    public Integer getIdtransaccion() {
        return idtransaccion;
    }

    public void setIdtransaccion(Integer idtransaccion) {
        this.idtransaccion = idtransaccion;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }



    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNotificacion() {
        return notificacion;
    }

    public void setNotificacion(String notificacion) {
        this.notificacion = notificacion;
    }
}
