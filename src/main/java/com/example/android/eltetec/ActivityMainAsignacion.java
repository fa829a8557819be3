package com.example.android.eltetec;

import android.app.Activity;
import android.os.Bundle;

/**
 * Main screen of the Asignación (1001), Inspecciones (1003) and Recibo (1007) modules, chosen by
 * the extra idrecurso (absent when ActivityLoginAsignacion starts it: 1001).
 */
public class ActivityMainAsignacion extends Activity {
	private String idrecurso = "1001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("idrecurso") != null) {
			idrecurso = getIntent().getStringExtra("idrecurso");
		}
		setTitle(idrecurso.equals("1003") ? "Inspecciones" : idrecurso.equals("1007") ? "Recibo" : "Asignación");
	}
}
