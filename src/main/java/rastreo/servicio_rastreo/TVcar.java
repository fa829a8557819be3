package rastreo.servicio_rastreo;

public class TVcar {
	public static final String NAME_TABLE = "vcar";
	public static final String CREATE_TABLE = "create table " + NAME_TABLE
			+ "(" + "placa text primary key," + "idestado integer,"
			+ "estadoenvio integer DEFAULT 0,"
			+ "fecha DATETIME DEFAULT CURRENT_TIMESTAMP);";
	public static final String FIELD_PLACA = "placa";
	public static final String FIELD_IDESTADO = "idestado";
	public static final String FIELD_ESTADO_ENVIO = "estadoenvio";
	public static final String FIELD_FECHA = "fecha";
	public static final String DROP_TABLE = "DROP table " + NAME_TABLE + ";";

	String placa;
	Integer idestado;
	Integer estado_envio;
	String fecha;

	/**
	 * @return the placa
	 */
	public String getPlaca() {
		return placa;
	}

	/**
	 * @param placa
	 *            the placa to set
	 */
	public void setPlaca(String placa) {
		this.placa = placa;
	}

	/**
	 * @return the idestado
	 */
	public Integer getIdestado() {
		return idestado;
	}

	/**
	 * @param idestado
	 *            the idestado to set
	 */
	public void setIdestado(Integer idestado) {
		this.idestado = idestado;
	}

	/**
	 * @return the estado_envio
	 */
	public Integer getEstado_envio() {
		return estado_envio;
	}

	/**
	 * @param estado_envio
	 *            the estado_envio to set
	 */
	public void setEstado_envio(Integer estado_envio) {
		this.estado_envio = estado_envio;
	}

	/**
	 * @return the fecha
	 */
	public String getFecha() {
		return fecha;
	}

	/**
	 * @param fecha
	 *            the fecha to set
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

}
