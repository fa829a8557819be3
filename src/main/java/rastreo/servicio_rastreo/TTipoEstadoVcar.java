/*
 * Holds one id and state text pair, filled through setters, where setId's int parameter means a
 * null id can't be stored.
 */
package rastreo.servicio_rastreo;

/**
 * Row of the tipoestadovcar catalog.
 */
public class TTipoEstadoVcar {
    private Integer id;
    private String estado;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
