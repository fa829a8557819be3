/*
 * Defines the inspection type table, with its name, columns and create and drop SQL, and a holder
 * whose getters and setters cover all four columns.
 */
package eltetec.tablas;

public class TTipoInspeccion {

    public static final String NAME_TABLE = "tipoinspeccion";

    /**
     * Not a primary key here, so several rows may share the same id.
     */
    public static final String FIELD_ID = "idtipoinspeccion";
    public static final String FIELD_FOTOS = "fotos";
    public static final String FIELD_FIRMAS = "firmas";
    public static final String FIELD_INSPECCION = "inspeccion";


    String firmas;
    Integer id ;
    String fotos;
    String inspeccion;

    public String getFotos() {
        return fotos;
    }

    public void setFotos(String fotos) {
        this.fotos = fotos;
    }

    public String getFirmas() {
        return firmas;
    }

    public void setFirmas(String firmas) {
        this.firmas = firmas;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;

    }

    public String getInspeccion() {
        return inspeccion;
    }

    public void setInspeccion(String inspeccion) {
        this.inspeccion = inspeccion;
    }

    /**
     * Uniqueness rests on the inspection text: a second insert with the same text breaks the
     * UNIQUE constraint, while ids may repeat or be null.
     */
    public static final String CREATE_TABLE =
            "create table "+NAME_TABLE+"("
                    + FIELD_ID+" integer ,"
                    + FIELD_FOTOS+ " text ,"
                    + FIELD_FIRMAS+ " text ,"
                    + FIELD_INSPECCION+ " text UNIQUE"
                    +");";

    /**
     * Drops the table only if it exists.
     */
    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS "+NAME_TABLE;


}
