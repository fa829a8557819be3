/*
 * Holds one row of the vehiculoscontrol table, which pairs a vehicle plate with a company code,
 * together with the table name, column names and the create and drop SQL.
 */
package eltetec.estaciones;

public class TVehiculosControl {

    //INFORMACIÓN DEL VEHICULO ASOCIADO A LA EMPRESA
    public static final String NAME_TABLE = "vehiculoscontrol";
    public static final String FIELD_PLACA = "placa";
    public static final String FIELD_CODIGO_EMPRESA = "codigo_empresa";

    private String placa;
    private String codigo_empresa;

    /**
     * Both columns are plain text with no key or constraint, so the same plate can be stored more
     * than once.
     */
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_PLACA + " text," +
            FIELD_CODIGO_EMPRESA + " text" +
            ");";

    public static final String DROP_TABLE = "DROP table "+NAME_TABLE+";";

    public TVehiculosControl(){

    }

    public TVehiculosControl(String placa, String codigo_empresa) {
        this.placa = placa;
        this.codigo_empresa = codigo_empresa;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getCodigo_empresa() {
        return codigo_empresa;
    }

    public void setCodigo_empresa(String codigo_empresa) {
        this.codigo_empresa = codigo_empresa;
    }
}
