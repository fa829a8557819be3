/*
 * Holds one trip as a plain bean, with its client, route, vehicle, driver and the last reported
 * position and readings. Every value is kept as a String, just as it is set, and no accessor
 * checks or converts anything. The list screens fill one instance per trip through the setters and
 * read it back through the getters.
 */
package eltetec.plataforma;

/**
 * One trip in process of the plataforma list, with its last reported position.
 */
public class TPlataforma {
    /**
     * Every field is null until its setter runs, since there is no constructor that fills them.
     */
    private String fecha;
    private String contenedor;
    private String localizacion;
    private String cliente;
    /**
     * The trip id is text here, unlike TRadar's Integer idviaje, so comparing trips across the two
     * needs a conversion.
     */
    private String idViaje;
    private String estado;
    private String placa;
    private String ruta;
    /**
     * Coordinates, speed, heading and battery are stored as text. A caller turning them into
     * numbers has to handle null or blank values itself.
     */
    private String latitud;
    private String longitud;
    private String conductor;
    private String velocidad;
    private String rumbo;
    private String unidad;
    private String transporte;
    private String bateria;
    private String pViaje;

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getContenedor() {
        return contenedor;
    }

    public void setContenedor(String contenedor) {
        this.contenedor = contenedor;
    }

    public String getLocalizacion() {
        return localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getIdViaje() {
        return idViaje;
    }

    public void setIdViaje(String idViaje) {
        this.idViaje = idViaje;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(String velocidad) {
        this.velocidad = velocidad;
    }

    public String getRumbo() {
        return rumbo;
    }

    public void setRumbo(String rumbo) {
        this.rumbo = rumbo;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getTransporte() {
        return transporte;
    }

    public void setTransporte(String transporte) {
        this.transporte = transporte;
    }

    public String getBateria() {
        return bateria;
    }

    public void setBateria(String bateria) {
        this.bateria = bateria;
    }

    /**
     * The accessor keeps the field's lowercase p right after get, as getpViaje.
     */
    public String getpViaje() {
        return pViaje;
    }

    public void setpViaje(String pViaje) {
        this.pViaje = pViaje;
    }
}
