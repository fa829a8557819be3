/*
 * Shows a login screen that authenticates against an HTTP endpoint and then sends the user to one
 * of several feature screens, chosen by the resource id passed in the launching intent. On
 * creation it stops two background services, reads the saved session from the PrefEltetec
 * preferences, and, if a user name is stored, skips the form and routes straight away. Otherwise
 * the login button posts the credentials asynchronously and parses the JSON reply. On success it
 * copies the session fields into the Global application object and preferences, then starts the
 * matching screen and service. Progress notes are appended to a trace file.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.eltetec.ActivityMainAsignacion;
import com.example.android.eltetec.Global;
import com.example.android.eltetec.EltetecService;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rastreo.servicio_rastreo.ActivityAfiliacion;
import rastreo.servicio_rastreo.ActivityMainVCar;

import eltetec.estaciones.ActivityMainEstaciones;
import eltetec.estaciones.ServicioControlEstaciones;
import eltetec.plataforma.ActivityMainPlataforma;

import belvilia.EltetecServiceEntregas;

public class ActivityLogin extends Activity {
	/**
	 * Shared by every instance; a new client replaces it on each onCreate, and the login task's
	 * background thread uses it.
	 */
	public static  DefaultHttpClient  httpClient;
	/**
	 * These fields hold session state. They are filled from preferences or from the login reply,
	 * and setGlobal and guardarConfiguracion copy them out.
	 */
	private   String imei="";
	private   String sessionId="";
	private   String idPerfil="";
	private   String tiemporastreo="";
	private   String recursos="";
	private   String usuario="";
	private   String idrecurso="";
	/**
	 * Set from url by cargarConfiguracion and used as the prefix of the login request.
	 */
	private   String urlBase	="";
	/**
	 * Sent as the ver parameter of the login request.
	 */
	private   String ver_movil="24";
	/**
	 * Current server root; a long click on the user label switches it, and it is what setGlobal
	 * and guardarConfiguracion publish.
	 */
	private   String url="http://www.tracking-service.example/smart/";

	private Utils utils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_entregas);

		utils = new Utils(getApplicationContext());
		// Both services are stopped before routing so that whichever one the chosen resource needs
		// is started fresh; a failure to stop is ignored.
		try{
			stopService(new Intent(ActivityLogin.this,EltetecServiceEntregas.class));
		}catch(Exception e){}
		try{
			stopService(new Intent(ActivityLogin.this,EltetecService.class));
		}catch(Exception e){}
		// idrecurso stays empty when the intent has no extras; the routing and button checks below
		// parse it with Integer.valueOf, so callers pass a numeric string.
		Bundle parametros = this.getIntent().getExtras();
		if (parametros != null) {
			idrecurso  = parametros.getString("idrecurso");
		}   
		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		imei = mngr.getDeviceId().toString();
		cargarConfiguracion();
		
		// A stored non-empty user name means a previous login succeeded, so the form is bypassed
		// and the saved resources decide where to go.
		if (usuario.length()>0){
			this.setGlobal();
			this.saveFile("RECURSOS LOCALES "+recursos);
		
				// Authorization is a substring test: with recursos "1001,1006" and idrecurso
				// "1006", indexOf returns 5 and the switch runs; an id absent from the list does
				// nothing here and leaves the login form shown.
				if  (recursos.indexOf(idrecurso)>-1){
					// Ids 1001, 1003 and 1007 share the assignment screen, told apart by the
					// idrecurso extra, and start EltetecService; 1002 and 1006 start their own
					// services; 1004 and 1005 open a screen only; any other id matches no case.
					switch(Integer.valueOf(idrecurso)){
					case 1001://Asignacion
						Intent intentAsignacion = new Intent(this, ActivityMainAsignacion.class);
						intentAsignacion.putExtra("idrecurso", "1001");
						startActivity(intentAsignacion);
						startService(new Intent(this,EltetecService.class));				
						break;
					case 1002://Entregas
						Intent intentEntregas = new Intent(this, ActivityMainsEntregas.class);
						startActivity(intentEntregas);
						startService(new Intent(this,EltetecServiceEntregas.class));
						break;
					case 1003:
						Intent intentInspecciones = new Intent(this, ActivityMainAsignacion.class);
						intentInspecciones.putExtra("idrecurso", "1003");
						startActivity(intentInspecciones);
						startService(new Intent(this,EltetecService.class));				
						break;
					case 1004://PLATAFORMA
						Intent intentPlataforma = new Intent(this, ActivityMainPlataforma.class);
						startActivity(intentPlataforma);
						break;
					case 1005://VCAR
						Intent intentVCar = new Intent(this, ActivityMainVCar.class);
						startActivity(intentVCar);
						break;							
					case 1006://Estaciones
						Intent intentEstaciones = new Intent(this, ActivityMainEstaciones.class);
						startActivity(intentEstaciones);
						startService(new Intent(this,ServicioControlEstaciones.class));
						break;	
					case 1007:
						Intent intentRecibo = new Intent(this, ActivityMainAsignacion.class);
						intentRecibo.putExtra("idrecurso", "1007");
						startActivity(intentRecibo);
						startService(new Intent(this,EltetecService.class));				
						break;							
					}
	
				}

		}else{	
			// Without a stored user the default server root is written to preferences before the
			// form is used.
			getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE).edit().putString("URLBASE", url).commit();
			Button btnAfiliar = (Button)findViewById(R.id.buttonAfiliarse);
			// The enrolment button is shown only when the requested resource is 1005.
			if (Integer.valueOf(idrecurso)==1005){
				btnAfiliar.setVisibility(View.VISIBLE);
			}else{
				btnAfiliar.setVisibility(View.GONE);
			}
		}
		Button btnAfiliar = (Button)findViewById(R.id.buttonAfiliarse);
		btnAfiliar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(ActivityLogin.this, ActivityAfiliacion.class);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}

			}
		});
		httpClient  = new DefaultHttpClient();
		Button btnLogin = (Button)findViewById(R.id.buttonIngreso);
		final EditText textUsuario = (EditText)findViewById(R.id.editTextUsuario);
		final EditText textClave= (EditText)findViewById(R.id.editTextClave);

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// The user id is URI-encoded, the password goes through utils.md5, and the
					// device id is appended as imei.
					String url =urlBase+"login_tot3.php?ver="+ver_movil+"&userId="+Uri.encode(textUsuario.getText().toString())+"&password="+Uri.parse(utils.md5(textClave.getText().toString()))+"&imei="+imei;
					// the trace file must not contain the password hash
					saveFile(url.substring(0, url.indexOf("&password=")));
					// doInBackground runs the POST off the main thread; onPostExecute handles the
					// reply on the UI thread, where views and toasts can be touched.
					class TheTask extends AsyncTask<String, Void, String> {

						@Override
						protected String doInBackground(String... urls) {
							String result = "";

							try {
								HttpPost httppost = new HttpPost(urls[0]);
								HttpResponse response = httpClient.execute(httppost);
								HttpEntity entity = response.getEntity();
								result= EntityUtils.toString(entity);
							} catch (Exception e) {
								e.printStackTrace();

							}

							// Any network or read failure leaves result empty, which the JSON
							// parse in onPostExecute rejects, leading to the ERROR 02 branch.
							return result;
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							EditText text = (EditText)findViewById(R.id.editText);
							text.setText("");

							try {

								JSONObject mainObject = new JSONObject(result);
								// The reply must hold an object r with a success field; if either
								// is missing, JSONException is thrown and reported as ERROR 02.
								JSONObject uniObject = mainObject.getJSONObject("r");
								String resultado = uniObject.getString("success");
								// sessionId, recursos, idperfil and tiempo_rastreo are optional; a
								// missing key keeps the field's previous value.
								try {
									sessionId  = uniObject.getString("sessionId");
								}catch(Exception e){

								}
								try {
									recursos  = uniObject.getString("recursos");
								}catch(Exception e){

								}
								try {
									idPerfil  = uniObject.getString("idperfil");
								}catch(Exception e){

								}	
								try {
									tiemporastreo  = uniObject.getString("tiempo_rastreo");
									saveFile("Tiempo rastreso "+tiemporastreo);
								}catch(Exception e){

								}								
								saveFile("RECURSOS "+recursos);
								// success is compared as text: "true" logs in, "false" shows the
								// server's msg, and any other value is treated as a generic
								// failure.
								if (resultado.equals("true")) {
									EditText textUsuario = (EditText)findViewById(R.id.editTextUsuario);
									usuario= textUsuario.getText().toString();
									EditText textClave= (EditText)findViewById(R.id.editTextClave);
									// Globals and preferences are written before routing so the
									// started screen and service can read the new session.
									setGlobal();
									guardarConfiguracion();	
									if  (recursos.indexOf(idrecurso)>-1){
										switch(Integer.valueOf(idrecurso)){
										case 1001://Asignacion
											Intent intentAsignacion = new Intent(ActivityLogin.this, ActivityMainAsignacion.class);
											intentAsignacion.putExtra("idrecurso", "1001");
											startActivity(intentAsignacion);
											startService(new Intent(ActivityLogin.this,EltetecService.class));				
											break;
										case 1002://Entregas
											Intent intent = new Intent(ActivityLogin.this, ActivityMainsEntregas.class);
											startActivity(intent);
											startService(new Intent(ActivityLogin.this,EltetecServiceEntregas.class));
											break;
										case 1003:
											Intent intentInspecciones = new Intent(ActivityLogin.this, ActivityMainAsignacion.class);
											intentInspecciones.putExtra("idrecurso", "1003");
											startActivity(intentInspecciones);
											startService(new Intent(ActivityLogin.this,EltetecService.class));				
											break;	
										case 1004://PLATAFORMA
											Intent intentPlataforma = new Intent(ActivityLogin.this, ActivityMainPlataforma.class);
											startActivity(intentPlataforma);
											break;
										case 1005://VCAR
											Intent intentVCar = new Intent(ActivityLogin.this, ActivityMainVCar.class);
											startActivity(intentVCar);
											break;											
										case 1006://Estaciones
											Intent intentEstaciones = new Intent(ActivityLogin.this, ActivityMainEstaciones.class);
											startActivity(intentEstaciones);
											startService(new Intent(ActivityLogin.this,ServicioControlEstaciones.class));
											break;
										case 1007:
											Intent intentRecibo = new Intent(ActivityLogin.this, ActivityMainAsignacion.class);
											intentRecibo.putExtra("idrecurso", "1007");
											startActivity(intentRecibo);
											startService(new Intent(ActivityLogin.this,EltetecService.class));				
											break;												
										}
										// The fields are cleared so the form is empty if the user
										// comes back to this screen.
										textUsuario.setText("");
										textClave.setText("");		
									}else{
										Toast.makeText(getApplicationContext(), "No hay autorizacion sobre este recurso ", Toast.LENGTH_SHORT).show();
										// An unauthorized user has SESSION and USUARIO blanked, so
										// the next onCreate shows the form instead of routing;
										// RECURSOS and the other keys are left as they were.
										guardarConfiguracionSalir();
										Intent data = new Intent();

										setResult(RESULT_OK, data);
										finish();
									}

								}else {
									if (resultado.equals("false")) {
										String msg  = uniObject.getString("msg");
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(getApplicationContext(), "Error Ingreso ", Toast.LENGTH_SHORT).show();
										text.setText("ERROR INGRESO");
										textClave.setText("");
										textUsuario.setText("");
									}
								}
							} catch (JSONException  e) {
								Toast.makeText(getApplicationContext(), "Error Ingreso "+e.toString()+result, Toast.LENGTH_SHORT).show();
								text.setText("ERROR 02");
								e.printStackTrace();
							}

						}
					}

					TheTask connect = new TheTask();
					connect.execute(url);

				}catch(Exception e) {
					// Errors raised while building or starting the request are shown as ERROR 01,
					// kept apart from the reply errors above.
					EditText text = (EditText)findViewById(R.id.editText);
					Toast.makeText(getApplicationContext(), "Error "+e.toString(), Toast.LENGTH_SHORT).show();
					text.setText("ERROR 01");
					e.printStackTrace();
				}
			}
		});


		TextView textViewUsuario = (TextView) findViewById(R.id.textViewUsuario);
		textViewUsuario.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Each long click swaps url between the two fixed server roots and republishes it
				// through setGlobal; returning false marks the long click as not consumed.
				if (url.contains("http://www.tracking-service.example/smart/")==true){
					url = "http://10.107.2.55:8089/contenedores/smart/";
				}else{
					url = "http://www.tracking-service.example/smart/";
				}
				Toast.makeText(getApplicationContext(), url, Toast.LENGTH_SHORT).show();
				setGlobal();
				return false;
			}
		}); 	

	}


	/**
	 * Copies the current fields into the application object; if the application is not a Global
	 * the cast fails and only a toast is shown.
	 */
	public void setGlobal(){
		try{
			Global globalVariable = (Global) getApplicationContext(); 
			globalVariable.setSession(sessionId);
			globalVariable.setUsuario(usuario);
			globalVariable.setImei(imei);
			globalVariable.setUrlBase(url);
			globalVariable.setRecursos(recursos);
			globalVariable.setIdperfil(idPerfil);
			globalVariable.setTiemporastreo(tiemporastreo);

		}catch(Exception e) {
			Toast.makeText(getApplicationContext(), "Error "+e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Persists the login result so a later onCreate can bypass the form; commit writes
	 * synchronously before returning.
	 */
	public void guardarConfiguracion(){

		SharedPreferences settings = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SESSION", sessionId);
		editor.putString("USUARIO", usuario);		
		editor.putString("RECURSOS", recursos);	
		editor.putString("IDPERFIL", idPerfil);	
		editor.putString("URLBASE", url);				
		editor.putString("TIEMPORASTREO", tiemporastreo);

		editor.commit();
	}

	public void guardarConfiguracionSalir(){

		SharedPreferences settings = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SESSION", "");
		editor.putString("USUARIO", "");		
		editor.commit();
	}
	/**
	 * Missing keys load as empty strings, so the usuario length check in onCreate falls through to
	 * the login form.
	 */
	public void cargarConfiguracion(){

		SharedPreferences settings = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		usuario=settings.getString("USUARIO", "");
		sessionId=settings.getString("SESSION", "");
		recursos=settings.getString("RECURSOS", "");
		idPerfil=settings.getString("IDPERFIL", "");
		tiemporastreo = settings.getString("TIEMPORASTREO", "");
		urlBase = url;
	}   
	/**
	 * Appends one line per call to TraceFile.txt in the app's external files directory: a
	 * yyyyMMdd_HHmmss stamp directly followed by the text, then CRLF. The file is then passed to
	 * the media scanner. An IOException produces a toast and a log entry instead of propagating.
	 */
	private void saveFile(String texto) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
			File file = new File(getExternalFilesDir(null), "TraceFile.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			buf.write(currentDateandTime+texto+"\r\n");
			buf.close();
			MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,null);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			Log.e("com.example.FileTest", "Unable to write to the TraceFile.txt file.");
		}
	} 	


}
