/*
 * Keeps login-wide strings on the Application object, where activities read them by casting
 * getApplicationContext() to this type, as ActivityAfiliacion.getGlobal does.
 */
package com.example.android.eltetec;

import android.app.Application;

public class Global extends Application {

	/**
	 * Every field starts as an empty string, so a getter called before its setter returns ""
	 * rather than null, and strings built from these values just get empty parts.
	 */
	private String session="";
	private String usuario="";
	private String imei="";
	private String urlBase="";
	private String recursos="";
	private String idperfil="";

	private String tiemporastreo="";

	public String getIdperfil() {
		return idperfil;
	}

	public void setIdperfil(String idperfil) {
		this.idperfil = idperfil;
	}

	public String getRecursos() {
		return recursos;
	}

	public void setRecursos(String recursos) {
		this.recursos = recursos;
	}

	public String getUrlBase() {
		return urlBase;
	}

	public void setUrlBase(String urlBase) {
		this.urlBase = urlBase;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getTiemporastreo() {
		return tiemporastreo;
	}

	public void setTiemporastreo(String tiemporastreo) {
		this.tiemporastreo = tiemporastreo;
	}
	
	
	

}
