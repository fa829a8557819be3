/*
 * Shows the locally stored remisiones in a list and rebuilds the four entregas tables from the
 * server on request. onCreate wires the list and fills it through listar. The Sincronizar menu
 * item runs sincronizar, which empties the tables and starts one TaskReturn per op. Each reply
 * comes back to postResult tagged with its op, which picks the table to fill, and only the
 * remisiones reply refreshes the list. Salir clears the saved session before returning to
 * ActivityEltetec.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.eltetec.ActivityEltetec;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belvilia.customlist_entregas.CustomListRemision;
import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TNovedades_entregas;
import belvilia.tablas_entregas.TProducto_entregas;
import belvilia.tablas_entregas.TRemision_entregas;
import belvilia.tablas_entregas.TTipo_finalizacion;

import elnorex.TaskReturn;

/**
 * Main screen of the Entregas module (1002): lists the remisiones; Sincronizar downloads the
 * remisiones, novedades, productos and tipos de finalizacion; a remision opens its detail.
 */
public class ActivityMainsEntregas extends Activity implements TaskReturn.IApiAccessResponse {
	/** Shared by the entregas screens that post with HttpClient (ActivityDetRemisionesEntregas). */
	public static DefaultHttpClient httpclient = new DefaultHttpClient();
	private ConsultasEntregas consultasEntregas;
	private Utils utils;

	/**
	 * Each value is both the op sent to traerjsonss.php and the opcion that postResult switches
	 * on, so changing one changes which server catalog lands in which table.
	 */
	static final int SINCRONIZAR_REMISIONES = 50;
	static final int SINCRONIZAR_NOVEDADES = 51;
	static final int SINCRONIZAR_PRODUCTOS = 52;
	static final int SINCRONIZAR_TIPOS_FINALIZACION = 53;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_entregas);
		// Color.parseColor reads this as #AARRGGBB, so the leading ff makes the action bar fully
		// opaque.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
		setTitle("Entregas");
		utils = new Utils(getApplicationContext());
		consultasEntregas = new ConsultasEntregas(this);
		ListView lvString = (ListView) findViewById(R.id.listViewRemisiones);
		// A tapped row is the TRemision_entregas held by CustomListRemision at that position; only
		// its remision string is handed to the detail screen, under the extra remision.
		lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TRemision_entregas remision = (TRemision_entregas) parent.getItemAtPosition(position);
				Intent intent = new Intent(ActivityMainsEntregas.this, ActivityDetRemisionesEntregas.class);
				intent.putExtra("remision", remision.getRemision());
				startActivity(intent);
			}
		});
		listar();
	}

	/**
	 * Builds a new adapter from the current table contents each time, so it serves both at start
	 * and after a sync. A failed query shows its exception text as a toast and leaves the previous
	 * adapter in place.
	 */
	private void listar() {
		try {
			ListView lvString = (ListView) findViewById(R.id.listViewRemisiones);
			lvString.setAdapter(new CustomListRemision(this, consultasEntregas.getListRemisiones()));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/** Deletes the local rows of each catalog, then requests it again; postResult stores the reply. */
	private void sincronizar() {
		// All four tables are cleared before any request is sent, so the inserts in postResult
		// start from empty tables and rows from a previous sync are not kept alongside the new
		// ones.
		consultasEntregas.delRemisiones();
		consultasEntregas.delNovedadesEntregas();
		consultasEntregas.delProductosEntregas();
		consultasEntregas.delTipoFinalizacion();
		int[] opciones = {SINCRONIZAR_REMISIONES, SINCRONIZAR_NOVEDADES, SINCRONIZAR_PRODUCTOS, SINCRONIZAR_TIPOS_FINALIZACION};
		for (int opcion : opciones) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// Every op gets the same form body, one empty parameter named nada; only the op in
				// the query string differs between the requests.
				nameValuePairs.add(new BasicNameValuePair("nada", ""));
				UrlEncodedFormEntity enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				TaskReturn task = new TaskReturn("traerjsonss.php?op=" + opcion, enty, opcion, getApplicationContext());
				task.delegate = this;
				task.execute(task.getUrl());
			} catch (Exception e) {
				utils.saveFile(e.toString());
			}
		}
	}

	@Override
	public void postResult(String asyncresult, Integer opcion, int id, String extra) {
		try {
			// The cleaned reply is logged and then parsed. It must be an object whose array r
			// holds one object per row; a missing key or field throws into the catch below.
			String result = utils.removeUTFCharacters(asyncresult);
			utils.saveFile(result);
			JSONArray cast = new JSONObject(result).getJSONArray("r");
			// If a row throws partway through, the rows before it are already inserted and the
			// rest of that reply is skipped.
			for (int i = 0; i < cast.length(); i++) {
				JSONObject datos = cast.getJSONObject(i);
				switch (opcion) {
				case SINCRONIZAR_REMISIONES:
					TRemision_entregas remision = new TRemision_entregas();
					remision.setIdremision(datos.getInt("idremision"));
					remision.setRemision(datos.getString("remision"));
					remision.setFecha(datos.getString("fecha"));
					remision.setEstado(datos.getInt("estado"));
					remision.setPlaca(datos.getString("placa"));
					consultasEntregas.insertRemisiones(remision, 0);
					break;
				case SINCRONIZAR_NOVEDADES:
					TNovedades_entregas novedad = new TNovedades_entregas();
					novedad.setIdnovedad(datos.getInt("idnovedad"));
					novedad.setCodigo(datos.getInt("codigo"));
					novedad.setNovedad(datos.getString("novedad"));
					novedad.setObservacion(datos.getString("observacion"));
					consultasEntregas.insertNovedades(novedad, 0);
					break;
				case SINCRONIZAR_PRODUCTOS:
					TProducto_entregas producto = new TProducto_entregas();
					producto.setIditem(datos.getInt("iditem"));
					producto.setFormato(datos.getString("formato"));
					producto.setCodigo(datos.getString("codigo"));
					producto.setProducto(datos.getString("producto"));
					producto.setPacasxcaja(datos.getInt("pacasxcaja"));
					producto.setUnidadesxcaja(datos.getInt("unidadesxcaja"));
					producto.setUnidadesxpaca(datos.getInt("unidadesxpaca"));
					consultasEntregas.insertProductos(producto, 0);
					break;
				case SINCRONIZAR_TIPOS_FINALIZACION:
					TTipo_finalizacion tipo = new TTipo_finalizacion();
					tipo.setId(datos.getInt("idtipoentrega"));
					tipo.setTipoentrega(datos.getString("tipoentrega"));
					consultasEntregas.insertTipoFinalizacion(tipo);
					break;
				}
			}
			// Only the remisiones table feeds the list, so the other replies skip the refresh; the
			// toast gives the row count, for example Remisiones 12.
			if (opcion == SINCRONIZAR_REMISIONES) {
				listar();
				Toast.makeText(getApplicationContext(), "Remisiones " + cast.length(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			utils.saveFile(e.toString());
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_main_entregas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_sincronizar) {
			sincronizar();
			return true;
		}
		if (id == R.id.action_salir) {
			try {
				utils.setGlobal();
				guardarConfiguracionSalir();
				Intent intent = new Intent(this, ActivityEltetec.class);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empties SESSION and USUARIO in PrefEltetec; commit writes the change synchronously before
	 * ActivityEltetec is started.
	 */
	public void guardarConfiguracionSalir() {
		SharedPreferences prefs = getSharedPreferences("PrefEltetec", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SESSION", "");
		editor.putString("USUARIO", "");
		editor.commit();
	}
}
