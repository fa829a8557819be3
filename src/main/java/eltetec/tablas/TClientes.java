package eltetec.tablas;

/**
 * Row of the clientes catalog.
 */
public class TClientes {
    private Integer id;
    private String cliente;

    public Integer getId() {
        return id;
    }

    public String getCliente() {
        return cliente;
    }
}
