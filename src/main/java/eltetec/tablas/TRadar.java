/*
 * Holds one vehicle of the radar list as a bean: trip id, container, plate, brand, colour, dates
 * and a position. Latitude and longitude are boxed Doubles, so a screen can tell an unset position
 * from zero.
 */
package eltetec.tablas;

/**
 * A vehicle of the radar list, whose trip takes the "seguimiento al paso" novedades.
 */
public class TRadar {
    private Integer idviaje;
    private String contenedor;
    private String placavehiculo;
    private String marca;
    private String fecha;
    private String fecha_registro;
    private String color;
    /**
     * Both coordinates stay null until set, and unboxing an unset one into a double throws
     * NullPointerException.
     */
    private Double latitud;
    private Double longitud;

    public Integer getIdviaje() {
        return idviaje;
    }

    /**
     * Takes a primitive int, so a null id can't be stored. getIdviaje returns null only before
     * this setter runs.
     */
    public void setIdviaje(int idviaje) {
        this.idviaje = idviaje;
    }

    public String getContenedor() {
        return contenedor;
    }

    public void setContenedor(String contenedor) {
        this.contenedor = contenedor;
    }

    public String getPlacavehiculo() {
        return placavehiculo;
    }

    public void setPlacavehiculo(String placavehiculo) {
        this.placavehiculo = placavehiculo;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFecha_registro(String fecha_registro) {
        this.fecha_registro = fecha_registro;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }
}
