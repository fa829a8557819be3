/*
 * Defines the table "novedades" for the types of news, with columns for id, subtype and text, plus
 * a holder for one row.
 */
package eltetec.tablas;

public class TTipoNovedades_asignacion {

    public static final String NAME_TABLE = "novedades";

    public static final String FIELD_IDNOVEDAD = "idnovedad";
    public static final String FIELD_NOVEDAD = "novedad";
    public static final String FIELD_SUBTIPO = "subtipo";

    /**
     * Package-private row values, set and read through the accessors below.
     */
    Integer idnovedad ;
    String novedad;
    Integer subtipo;

    /**
     * Column order is id, subtype, text; the id is the integer primary key and the other two
     * accept null.
     */
    public static final String CREATE_TABLE =
            "create table "+NAME_TABLE+"("
                    + FIELD_IDNOVEDAD+" integer primary key,"
                    + FIELD_SUBTIPO+ " integer,"
                    + FIELD_NOVEDAD+ " text"

                    +");";

    /**
     * IF EXISTS makes a repeated drop harmless.
     */
    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS "+NAME_TABLE;

    public Integer getSubtipo() {
        return subtipo;
    }

    public void setSubtipo(Integer subtipo) {
        this.subtipo = subtipo;
    }

    public Integer getIdnovedad() {
        return idnovedad;
    }

    public void setIdnovedad(Integer idnovedad) {
        this.idnovedad = idnovedad;
    }

    public String getNovedad() {
        return novedad;
    }

    public void setNovedad(String novedad) {
        this.novedad = novedad;
    }
}
