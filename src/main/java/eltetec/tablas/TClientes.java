/*
 * An immutable pair of a client id and its name, set once through the constructor and never
 * changed, since there are no setters.
 */
package eltetec.tablas;

/**
 * Row of the clientes catalog.
 */
public class TClientes {
    private Integer id;
    private String cliente;

    public TClientes(Integer id, String cliente) {
        this.id = id;
        this.cliente = cliente;
    }

    public Integer getId() {
        return id;
    }

    public String getCliente() {
        return cliente;
    }
}
