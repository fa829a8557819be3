package belvilia.tablas_entregas;

// Tabla para almacenar las marcas de vehiculo
public class TMarcaVehiculo_entregas {
    public static final String NAME_TABLE = "marcavehiculo";
    public static final String FIELD_ID = "idmarcavehiculo";
    /**
     * marcavehiculo is UNIQUE. A second insert of the same name fails with a constraint error
     * unless a conflict clause is used, while several nulls are allowed.
     */
    public static final String FIELD_MARCAVEHICULO= "marcavehiculo";

    // Instruccion SQL para crear la tabla
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_ID+" integer primary key autoincrement,"+
            FIELD_MARCAVEHICULO+" text UNIQUE"+");";

    // Instruccion SQL para borrar la tabla
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    /**
     * id is an Integer, so an object not yet stored can carry null instead of a fake 0.
     */
    Integer id;
    String marcavehiculo;

    public TMarcaVehiculo_entregas(Integer id, String marcavehiculo) {
        this.id = id;
        this.marcavehiculo = marcavehiculo;
    }

    // Constructor sin parametros
    public TMarcaVehiculo_entregas() { }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getMarcavehiculo() { return marcavehiculo; }
    public void setMarcavehiculo(String marcavehiculo) { this.marcavehiculo = marcavehiculo; }
}
