/*
 * Describes the subdet table as SQL text: column-name constants, plus create and drop statements
 * built from them. It also holds a plain row object with one field per column, filled either by
 * the five-argument constructor or by the empty constructor and the setters.
 */
package belvilia.tablas_entregas;

public class TSubDet_entregas {

    public static final String NAME_TABLE="subdet";

    //Columnas de la tabla
    public static final String FIELD_ID ="idsubdet";
    public static final String FIELD_IDITEM="iditem";
    public static final String FIELD_CANTIDAD="cantidad";
    public static final String FIELD_IDDETREMISION="iddetremision";
    public static final String FIELD_PRODUCTO="producto";

    /**
     * The database assigns the id when an insert leaves it out. The other four columns carry no
     * constraints, so nulls and repeated values are accepted.
     */
    public static final String CREATE_TABLE= "create table "+NAME_TABLE+"("+
            FIELD_ID+" integer primary key autoincrement,"+
            FIELD_IDITEM+" integer,"+
            FIELD_PRODUCTO+" text,"+
            FIELD_CANTIDAD+" integer,"+
            FIELD_IDDETREMISION+" integer);";

    /**
     * IF EXISTS lets this run without an error even when the table was never created.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    /**
     * Variables tabla
     */

    private int idsubdet;
    private int iditem;
    private int cantidad;
    private int iddetremision;
    private String producto;

    /**
     * Constructor
     */
    public TSubDet_entregas(int idsubdet, int iditem, int cantidad, int iddetremision, String producto) {
        // The parameters come in a different order from the columns in CREATE_TABLE: producto is
        // last here but third in the table.
        this.idsubdet = idsubdet;
        this.iditem = iditem;
        this.cantidad = cantidad;
        this.iddetremision = iddetremision;
        this.producto = producto;
    }
    /**
     * Constructor vacio
     */
    public TSubDet_entregas(){

    }

    /**
     * Getter y Setter
     */

    public int getIdsubdet() {
        return idsubdet;
    }

    public void setIdsubdet(int idsubdet) {
        this.idsubdet = idsubdet;
    }

    public int getIditem() {
        return iditem;
    }

    public void setIditem(int iditem) {
        this.iditem = iditem;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public int getIddetremision() {
        return iddetremision;
    }

    public void setIddetremision(int iddetremision) {
        this.iddetremision = iddetremision;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }
}
