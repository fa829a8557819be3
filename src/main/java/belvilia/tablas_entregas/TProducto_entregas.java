/*
 * Defines the producto table of items, keyed by iditem, with code, format, name and three packing
 * counts, plus a plain object for one row. The constants supply the column names and the CREATE
 * and DROP statements, and the package-private fields can be read directly within this package.
 */
package belvilia.tablas_entregas;

/**
 * Tabla para almacenar datos de los productos
 */
public class TProducto_entregas {
    public static final String NAME_TABLE = "producto";
    /**
     * Integer primary key without autoincrement, so the given iditem is stored as is and a
     * duplicate is rejected.
     */
    public static final String FIELD_IDITEM = "iditem";
    public static final String FIELD_CODIGO= "codigo";
    public static final String FIELD_FORMATO = "formato";
    public static final String FIELD_PRODUCTO = "producto";
    /**
     * The three count columns are integers with no default: omitted values are NULL in the
     * database but 0 in a new object.
     */
    public static final String FIELD_PACASxCAJA = "pacasxcaja";
    public static final String FIELD_UNIDADESxCAJA = "unidadesxcaja";
    public static final String FIELD_UNIDADESxPACA= "unidadesxpaca";

    /**
     * * Instruccion SQL para crear la tabla
     */
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_IDITEM+" integer primary key,"+
            FIELD_FORMATO+" text DEFAULT '',"+
            FIELD_CODIGO+" text DEFAULT '',"+
            FIELD_PRODUCTO+" text DEFAULT '',"+
            FIELD_PACASxCAJA+" integer,"+
            FIELD_UNIDADESxCAJA+" integer,"+
            FIELD_UNIDADESxPACA+" integer"+
            ");";

    /**
     * * Instruccion SQL para borrar la tabla
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";
    // Atributos de la tabla
    int iditem;
    String codigo;
    String formato;
    String producto;
    int pacasxcaja;
    /**
     * Nothing here derives unidadesxcaja from the other two counts; for example, 4 pacas per caja
     * at 6 units per paca gives 24 only if the caller stores 24.
     */
    int unidadesxcaja;
    int unidadesxpaca;

    /**
     * Consctructor sin parametros
     */
    public TProducto_entregas() { }

    /**
     * Constructor con parametros
     */
    public TProducto_entregas(int iditem, String codigo, String formato, String producto, int pacasxcaja, int unidadesxcaja, int unidadesxpaca) {
        // Parameters list codigo before formato, while CREATE_TABLE creates formato first, so
        // positional SQL built from this order must be checked.
        this.iditem = iditem;
        this.codigo = codigo;
        this.formato = formato;
        this.producto = producto;
        this.pacasxcaja = pacasxcaja;
        this.unidadesxcaja = unidadesxcaja;
        this.unidadesxpaca = unidadesxpaca;
    }

    public int getIditem() { return iditem; }

    public void setIditem(int iditem) { this.iditem = iditem; }

    public String getCodigo() { return codigo; }

    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getFormato() { return formato; }

    public void setFormato(String formato) { this.formato = formato; }

    public String getProducto() { return producto; }

    public void setProducto(String producto) { this.producto = producto; }

    public int getPacasxcaja() { return pacasxcaja; }

    public void setPacasxcaja(int pacasxcaja) { this.pacasxcaja = pacasxcaja; }

    public int getUnidadesxcaja() { return unidadesxcaja; }

    public void setUnidadesxcaja(int unidadesxcaja) { this.unidadesxcaja = unidadesxcaja; }

    public int getUnidadesxpaca() { return unidadesxpaca; }

    public void setUnidadesxpaca(int unidadesxpaca) { this.unidadesxpaca = unidadesxpaca; }
}
