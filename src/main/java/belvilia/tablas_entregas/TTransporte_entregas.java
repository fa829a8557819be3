/*
 * Describes the transporte table, an auto-assigned id plus a unique text column, as create and
 * drop statements. The holder for one row is built by the two-argument constructor or by setters.
 */
package belvilia.tablas_entregas;

public class TTransporte_entregas {

    public static final String NAME_TABLE="transporte";

    //Columnas de la Tabla
    public static final String FIELD_ID="idtransporte";
    public static final String FIELD_TRANSPORTE="transporte";

    /**
     * UNIQUE rejects a transport name that is already stored.
     */
    public static final String CREATE_TABLE= "create table "+NAME_TABLE+"("+
            FIELD_ID+" integer primary key autoincrement,"+
            FIELD_TRANSPORTE+" text UNIQUE);";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    /**
     * Variables de clase
     */

    Integer id;
    String transporte;



    public TTransporte_entregas(Integer id, String transporte) {
        this.id = id;
        this.transporte = transporte;
    }

    public TTransporte_entregas(){}

    /**
     * Returns an Integer, so a holder made with the empty constructor gives null here.
     */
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
