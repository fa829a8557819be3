/*
 * Defines the imagenesnovedad table, linking an image text value to a detremision row and a
 * novedad, plus a plain object for one row. The fecha column exists only in the schema and has no
 * Java field, so it can only come from its CURRENT_TIMESTAMP default or from SQL written
 * elsewhere.
 */
package belvilia.tablas_entregas;

// Tabla para almacenar las imagenes de una novedad
// de una remision
public class TImagenesNovedad {
    public static final String NAME_TABLE = "imagenesnovedad";
    /**
     * Declared integer primary key autoincrement, so the database assigns the id when an insert
     * omits it.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_IDDETREMISION = "iddetremision";
    public static final String FIELD_IDNOVEDAD = "idnovedad";
    public static final String FIELD_IMAGEN = "imagen";
    public static final String FIELD_FECHA= "fecha";

    /**
     * Defaults to 0 in the schema, which matches a new object's estado field.
     */
    public static final String FIELD_ESTADO = "estado";


    // Instruccion SQL para crear la tabla
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_ID+" integer primary key autoincrement,"+
            FIELD_IDDETREMISION+" integer,"+
            FIELD_IDNOVEDAD+" integer,"+
            FIELD_IMAGEN+" text,"+
            FIELD_ESTADO+" integer DEFAULT 0,"+
            FIELD_FECHA+" DATETIME DEFAULT CURRENT_TIMESTAMP"+
            ");";
    // Instruccion SQL para borrar la tabla
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    // Atributos de la tabla
    private int id;
    private int idnovedad;
    private String imagen;
    private int estado;
    /**
     * Placed after the other fields and set last in the constructor, though in the schema it is
     * the second column.
     */
    private int iddetremision;

    // Constructor sin parametros
    public TImagenesNovedad() {

    }

    public int getIddetremision() {
        return iddetremision;
    }

    public void setIddetremision(int iddetremision) {
        this.iddetremision = iddetremision;
    }

    // Constructor con parametros
    public TImagenesNovedad(int id, int idnovedad, String imagen, int estado, int iddetremision) {
        // Arguments are copied in the order id, idnovedad, imagen, estado, iddetremision, which is
        // not the column order of CREATE_TABLE.
        this.id = id;
        this.idnovedad = idnovedad;
        this.imagen = imagen;
        this.estado = estado;
        this.iddetremision = iddetremision;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getIdnovedad() {
        return idnovedad;
    }
    public void setIdnovedad(int idnovedad) {
        this.idnovedad = idnovedad;
    }
    public String getImagen() {
        return imagen;
    }
    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
    public int getEstado() {
        return estado;
    }
    public void setEstado(int estado) {
        this.estado = estado;
    }
}
