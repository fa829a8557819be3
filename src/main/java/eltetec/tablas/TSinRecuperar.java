/*
 * Holds one pending unit as a bean: unit, date, free text, place name and a position held as boxed
 * Doubles.
 */
package eltetec.tablas;

/**
 * A unit still to be received (table sinrecuperar).
 */
public class TSinRecuperar {
    private String unidad;
    private String fecha;
    private String otros;
    private String localizacion;
    private Double latitud;
    private Double longitud;

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }

    public String getLocalizacion() {
        return localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
    }

    public Double getLatitud() {
        return latitud;
    }

    /**
     * The primitive double is boxed into the Double field, so getLatitud and getLongitud return
     * null only while their setter has not run.
     */
    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
}
