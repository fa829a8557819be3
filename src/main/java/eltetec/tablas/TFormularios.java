/*
 * Defines the SQLite "formularios" table, which stores a form as JSON text together with an
 * idformulario and a contenedor, and a row object for it. Columns default to 0, '' or the insert
 * time, so only the values that differ need to be given. The row fields are boxed types and start
 * as null.
 */
package eltetec.tablas;

public class TFormularios {
    public static final String NAME_TABLE = "formularios";
    //Campos de la tabla
    public static final String FIELD_ID = "_id";
    /**
     * Defaults to 0 in the table, but the matching field is a boxed Integer that stays null until
     * setIdformulario.
     */
    public static final String FIELD_IDFORMULARIO = "idformulario";
    public static final String FIELD_CONTENEDOR = "contenedor";
    /**
     * The JSON is kept as plain text; nothing here parses or checks it.
     */
    public static final String FIELD_JSON = "json";
    public static final String FIELD_FECHA = "fecha";
    public static final String FIELD_ESTADO = "estado";
    //Sentencia SQL para crear la tabla de formularios
    public static final String CREATE_TABLE = "create table " + NAME_TABLE + "("
            + FIELD_ID + " integer primary key autoincrement,"
            + FIELD_IDFORMULARIO + " integer DEFAULT 0,"
            + FIELD_JSON + " text DEFAULT '',"
            + FIELD_CONTENEDOR + " text DEFAULT '',"
            + FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + FIELD_ESTADO + " integer DEFAULT 0"
            + ");";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + NAME_TABLE;

    /**
     * Boxed Integers: getId, getIdformulario and getEstado return null on a fresh object, and
     * unboxing that result into an int throws NullPointerException.
     */
    Integer id, idformulario,estado;
    String json, fecha,contenedor;

    public String getContenedor() {
        return contenedor;
    }

    public void setContenedor(String contenedor) {
        this.contenedor = contenedor;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdformulario() {
        return idformulario;
    }

    public void setIdformulario(Integer idformulario) {
        this.idformulario = idformulario;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }
}
