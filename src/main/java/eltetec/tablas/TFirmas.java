/*
 * Defines the SQLite "firmas" table and a row object for one stored signature. Each row holds the
 * text of the firma column with an estado and an idsincro that both default to 0, and a fecha that
 * defaults to the insert time, so an insert normally needs only the firma value.
 */
package eltetec.tablas;

public class TFirmas {
    // Nombre de la tabla
    public static final String NAME_TABLE = "firmas";
    // Campos de la tabla
    public static final String FIELD_ID = "_id";
    /**
     * The Java field path_firma maps to this column, named "firma", so mapping code must use this
     * constant.
     */
    public static final String FIELD_PATH_FIRMA = "firma";
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_FECHA = "fecha";
    /**
     * Defaults to 0, the same value a new row object has before setIdsincro.
     */
    public static final String FIELD_IDSINCRO = "idsincro";
    // Sentencia SQL para crear la tabla de firmas
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_PATH_FIRMA + " text,"
            + FIELD_ESTADO + " integer DEFAULT 0,"
            + FIELD_IDSINCRO + " integer DEFAULT 0,"
            + FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            +");";
    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE + ";";


    // Campos de la clase
    private int id;
    private int idsincro;
    /**
     * Null until set; the column has no default, so inserting without it stores NULL.
     */
    private String path_firma;
    private String fecha;
    private int estado;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdsincro() {
        return idsincro;
    }

    public void setIdsincro(int idsincro) {
        this.idsincro = idsincro;
    }

    public String getPath_firma() {
        return path_firma;
    }

    public void setPath_firma(String path_firma) {
        this.path_firma = path_firma;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
