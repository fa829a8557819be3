package belvilia.tablas_entregas;

/**
 * Tabla para almacenar datos de las novedades posibles en una remision
 */
public class TNovedades_entregas {
    // Definicion Campos de la tabla
    public static final String NAME_TABLE = "novedades";
    /**
     * idnovedad is a primary key without autoincrement, so the value is expected to be supplied.
     */
    public static final String FIELD_IDNOVEDAD = "idnovedad";
    /**
     * codigo is separate from idnovedad and has no UNIQUE constraint, so two novedades can share a
     * codigo.
     */
    public static final String FIELD_CODIGO = "codigo";
    public static final String FIELD_NOVEDAD = "novedad";
    public static final String FIELD_OBSERVACION = "observacion";

    /**
     * * Instruccion SQL para crear la tabla novedades
     */
    public static final String CREATE_TABLE = "create table "+NAME_TABLE+"("+
            FIELD_IDNOVEDAD+" integer primary key,"+
            FIELD_CODIGO+" integer,"+
            FIELD_NOVEDAD+" text,"+
            FIELD_OBSERVACION+" text"+");";
    /**
     * * Instruccion SQL para borrar la tabla novedades
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+NAME_TABLE+";";

    // Atributos de la tabla
    Integer idnovedad;
    /**
     * These are boxed types, so the getters can return null. Assigning that result to an int
     * throws NullPointerException.
     */
    Integer codigo;
    String novedad;
    String observacion;

    // Constructor sin parametros
    public TNovedades_entregas() { }

    /**
     * Any argument may be null, because every parameter is a reference type.
     */
    public TNovedades_entregas(Integer idnovedad, Integer codigo, String novedad, String observacion) {
        this.idnovedad = idnovedad;
        this.codigo = codigo;
        this.novedad = novedad;
        this.observacion = observacion;
    }

    public Integer getIdnovedad() {
        return idnovedad;
    }

    public void setIdnovedad(Integer idnovedad) {
        this.idnovedad = idnovedad;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getNovedad() {
        return novedad;
    }

    public void setNovedad(String novedad) {
        this.novedad = novedad;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }
}
