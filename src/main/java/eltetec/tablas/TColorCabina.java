/*
 * Describes a two-column SQLite lookup table of cabin colour names and a small row object for it.
 * The colour text is UNIQUE, so the table holds each name once, while the id is assigned by
 * autoincrement.
 */
package eltetec.tablas;

public class TColorCabina {
    public static final String NAME_TABLE = "colorcabina";
    public static final String FIELD_ID = "idcolorcabina";
    public static final String FIELD_COLORCABINA = "colorcabina";
    /**
     * Because of UNIQUE, inserting a colour already present fails, or is skipped or replaced if
     * the caller uses a conflict strategy.
     */
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_COLORCABINA + " text UNIQUE"
            +");";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";
    /**
     * Boxed Integer, so a row built with the no-argument constructor has a null id until setId,
     * unlike the int ids in other table classes.
     */
    Integer id;
    String colorcabina;

    public TColorCabina(Integer id, String colorcabina) {
        this.id = id;
        this.colorcabina = colorcabina;
    }

    public TColorCabina(){

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getColorcabina() {
        return colorcabina;
    }

    public void setColorcabina(String colorcabina) {
        this.colorcabina = colorcabina;
    }
}
