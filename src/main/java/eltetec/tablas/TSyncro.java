/*
 * Describes a one-column table that stores a synchronization timestamp, with an object that wraps
 * that value.
 */
package eltetec.tablas;

public class TSyncro {

    public static final String NAME_TABLE = "syncro";
    public static final String FIELD_FECHA = "fecha";
    /**
     * Inserts a fixed starting timestamp; the table has no key, so each run adds another row.
     */
    public static final String INSERT_FECHA = "insert into syncro (fecha) values('2015/01/01 00:00')";
    private String fecha;

    public TSyncro(String fecha) {
        this.fecha = fecha;
    }
    /**
     * Leaves fecha null until setFecha is called.
     */
    public TSyncro() {

    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public static final String CREATE_TABLE =
            "create table "+NAME_TABLE+"("
                    + FIELD_FECHA+ " DATETIME"
                    +");";
}
