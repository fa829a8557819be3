/*
 * Defines the "colorcabina" lookup table and one row of it, a numeric id paired with a color name.
 */
package belvilia.tablas_entregas;

public class TColorCabina_entregas {

    //NOMBRE DE LAS TABLAS Y CAMPOS
    public static final String NAME_TABLE = "colorcabina";
    public static final String FIELD_ID = "idcolorcabina";
    public static final String FIELD_COLORCABINA = "colorcabina";

    /**
     * The UNIQUE constraint makes an insert with an existing color name fail, which keeps the list
     * free of duplicates.
     */
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "(" + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_COLORCABINA + " text UNIQUE" + ");";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";

    /**
     * Integer rather than int, so an object built with the empty constructor has a null id until
     * one is set.
     */
    Integer id;
    String colorcabina;

    public TColorCabina_entregas(Integer id, String colorcabina) {
        this.id = id;
        this.colorcabina = colorcabina;
    }

    public TColorCabina_entregas() {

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
