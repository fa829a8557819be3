package belvilia.tablas_entregas;

/**
 * Tabla para almacenar datos de las imagenes de los contenedores
 */
public class TImagenes_entregas {
    // Definicion Campos de la tabla
    public static final String NAME_TABLE = "imagenes";
    /**
     * _id is autoincrement, so ids of deleted images are never handed out again.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_CONTENEDOR = "contenedor";
    public static final String FIELD_IMAGEN= "imagen";
    public static final String FIELD_ESTADO = "estado";
    /**
     * fecha is filled by the database with CURRENT_TIMESTAMP in UTC. It has no attribute here, so
     * it can only be read from the table.
     */
    public static final String FIELD_FECHA= "fecha";
    
    /**
     * * Instruccion SQL para crear la tabla de imagenes
     */
    public static final String CREATE_TABLE= "create table "+NAME_TABLE+"("+
            FIELD_ID+" integer primary key autoincrement,"+
            FIELD_CONTENEDOR+" text,"+
            FIELD_IMAGEN+" text,"+
            FIELD_ESTADO+" integer DEFAULT 0,"+
            FIELD_FECHA+" DATETIME DEFAULT CURRENT_TIMESTAMP"+
            ");";
    /**
     * * Instruccion SQL para borrar la tabla de imagenes
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    // Atributos de la tabla
    private int id;
    /**
     * No constructor sets id, so an object built here always has id 0.
     */
    private String contenedor;
    private String imagen;
    private int estado;

    /**
     * The constructor takes no id. The autoincrement _id column lets the database assign it on
     * insert.
     */
    public TImagenes_entregas(String contenedor, String imagen, int estado) {
        this.contenedor = contenedor;
        this.imagen = imagen;
        this.estado = estado;
    }

    /**
     * Constructor sin parametros
     */
    public TImagenes_entregas() {

    }

    /**
     * This returns the same value as NAME_TABLE.
     */
    public static String getNameTableImagenes() {
        return NAME_TABLE;
    }

    public String getContenedor() {
        return contenedor;
    }

    public void setContenedor(String contenedor) {
        this.contenedor = contenedor;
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
