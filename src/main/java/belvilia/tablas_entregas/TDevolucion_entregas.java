/*
 * Defines the devolucion table, where each row records a quantity of one product tied to a
 * detremision row and a novedad, along with a plain object for one row. The constants give the
 * column names and the CREATE and DROP statements, and the fields are package-private, so classes
 * in this package can read them without getters.
 */
package belvilia.tablas_entregas;

// Tabla para almacenar datos de la Devolucion relacionada a un producto
// de una remision
public class TDevolucion_entregas {
    public static final String NAME_TABLE = "devolucion";
    /**
     * Integer primary key without autoincrement, so an id given on insert is kept and a duplicate
     * is rejected.
     */
    public static final String FIELD_IDDEVOLUCION = "iddevolucion";
    public static final String FIELD_IDDETREMISION = "iddetremision";
    public static final String FIELD_IDNOVEDAD = "idnovedad";
    public static final String FIELD_IDPRODUCTO = "idproducto";
    /**
     * The column is named tipo, but the matching Java field and accessors are idtipo.
     */
    public static final String FIELD_TIPO = "tipo";
    public static final String FIELD_CANTIDAD= "cantidad";
    /**
     * An insert that omits fecha gets the database's CURRENT_TIMESTAMP, while the object keeps
     * whatever String was assigned, or null.
     */
    public static final String FIELD_FECHA= "fecha";

    /**
     * Defaults to 0 in the schema, which matches a new object's int field.
     */
    public static final String FIELD_ESTADO = "estado";


    // Instruccion SQL para crear la tabla
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_IDDEVOLUCION+" integer primary key,"+
            FIELD_IDDETREMISION+" integer,"+
            FIELD_IDNOVEDAD+" integer,"+
            FIELD_IDPRODUCTO+" integer,"+
            FIELD_TIPO+" integer,"+
            FIELD_CANTIDAD+" integer,"+
            FIELD_FECHA+" DATETIME DEFAULT CURRENT_TIMESTAMP,"+
            FIELD_ESTADO+" integer DEFAULT 0"+
            ");";
    // Instruccion SQL para borrar la tabla
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    // Atributos de la tabla
    int iddevolucion;
    int iddetremision;
    int idnovedad;
    int idproducto;
    int idtipo;
    int cantidad;
    String fecha;
    int estado;

    // Constructor sin parametros
    public TDevolucion_entregas() {

    }

    // Constructor con parametros
    public TDevolucion_entregas(int iddevolucion, int iddetremision, int idnovedad,
                                int idproducto, int idtipo, int cantidad,String fecha,int estado) {
        // Copies each argument as given; the object does not fill fecha with a timestamp, since
        // only the database default does that.
        this.iddevolucion = iddevolucion;
        this.iddetremision = iddetremision;
        this.idnovedad = idnovedad;
        this.idproducto = idproducto;
        this.idtipo = idtipo;
        this.cantidad = cantidad;
        this.fecha = fecha;
        this.estado = estado;
    }

    public int getIddevolucion() {
        return iddevolucion;
    }

    public void setIddevolucion(int iddevolucion) {
        this.iddevolucion = iddevolucion;
    }

    public int getIddetremision() {
        return iddetremision;
    }

    public void setIddetremision(int iddetremision) {
        this.iddetremision = iddetremision;
    }

    public int getIdnovedad() {
        return idnovedad;
    }

    public void setIdnovedad(int idnovedad) {
        this.idnovedad = idnovedad;
    }

    public int getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(int idproducto) {
        this.idproducto = idproducto;
    }

    public int getIdtipo() {
        return idtipo;
    }

    public void setIdtipo(int idtipo) {
        this.idtipo = idtipo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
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
