/*
 * Plain holder pairing a cita id with a data string, both text and both null until set; it defines
 * no table.
 */
package eltetec.tablas;

public class TCustomCitas {
    String idCita;
    String datos;

    public String getIdCita() {
        return idCita;
    }

    public void setIdCita(String idCita) {
        this.idCita = idCita;
    }

    public String getDatos() {
        return datos;
    }

    public void setDatos(String datos) {
        this.datos = datos;
    }
}
