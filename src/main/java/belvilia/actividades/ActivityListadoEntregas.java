/*
 * Lists, searches and downloads delivery container assignments. onCreate first loads the session,
 * user, imei and base URL from the Global application object and builds the query suffix. It then
 * creates the static HTTP client and ConsultasEntregas that the listeners and TheTask share. The
 * search button, the text filter and the verify button fill the list from local tables, and
 * tapping a row opens ActivityMainsEntregas with that row. The sync button and the settings menu
 * item both start TheTask, which posts in the background and then, on the UI thread, stores each
 * returned assignment and marks the sync done.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.eltetec.Global;
import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TAsignacion_entregas;

public class ActivityListadoEntregas extends Activity {

	private UrlEncodedFormEntity enty;
	/**
	 * Static and reassigned on each onCreate; TheTask uses it from its background thread.
	 */
	public static DefaultHttpClient httpClient;
	public static ConsultasEntregas consultasEntregas;

	private String session ="";
	private String imei ="";
	private String usuario ="";
	private String urlAdd="";
	private String urlBase="";

	/**
	 * The row's whole text is shown in the error field and sent as the "contenedor" extra; rows
	 * filled by a sync read "contenedor idviaje".
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			try {
				String item = (String) parent.getItemAtPosition(position);
				EditText text2 = (EditText) findViewById(R.id.editTextError2);
				text2.setText(item);
				Intent intent = new Intent(ActivityListadoEntregas.this,
						ActivityMainsEntregas.class);
				intent.putExtra("contenedor", item);
				startActivity(intent);

			} catch (Exception e) {
				EditText text2 = (EditText) findViewById(R.id.editTextError2);
				text2.setText(e.toString());
			}

		}
	};

	/**
	 * Written by TheTask's background thread and read by the Runnable it posts, which carries the
	 * message to the UI thread.
	 */
	public String mensajeError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_listado_entregas);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
		
		// Must run before urlAdd is built; otherwise the suffix would carry the empty initial
		// values.
		getGlobal();
		// Appended to every request URL; imei A, session B and usuario C give
		// "&imei=A&session=B&usuario=C".
		urlAdd = "&imei=" + imei + "&session=" + session + "&usuario="+ usuario;
		
		httpClient = new DefaultHttpClient();
		consultasEntregas = new ConsultasEntregas(this);

		final Button botonBuscar = (Button) findViewById(R.id.buttonBuscar);
		 final EditText textError = (EditText) findViewById(R.id.editTextError2);
		botonBuscar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					ListView ls = (ListView) findViewById(R.id.listView);
					ArrayList<String> listaStrings = consultasEntregas
							.getListaContenedores();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ActivityListadoEntregas.this,
							android.R.layout.simple_list_item_1, listaStrings);
					ls.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					textError.setText(e.toString());
				}
			}
		});

		EditText textBuscar = (EditText) findViewById(R.id.editTextBuscar);

		// Every keystroke re-queries the containers with the whole current text and replaces the
		// adapter.
		textBuscar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					ListView ls = (ListView) findViewById(R.id.listView);
					ArrayList<String> listaStrings = consultasEntregas
							.getListaContenedores(s.toString());
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ActivityListadoEntregas.this,
							android.R.layout.simple_list_item_1, listaStrings);
					ls.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					textError.setText(e.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		Button botonSincronizar = (Button) findViewById(R.id.buttonSincronizar);
		botonSincronizar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Here the last sync date travels in the query string with op=3, and the task
					// gets no body.
					String fecha = consultasEntregas.getFechaSync();
					String urlSync = urlBase + "traerjsonss.php?op=3&fecha="
							+ fecha + urlAdd;
					TheTask background = new TheTask(urlSync, null);
					background.execute(urlSync);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "ERROR 7"+ e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		final Button botonVerificar = (Button) findViewById(R.id.buttonVerificar);
		botonVerificar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Shows the stored image count in the error field and lists the stored image
					// entries.
					Integer salida = consultasEntregas.cantidadImagenes();
					EditText text2 = (EditText) findViewById(R.id.editTextError2);
					text2.setText(salida.toString());
					ListView ls = (ListView) findViewById(R.id.listView);
					ArrayList<String> listaStrings = consultasEntregas
							.getListaImagenes();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ActivityListadoEntregas.this,
							android.R.layout.simple_list_item_1, listaStrings);
					ls.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					EditText text2 = (EditText) findViewById(R.id.editTextError2);
					text2.setText(e.toString());
				}
			}
		});

		ListView lv = (ListView) findViewById(R.id.listView);
		lv.setOnItemClickListener(onItemClickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_listado_entregas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			try {
				String fecha = consultasEntregas.getFechaSync();
				// This path sends the date as a UTF-8 form field "fecha" in the POST body with
				// op=2, not in the URL.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("fecha", fecha));
				enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				String urlT = urlBase + "traerjsonss.php?op=2" + urlAdd;
				TheTask background = new TheTask(urlT, enty);
				background.execute(urlT);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * doInBackground runs the POST off the UI thread; onPostExecute parses the reply and writes to
	 * the views and local tables.
	 */
	class TheTask extends AsyncTask<String, Void, String> {
		final EditText textError = (EditText) findViewById(R.id.editTextError2);

		private String url;
		private UrlEncodedFormEntity enty;

		/**
		 * The POST goes to the first argument given to execute; both callers pass the same URL
		 * there as here. The entity becomes the request body, and null sends none.
		 */
		TheTask(String url, UrlEncodedFormEntity enty) {
			this.url = url;
			this.enty = enty;
		}

		@Override
		protected String doInBackground(String... urls) {
			String text = "";
			try {
				HttpPost httppost = new HttpPost(urls[0]);
				httppost.setEntity(enty);
				HttpResponse resp = httpClient.execute(httppost);
				HttpEntity ent = resp.getEntity();
				text = EntityUtils.toString(ent);
				
			} catch (Exception e) {
				// text is still empty here, so onPostExecute skips parsing; the message is posted
				// with runOnUiThread because views can only be touched on the UI thread.
				mensajeError = urls[0]+" " +text + " " + e.toString();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final EditText textError = (EditText) findViewById(R.id.editTextError2);
						textError.setText(mensajeError);
					}
				});
				e.printStackTrace();
			}
			return text;
		}

		/**
		 * Unwraps objects sent as quoted strings by removing every backslash and then the quote
		 * before "{" and after "}". For example, "{\"a\":1}", becomes {"a":1},. A backslash
		 * escaping a quote inside a value is removed as well.
		 */
		public String convertStandardJSONString(String data_json) {
			data_json = data_json.replace("\\", "");
			data_json = data_json.replace("\"{", "{");
			data_json = data_json.replace("}\",", "},");
			data_json = data_json.replace("}\"", "}");

			return data_json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			EditText textError = (EditText) findViewById(R.id.editTextError2);
			textError.setText("PASO");
			textError = (EditText) findViewById(R.id.editTextError2);
			textError.setText("");
			// An empty result, from a failed request or an empty reply, leaves the field blank and
			// the list unchanged.
			if (result != null && result.toString().length() > 0) {
				textError = (EditText) findViewById(R.id.editTextError2);
				textError.setText("PASO 3");
				JSONArray cast;
				try {
					JSONObject json = new JSONObject(
							convertStandardJSONString(result));
					// The reply must be an object holding array "r"; a missing key throws a
					// JSONException, which is caught below.
					cast = json.getJSONArray("r");
					if (cast.length() > 0) {
						ListView ls = (ListView) findViewById(R.id.listView);
						ArrayList<String> listaStrings = new ArrayList<String>();
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								ActivityListadoEntregas.this,
								android.R.layout.simple_list_item_1,
								listaStrings);
						// This adapter is bound to the list the loop fills. A fresh adapter over
						// the same list is set after the loop, so the view shows the new rows.
						ls.setAdapter(adapter);

						for (int i = 0; i < cast.length(); i++) {
							JSONObject datos;

							datos = cast.getJSONObject(i);
							// Each element needs contenedor, idviaje, conductor and placa; a
							// missing one throws, ends the loop and skips updateSyncro.
							String dato = datos.getString("contenedor") + " "
									+ datos.getString("idviaje");
							listaStrings.add(dato);
							TAsignacion_entregas formu = new TAsignacion_entregas();
							formu.setContenedor(datos.getString("contenedor"));
							formu.setConductor(datos.getString("conductor"));
							formu.setPlaca(datos.getString("placa"));
							formu.setIdviaje(Integer.parseInt((datos.getString("idviaje"))));
							
							final EditText text2 = (EditText) findViewById(R.id.editTextError2);
							
							// Insert errors are caught per row, so one failed insert does not stop
							// the remaining rows.
							try {
								 consultasEntregas.insertVerificando(formu, 1);
							} catch (Exception e1) {
								e1.printStackTrace();
								Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();
								text2.setText(e1.toString());
							}

						}
						ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
								ActivityListadoEntregas.this,
								android.R.layout.simple_list_item_1, listaStrings);

						Toast.makeText(
								getApplicationContext(),
								"Descargados :"+Integer.toString(cast.length()),
								Toast.LENGTH_SHORT).show();

						ls.setAdapter(adaptador);
									
						// Runs only when at least one assignment arrived and parsing finished; the
						// text it returns is shown as a toast.
						String results = consultasEntregas.updateSyncro();
						Toast.makeText(getApplicationContext(), results,Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					textError.setText(e.toString());
					e.printStackTrace();
				}

			}

		}

	}
	
	private void getGlobal(){
		// The cast requires the application context to be a Global instance.
		Global globalVariable = (Global) getApplicationContext();    
		session = globalVariable.getSession();
		usuario = globalVariable.getUsuario();
		imei = globalVariable.getImei();
		urlBase = globalVariable.getUrlBase();
		saveFile("URL BASE"+urlBase);
	}

	/**
	 * Appends one line ending in "\r\n" to TraceFile.txt in the app's external files directory,
	 * creating the file when absent. It then asks the media scanner to index the file; an
	 * IOException is only logged.
	 */
	private void saveFile(String texto){
		  String sFileName = "TraceFile.txt";
		  try
		  {
		    File root = new File(getExternalFilesDir(null), sFileName);
		    if (!root.exists()) {
		      root.createNewFile();
		    }
		    FileWriter gpxwriter = new FileWriter(root, true);
		    BufferedWriter out = new BufferedWriter(gpxwriter);
		    
		    out.write(texto+"\r\n");
		     out.close();
		    
		    MediaScannerConnection.scanFile(this, new String[] { root.toString() }, null, null);
		    
		  
		  }
		  catch (IOException e)
		  {
		    Log.e("com.example.FileTest", "Unable to write to the TraceFile.txt file.");
		  }
	}
}
