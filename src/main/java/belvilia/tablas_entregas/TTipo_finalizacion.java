/*
 * Describes the tipofinalizacion table, an id plus a unique text column, as create and drop
 * statements. The holder has a nullable Integer id and a string, set only through setters.
 */
package belvilia.tablas_entregas;

public class TTipo_finalizacion {

    public static final String NAME_TABLE="tipofinalizacion";

    //Columnas de la Tabla
    public static final String FIELD_ID="idtipoentrega";
    public static final String FIELD_FINALIZACION="tipoentrega";

    /**
     * The id is a plain integer primary key with no autoincrement, and UNIQUE rejects a second row
     * with the same text.
     */
    public static final String CREATE_TABLE= "create table "+NAME_TABLE+"("+
            FIELD_ID+" integer primary key,"+
            FIELD_FINALIZACION+" text UNIQUE);";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    /**
     * Variables de clase
     */

    Integer id;
    String tipoentrega;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTipoentrega() {
        return tipoentrega;
    }

    public void setTipoentrega(String tipoentrega) {
        this.tipoentrega = tipoentrega;
    }
}
