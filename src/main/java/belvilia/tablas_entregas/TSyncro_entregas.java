/*
 * Describes the one-column syncro table that holds a date-time value: create, drop and a seed
 * insert statement, plus a holder for the value as a string.
 */
package belvilia.tablas_entregas;

public class TSyncro_entregas {
    public static final String NAME_TABLE="syncro";

    //Columnas de la tabla
    public static final String FIELD_FECHA="fecha";

    public static final String CREATE_TABLE=
            "create table "+NAME_TABLE+"("+
                    FIELD_FECHA+" DATETIME);";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    /**
     * The table has no key, so each run of this statement adds another row.
     */
    public static final String INSERT_FECHA= "insert into "+NAME_TABLE+" (fecha) values('2015/01/01 00:00')";


    /**
     *      VARIABLES DE CLASE
     */
    private String fecha;

    public TSyncro_entregas(String fecha){
        this.fecha=fecha;
    }

    public TSyncro_entregas (){}

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
