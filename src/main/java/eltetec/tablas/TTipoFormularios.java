/*
 * Defines the table of form types, with its name, columns and DDL, and a holder for one row with a
 * getter and setter for each column.
 */
package eltetec.tablas;

public class TTipoFormularios {

    public static final String NAME_TABLE = "tipoformulario";

    /**
     * Declared as integer primary key, so it is the rowid and must be unique.
     */
    public static final String FIELD_ID = "idformulario";
    public static final String FIELD_NOMBRE_FORMULARIO = "nombreformulario";
    public static final String FIELD_FORMULARIO = "formulario";

    /**
     * Field names differ from the column names (nombre_formulario against nombreformulario), so
     * any mapping must go through the FIELD_ constants.
     */
    Integer idformulario ;
    String nombre_formulario;
    String formulario;

    /**
     * Both text columns accept null; only the id is constrained.
     */
    public static final String CREATE_TABLE =
            "create table "+NAME_TABLE+"("
                    + FIELD_ID+" integer primary key,"
                    + FIELD_NOMBRE_FORMULARIO+ " text,"
                    + FIELD_FORMULARIO+ " text"
                     +");";

    /**
     * IF EXISTS avoids an error when the table was never created.
     */
    public static final String DROP_TABLE =
            "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    public Integer getIdformulario() {
        return idformulario;
    }

    public void setIdformulario(Integer idformulario) {
        this.idformulario = idformulario;
    }

    public String getNombre_formulario() {
        return nombre_formulario;
    }

    public void setNombre_formulario(String nombre_formulario) {
        this.nombre_formulario = nombre_formulario;
    }

    public String getFormulario() {
        return formulario;
    }

    public void setFormulario(String formulario) {
        this.formulario = formulario;
    }
}
