/*
 * An immutable pair of a cita state id and its text, fixed by the constructor.
 */
package eltetec.tablas;

/**
 * Row of the tipoestadocita catalog.
 */
public class TTipoEstadoCita {
    private Integer id;
    private String estado;

    public TTipoEstadoCita(Integer id, String estado) {
        this.id = id;
        this.estado = estado;
    }

    public Integer getId() {
        return id;
    }

    public String getEstado() {
        return estado;
    }
}
