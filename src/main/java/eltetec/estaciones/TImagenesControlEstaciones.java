/*
 * Holds one row of the imagenescontrol table: an image string tied to a control id, with a numeric
 * estado and a fecha text. The class also carries the table and column names and the SQL that
 * creates and drops the table, so the column constants and the object's fields line up one to one.
 */
package eltetec.estaciones;

public class TImagenesControlEstaciones {

    public static final String NAME_TABLE = "imagenescontrol";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_IDCONTROL = "idcontrol";
    public static final String FIELD_IMAGEN = "imagen";
    public static final String FIELD_ESTADO = "estado";
    public static final String FIELD_FECHA = "fecha";

    private int id;
    private int idControl;
    private String imagen;
    private int estado;
    private String fecha;

    /**
     * Only _id is a key, and it autoincrements; when an insert leaves them out, estado starts at 0
     * and fecha takes the insert time.
     */
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_ID + " integer primary key autoincrement," +
            FIELD_IDCONTROL + " integer," +
            FIELD_IMAGEN + " text," +
            FIELD_ESTADO + " integer DEFAULT 0," +
            FIELD_FECHA + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
            ");";

    /**
     * The statement has no IF EXISTS, so running it when the table is absent fails.
     */
    public static final String DROP_TABLE = "DROP table "+NAME_TABLE+";";

    public TImagenesControlEstaciones(int id, int idControl, String imagen, int estado, String fecha) {
        this.id = id;
        this.idControl = idControl;
        this.imagen = imagen;
        this.estado = estado;
        this.fecha = fecha;
    }

    public TImagenesControlEstaciones() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdControl() {
        return idControl;
    }

    public void setIdControl(int idControl) {
        this.idControl = idControl;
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

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }


}
