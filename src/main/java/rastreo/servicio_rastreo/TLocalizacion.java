/*
 * Holds one GPS reading, with every value, numeric ones included, kept as text.
 */
package rastreo.servicio_rastreo;

/**
 * One GPS fix of ServiceRastreo, kept as text as it goes into table localizacion.
 */
public class TLocalizacion {
    /**
     * The fields are public and there are no setters, so code fills them by direct assignment and
     * reads them through the getters.
     */
    public String latitud;
    public String longitud;
    public String velocidad;
    public String rumbo;
    public String altura;
    public String fecha;
    public String precision;
    public String bateria;

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public String getRumbo() {
        return rumbo;
    }

    public String getAltura() {
        return altura;
    }

    public String getFecha() {
        return fecha;
    }

    public String getPrecision() {
        return precision;
    }

    public String getBateria() {
        return bateria;
    }
}
