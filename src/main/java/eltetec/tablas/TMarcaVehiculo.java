/*
 * Describes a two-column SQLite lookup table of vehicle brand names and a small row object for it.
 * The brand text is UNIQUE, so each name is stored once, and its id is assigned by autoincrement.
 */
package eltetec.tablas;

public class TMarcaVehiculo {
    public static final String NAME_TABLE = "marcavehiculo";
    public static final String FIELD_ID = "idmarcavehiculo";
    public static final String FIELD_MARCAVEHICULO = "marcavehiculo";
    /**
     * UNIQUE makes a second insert of the same brand fail unless the caller uses a conflict
     * strategy.
     */
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_MARCAVEHICULO + " text UNIQUE"
            +");";

    /**
     * Boxed Integer, so the no-argument constructor leaves id null until setId.
     */
    Integer id;
    String marcavehiculo;

    public TMarcaVehiculo(Integer id, String marcavehiculo) {
        this.id = id;
        this.marcavehiculo = marcavehiculo;
    }

    public TMarcaVehiculo(){

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMarcavehiculo() {
        return marcavehiculo;
    }

    public void setMarcavehiculo(String marcavehiculo) {
        this.marcavehiculo = marcavehiculo;
    }
}
