/*
 * Defines the transport table, with its name, columns and DDL, and a small holder for one row.
 */
package eltetec.tablas;

public class TTransporte {

    public static final String NAME_TABLE = "transporte";

    public static final String FIELD_ID = "idtransporte";
    public static final String FIELD_TRANSPORTE = "transporte";


    Integer id ;
    String transporte;

    /**
     * Used when both values are already known, for example when reading a row back.
     */
    public TTransporte(Integer id, String transporte) {
        this.id = id;
        this.transporte = transporte;
    }
    /**
     * Leaves both fields null; fill them through the setters.
     */
    public TTransporte() {


    }

    /**
     * AUTOINCREMENT ids are never reused after deletes. The UNIQUE name rejects a second row with
     * the same transport text.
     */
    public static final String CREATE_TABLE =
            "create table "+NAME_TABLE+"("
                    + FIELD_ID+" integer primary key autoincrement,"
                    + FIELD_TRANSPORTE+ " text UNIQUE"
                    +");";

    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS "+NAME_TABLE;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTransporte() {
        return transporte;
    }

    public void setTransporte(String transporte) {
        this.transporte = transporte;
    }
}
