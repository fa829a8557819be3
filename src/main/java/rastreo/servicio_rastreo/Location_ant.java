package rastreo.servicio_rastreo;

/**
 * The last position ServiceRastreo stored, to skip a fix that did not move.
 */
public class Location_ant {
    private double latitud;
    private double longitud;

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
}
