/*
 * Pairs the SQL schema of the controlestaciones table with a row object whose fields mirror its
 * columns. ServicioControlEstaciones gets instances from ConsultasControlEstaciones, sends their
 * values as form fields, and treats imagen_vehiculo and firma as local file paths to upload and
 * later delete.
 */
package eltetec.estaciones;

public class TControlEstaciones {
    public static final String NAME_TABLE = "controlestaciones";
    public static final String FIELD_ID = "id";
    public static final String FIELD_PLACA = "placa";
    public static final String FIELD_IMAGEN_VEHICULO = "imagen_vehiculo";
    public static final String FIELD_FIRMA = "firma";
    public static final String FIELD_GALONES = "galones";
    public static final String FIELD_KILOMETRAJE = "kilometraje";
    public static final String FIELD_HOROMETRO = "horometro";
    public static final String FIELD_IDCONDUCTOR = "idconductor";
    /**
     * Column names for the three send states, which map to estado_envio, estado_envio_firma and
     * estado_envio_imagen on the object.
     */
    public static final String FIELD_ESTADO_ENVIO = "estadoenvio";
    public static final String FIELD_ESTADO_ENVIO_FIRMA = "estadoenviofirma";
    public static final String FIELD_ESTADO_ENVIO_IMAGEN = "estadoenvioimagen";
    public static final String FIELD_FECHA = "fecha";

    /**
     * An insert that leaves out the state columns starts a row with estadoenvio 1 and with
     * estadoenviofirma and estadoenvioimagen 0, and sets fecha to the insert time. id is the
     * primary key, so no two rows can share it.
     */
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            TControlEstaciones.FIELD_ID+" integer primary key,"+
            TControlEstaciones.FIELD_PLACA+" text,"+
            TControlEstaciones.FIELD_IMAGEN_VEHICULO+" text,"+
            TControlEstaciones.FIELD_GALONES+" real DEFAULT 0.0,"+
            TControlEstaciones.FIELD_KILOMETRAJE+" integer DEFAULT 0,"+
            TControlEstaciones.FIELD_HOROMETRO+" integer DEFAULT 0,"+
            TControlEstaciones.FIELD_IDCONDUCTOR+" integer DEFAULT 0,"+
            TControlEstaciones.FIELD_FIRMA+" text,"+
            FIELD_ESTADO_ENVIO + " integer DEFAULT 1," +
            FIELD_ESTADO_ENVIO_FIRMA + " integer DEFAULT 0," +
            FIELD_ESTADO_ENVIO_IMAGEN + " integer DEFAULT 0," +
            TControlEstaciones.FIELD_FECHA+" DATETIME DEFAULT CURRENT_TIMESTAMP"+
            ");";

    /**
     * There is no IF EXISTS, so the table must exist when this runs.
     */
    public static final String DROP_TABLE = "DROP table "+NAME_TABLE+";";

    /**
     * Boxed types, so a field the query did not set stays null, and the service's String.valueOf
     * then sends the text "null", for example kilometraje=null. With no access modifier, code in
     * eltetec.estaciones can reach these fields without the getters.
     */
    Integer id,kilometraje,horometro,idconductor,estado_envio,estado_envio_imagen,estado_envio_firma;
    Double galones;
    /**
     * fecha holds the DATETIME column as text and is sent on unchanged; imagen_vehiculo and firma
     * hold file paths.
     */
    String placa,imagen_vehiculo,firma,fecha;

        public Integer getIdconductor() {
        return idconductor;
    }

    public void setIdconductor(Integer idconductor) {
        this.idconductor = idconductor;
    }

    public Integer getEstado_envio_imagen() {
        return estado_envio_imagen;
    }

    public void setEstado_envio_imagen(Integer estado_envio_imagen) {
        this.estado_envio_imagen = estado_envio_imagen;
    }

    public Integer getEstado_envio_firma() {
        return estado_envio_firma;
    }

    public void setEstado_envio_firma(Integer estado_envio_firma) {
        this.estado_envio_firma = estado_envio_firma;
    }

    public Integer getHorometro() {
        return horometro;
    }

    public void setHorometro(Integer horometro) {
        this.horometro = horometro;
    }

    public Integer getKilometraje() {
        return kilometraje;
    }

    public void setKilometraje(Integer kilometraje) {
        this.kilometraje = kilometraje;
    }

    public Double getGalones() {
        return galones;
    }

    public void setGalones(Double galones) {
        this.galones = galones;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getImagen_vehiculo() {
        return imagen_vehiculo;
    }

    public void setImagen_vehiculo(String imagen_vehiculo) {
        this.imagen_vehiculo = imagen_vehiculo;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public Integer getEstado_envio() {
        return estado_envio;
    }

    public void setEstado_envio(Integer estado_envio) {
        this.estado_envio = estado_envio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
