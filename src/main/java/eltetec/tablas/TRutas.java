package eltetec.tablas;

/**
 * Row of the rutas catalog, each route belonging to a client.
 */
public class TRutas {
    private Integer id;
    private Integer idcliente;
    private String ruta;

    public TRutas(Integer id, Integer idcliente, String ruta) {
        this.id = id;
        this.idcliente = idcliente;
        this.ruta = ruta;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdcliente() {
        return idcliente;
    }

    public String getRuta() {
        return ruta;
    }
}
