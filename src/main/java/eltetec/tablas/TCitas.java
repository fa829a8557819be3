package eltetec.tablas;

/**
 * One downloaded cita: its id and the text shown in the list.
 */
public class TCitas {
    private Integer id;
    private String datos;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDatos() {
        return datos;
    }

    public void setDatos(String datos) {
        this.datos = datos;
    }
}
