/*
 * Holds one driver row (name, id and pin) together with the SQL that creates and drops the
 * conductores table whose columns the FIELD constants name.
 */
package eltetec.estaciones;

public class TConductores {
    private String nombres;
    private Integer idconductor;
    private String pin;

    public TConductores(String nombres){
        this.nombres=nombres;
    }

    public TConductores(){
    }

    public String getNombres() {
        return nombres;
    }

    public void setNombres(String nombres) {
        this.nombres = nombres;
    }

    public static final String NAME_TABLE = "conductores";
    public static final String FIELD_NOMBRES = "nombres";

    public static final String FIELD_IDCONDUCTOR = "idconductor";
    public static final String FIELD_PIN = "pin";

    /**
     * There is no primary key or unique constraint, so the schema allows several rows with the
     * same idconductor.
     */
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            TConductores.FIELD_IDCONDUCTOR+" integer,"+
            TConductores.FIELD_NOMBRES+" text,"+
            TConductores.FIELD_PIN+" text"+
            ");";

    /**
     * There is no IF EXISTS, so the table must exist when this runs.
     */
    public static final String DROP_TABLE = "DROP table "+NAME_TABLE+";";

    public Integer getIdconductor() {
        return idconductor;
    }

    public void setIdconductor(Integer idconductor) {
        this.idconductor = idconductor;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
