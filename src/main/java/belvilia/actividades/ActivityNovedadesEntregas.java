/*
 * Acts as a one-tap picker: the novedades come from the local entregas table, and the tapped entry
 * ends the screen with RESULT_OK.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import belvilia.tablas_entregas.ConsultasEntregas;

/**
 * Lists the entregas novedades and returns the chosen one's name as the result's data string,
 * with the extra iddetremision it was opened for.
 */
public class ActivityNovedadesEntregas extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_opciones);
		// The layout is the one shared with the options picker, and its search row is hidden
		// because this list has no filter.
		findViewById(R.id.linearBuscar).setVisibility(View.GONE);
		final ArrayList<String> novedades = new ConsultasEntregas(this).getNovedades();
		ListView lista = (ListView) findViewById(R.id.listViewOpciones);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, novedades));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The novedad text is parsed as a Uri only to travel back as the result's data
				// string, and the caller reads it with getDataString.
				data.setData(Uri.parse(novedades.get(position)));
				data.putExtra("iddetremision", getIntent().getStringExtra("iddetremision"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
