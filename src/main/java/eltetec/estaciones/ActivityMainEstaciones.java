/*
 * Runs the screen where an operator records a fuel-station control for a vehicle, then attaches a
 * signature and a photo to it. The "nuevo" menu item sets the next id from the local store and
 * enables the reading fields. The vehicle and driver are chosen in list activities whose results
 * come back through onActivityResult, and the save button writes the record with insertControl.
 * The sync menu item empties the local vehicle and driver tables and requests fresh data through
 * TaskReturn; postResult parses the replies and inserts the rows. A repeating timer shows or hides
 * the message panel according to the unsynchronized counts in the store, and
 * ServicioControlEstaciones is started whenever it is not already running.
 */
package eltetec.estaciones;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.android.eltetec.ActivityFirma;
import com.example.android.eltetec.Global;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.ActivityFotos;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import elnorex.TaskReturn;

/**
 * Implements TaskReturn.IApiAccessResponse so that each sync task started here calls back
 * postResult with the opcion code it was created with.
 */
public class ActivityMainEstaciones extends Activity implements TaskReturn.IApiAccessResponse {

	/**
	 * Operation codes passed to TaskReturn and matched by the switch in postResult, one per sync
	 * request.
	 */
	static final int SINCRONIZAR_VEHICULOS_CONTROL = 1;
	static final int SINCRONIZAR_CONDUCTORES_CONTROL = 2;
	static final String TAG = "Error ActivtyMainEstaciones ";
	Global globalVariable;
	private Integer seg = 0;
	private String idViaje = "";
	private String placa = "";
	private String estadovcar = "";
	/**
	 * Set to zero in onResume and onStop.
	 */
	private int contador_sesion = 0;
	/**
	 * Created with the activity; iniciar_timer schedules the periodic message check on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Counts saves since the last "nuevo". At zero the first save reveals the follow-up buttons,
	 * and once it passes 3 the save button is hidden.
	 */
	private int contador_guardar = 0;
	/**
	 * Holds the form body built by whichever sync method ran last; each call overwrites it.
	 */
	private UrlEncodedFormEntity enty;
	/**
	 * Recreated in every onCreate and then used by the click handlers, onActivityResult,
	 * postResult and the timer callback.
	 */
	public static ConsultasControlEstaciones consultasControlEstaciones;
	private Utils utils;
	private AlertDialog.Builder builderSingle;

	// CODIGOS DE LA PETICIONES

	private static final int ACTION_FIRMA = 61;
	/**
	 * Together with ACTION_FIRMA, these are the request codes given to startActivityForResult and
	 * dispatched in onActivityResult.
	 */
	private static final int ACTION_FOTO = 64;
	private static final int ACTION_BUSCAR_VEHICULO = 65;
	private static final int ACTION_BUSCAR_CONDUCTOR = 66;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_estaciones);

		// All setup runs in one try, so an exception at any step is logged and the remaining views
		// and listeners are left unconfigured.
		try {
			// Created first because almost every handler below and the timer query it.
			consultasControlEstaciones = new ConsultasControlEstaciones(this);

			utils = new Utils(getApplicationContext());
			
			try {
				// The service is started only when isMyServiceRunning does not find it; onResume
				// repeats the same check.
				if (!isMyServiceRunning(ServicioControlEstaciones.class)) {
					final Intent intent = new Intent(ActivityMainEstaciones.this,
							ServicioControlEstaciones.class);
					startService(intent);
				}
			} catch (Exception e) {
				utils.saveFile(TAG+"  SERVICIOS"+e.toString());
			}

			((LinearLayout) findViewById(R.id.linearLayoutMensaje))
					.setVisibility(View.GONE);

			// The first tick comes 5 seconds after scheduling and runs on the UI thread, so the
			// views set up below are in place by then.
			iniciar_timer();

			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#fff1582A")));
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.ic_launcher);

			((EditText) findViewById(R.id.editTextPlacaEstacion))
					.setEnabled(false);
			((EditText) findViewById(R.id.editTextGalones)).setEnabled(false);
			((EditText) findViewById(R.id.editTextKilometraje))
					.setEnabled(false);
			((EditText) findViewById(R.id.editTextHorometro)).setEnabled(false);

			// The plate and reading fields were disabled above. The plate can only be filled from
			// this list's result (ACTION_BUSCAR_VEHICULO), and the readings become editable only
			// after "nuevo".
			ImageButton botonBuscarVehiculo = (ImageButton) findViewById(R.id.imageButtonBuscarVehiculoEstacion);
			botonBuscarVehiculo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(ActivityMainEstaciones.this,
							ListaVehiculosControlEstaciones.class);
					startActivityForResult(i, ACTION_BUSCAR_VEHICULO);

				}
			});

			// The driver list result is written into editTextConductor, whose text the save
			// handler later parses with Integer.valueOf as the driver id.
			ImageButton botonBuscarConductor = (ImageButton) findViewById(R.id.imageButtonBuscarConductor);
			botonBuscarConductor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(ActivityMainEstaciones.this,
							ListaConductoresControlEstaciones.class);
					startActivityForResult(i, ACTION_BUSCAR_CONDUCTOR);

				}
			});
			// Hidden until the first save after "nuevo", so a photo can only be attached to a
			// control that already exists.
			final ImageButton botonFotoControlEstacion = (ImageButton) findViewById(R.id.imageButtonFotoControlEstacion);
			botonFotoControlEstacion.setVisibility(View.GONE);
			botonFotoControlEstacion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText editTextPlacaEstacion = (EditText) findViewById(R.id.editTextPlacaEstacion);

					try {

						// A plate must be present. The image name is "CNT_" plus the control id,
						// so id 12 gives "CNT_12".
						if (editTextPlacaEstacion.getText().toString()
								.length() > 0) {
							EditText editIdControl = (EditText) findViewById(R.id.editTextIdControl);
							Intent intent = new Intent(
									ActivityMainEstaciones.this,
									ActivityFotos.class);
							intent.putExtra("nombre_imagen", "CNT_"
									+ editIdControl.getText().toString());
							startActivityForResult(intent, ACTION_FOTO);
						} else {

							Toast.makeText(ActivityMainEstaciones.this,
									"Selecciones un vehiculo",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						utils.saveFile(e.toString());
					}

				}
			});
			// Also hidden until the first save; the control id is passed to the signature activity
			// under the extra "iddetremision".
			final ImageButton botonFirmaControlEstacion = (ImageButton) findViewById(R.id.imageButtonFirmaControlEstacion);
			botonFirmaControlEstacion.setVisibility(View.GONE);
			botonFirmaControlEstacion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText editTextPlacaEstacion = (EditText) findViewById(R.id.editTextPlacaEstacion);

					if (editTextPlacaEstacion.getText().toString().length() > 0) {
						EditText editIdControl = (EditText) findViewById(R.id.editTextIdControl);

						Intent intent = new Intent(ActivityMainEstaciones.this,
								ActivityFirma.class);
						intent.putExtra("iddetremision",
								editIdControl.getText().toString());
						startActivityForResult(intent, ACTION_FIRMA);

					} else {

						Toast.makeText(ActivityMainEstaciones.this,
								"Selecciones un vehiculo", Toast.LENGTH_SHORT)
								.show();
					}

				}
			});

			final ImageButton botonGuardarControlEstacion = (ImageButton) findViewById(R.id.imageButtonGuardarControlEstacion);
			botonGuardarControlEstacion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText editTextGalones = (EditText) findViewById(R.id.editTextGalones);
					EditText editTextKilometraje = (EditText) findViewById(R.id.editTextKilometraje);
					EditText editTextHorometro = (EditText) findViewById(R.id.editTextHorometro);

					EditText editIdControl = (EditText) findViewById(R.id.editTextIdControl);
					EditText editTextPlacaEstacion = (EditText) findViewById(R.id.editTextPlacaEstacion);
					EditText editTextConductor = (EditText) findViewById(R.id.editTextConductor);
					String rsta = "";
					// Refuses only when all three readings are exactly "0". For example "0", "0",
					// "5" goes on to the next check, and "00" does not count as "0".
					if (editTextKilometraje.getText().toString().equals("0")
							&& editTextHorometro.getText().toString()
									.equals("0")
							&& editTextGalones.getText().toString().equals("0")) {

						Toast.makeText(ActivityMainEstaciones.this,
								"Los datos estan en Cero", Toast.LENGTH_SHORT)
								.show();

					} else if (editTextGalones.length() >= 1
							&& editTextKilometraje.length() >= 1
							&& editTextHorometro.length() >= 1
							&& editTextPlacaEstacion.length() >= 1
							&& editTextConductor.length() >= 1) {

						// Reached only when every field has text. Id, kilometraje, horometro and
						// driver are parsed as integers and galones as a double, so "12.5" is
						// accepted for galones only.
						TControlEstaciones control = new TControlEstaciones();

						control.setPlaca(editTextPlacaEstacion.getText()
								.toString());
						control.setId(Integer.valueOf(editIdControl.getText()
								.toString()));
						control.setKilometraje(Integer
								.valueOf(editTextKilometraje.getText()
										.toString()));
						control.setHorometro(Integer
								.valueOf(editTextHorometro.getText().toString()));
						control.setGalones(Double.valueOf(editTextGalones
								.getText().toString()));
						control.setIdconductor(Integer
								.valueOf(editTextConductor.getText().toString()));

						// insertControl returns a message string, which is shown to the user as a
						// toast.
						rsta = consultasControlEstaciones
								.insertControl(control);

						Toast.makeText(ActivityMainEstaciones.this, rsta,
								Toast.LENGTH_SHORT).show();
						// Only the first save after "nuevo" reveals the message panel and the
						// signature and photo buttons; later saves leave them as they are.
						if (contador_guardar == 0) {
							((LinearLayout) findViewById(R.id.linearLayoutMensaje))
									.setVisibility(View.VISIBLE);
							((ImageButton) findViewById(R.id.imageButtonFirmaControlEstacion))
									.setVisibility(View.VISIBLE);
							((ImageButton) findViewById(R.id.imageButtonFotoControlEstacion))
									.setVisibility(View.VISIBLE);

						}
						contador_guardar++;

						// On the fourth save the counter reaches 4, which is greater than 3, so
						// the save button disappears until "nuevo" shows it again.
						if (contador_guardar > 3) {
							((ImageButton) findViewById(R.id.imageButtonGuardarControlEstacion))
									.setVisibility(View.GONE);
						}

					} else {
						Toast.makeText(
								ActivityMainEstaciones.this,
								"Ingresar valor de Vehiculo, Kilometraje , Galones y Conductor",
								Toast.LENGTH_SHORT).show();

					}

				}
			});

		} catch (Exception e) {
			utils.saveFile(TAG + e.toString());
		}

	}

	/**
	 * Each result is handled only for RESULT_OK. The returned Intent's data string carries the
	 * file path, plate or driver value, depending on the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String rsta;
		switch (requestCode) {
		case ACTION_FIRMA:

			if (resultCode == Activity.RESULT_OK) {
				try {

					Toast.makeText(getApplicationContext(),
							"PATH" + data.getDataString(), Toast.LENGTH_SHORT)
							.show();
					EditText editIdControl = (EditText) findViewById(R.id.editTextIdControl);
					EditText textVehiculoControl = (EditText) findViewById(R.id.editTextPlacaEstacion);

					// The signature path is written onto the control matched by the plate and id
					// currently on screen, so those fields must not change between saving and
					// signing.
					TControlEstaciones control = new TControlEstaciones();
					control.setPlaca(textVehiculoControl.getText().toString());
					control.setId(Integer.valueOf(editIdControl.getText()
							.toString()));
					control.setFirma(data.getDataString());

					rsta = consultasControlEstaciones
							.updateFirmaControl(control);
					// The store's reply is only logged. Hiding the signature button limits signing
					// to once per control until the buttons are shown again after a "nuevo".
					utils.saveFile(rsta);

					((ImageButton) findViewById(R.id.imageButtonFirmaControlEstacion))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.linearLayoutMensaje))
							.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Error ActivtyMainEstaciones " + e.toString(),
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		case ACTION_FOTO:

			if (resultCode == Activity.RESULT_OK) {
				try {

					EditText editIdControl = (EditText) findViewById(R.id.editTextIdControl);
					// The same image path is stored twice: first as a row in the images table for
					// this control id, then as the vehicle image on the control record itself.
					TImagenesControlEstaciones imagenesControl = new TImagenesControlEstaciones();
					imagenesControl.setIdControl(Integer
							.valueOf(editIdControl.getText().toString()));
					imagenesControl.setImagen(data.getDataString());
					// The second argument is passed to insertImagen unchanged.
					rsta = consultasControlEstaciones
							.insertImagen(imagenesControl, 1);
					utils.saveFile(rsta);

					EditText textVehiculoControl = (EditText) findViewById(R.id.editTextPlacaEstacion);

					TControlEstaciones control = new TControlEstaciones();
					control.setPlaca(textVehiculoControl.getText().toString());
					control.setId(Integer.valueOf(editIdControl.getText()
							.toString()));
					control.setImagen_vehiculo(data.getDataString());

					rsta = consultasControlEstaciones
							.updateImagenVehiculoControl(control);
					utils.saveFile(rsta);

					((ImageButton) findViewById(R.id.imageButtonFotoControlEstacion))
							.setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.linearLayoutMensaje))
							.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					utils.saveFile(e.toString());
					Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		case ACTION_BUSCAR_VEHICULO:

			if (resultCode == Activity.RESULT_OK) {
				try {

					// The list activity returns the plate as the data string, and it goes straight
					// into the disabled plate field.
					String result = data.getDataString();
					EditText textVehiculoControl = (EditText) findViewById(R.id.editTextPlacaEstacion);
					textVehiculoControl.setText(result);

				} catch (Exception e) {
					utils.saveFile(e.toString());
					Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT)
							.show();

				}
			}
			break;

		case ACTION_BUSCAR_CONDUCTOR:

			if (resultCode == Activity.RESULT_OK) {
				try {

					// After a driver is chosen, the driver panel is hidden; the "nuevo" menu item
					// makes it visible again.
					String result = data.getDataString();
					EditText textConductor = (EditText) findViewById(R.id.editTextConductor);
					textConductor.setText(result);
					((LinearLayout) findViewById(R.id.linearLayoutConductor))
							.setVisibility(View.GONE);

				} catch (Exception e) {
					utils.saveFile(e.toString());
					Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT)
							.show();

				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_main_estaciones, menu);
		// Reapplies the action bar colour set in onCreate whenever the menu is created.
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#fff1582A")));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean retorno = true;
		int id = item.getItemId();
		// Clears the session and user in both the Global object and the stored preferences, then
		// kills the process. The return is reached only if an exception is caught first.
		if (id == R.id.action_salir) {

			try {
				setGlobal();
				guardarConfiguracionSalir();

				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.toString(),
						Toast.LENGTH_SHORT).show();
			}
			return retorno;
		}

		// Home goes through the same clear-and-kill path as "salir". finish runs only if that path
		// threw.
		if (id == android.R.id.home) {
			try {
				setGlobal();
				guardarConfiguracionSalir();

				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.toString(),
						Toast.LENGTH_SHORT).show();
			}
			finish();
			return retorno;
		}

		// Starts two independent requests; each reply arrives separately in postResult and is told
		// apart by its opcion code.
		if (id == R.id.action_sincronizar) {
			try {

				sincronizar_vehiculos_control();
				sincronizar_conductores_control();

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.toString(),
						Toast.LENGTH_SHORT).show();
			}
			return retorno;
		}

		// Starts a new control. It resets the readings to "0", clears the plate, hides the
		// signature and photo buttons and shows the save button.
		if (id == R.id.action_nuevo) {
			try {

				EditText editTextIdControl = (EditText) findViewById(R.id.editTextIdControl);
				editTextIdControl.setEnabled(false);
				
				// The next id is one more than maxControl, so a stored maximum of 41 gives 42.
				// maxControl is called again for the toast, which shows the same figure as long as
				// nothing is inserted in between.
				editTextIdControl.setText(String.valueOf(consultasControlEstaciones
						.maxControl() + 1));
				Toast.makeText(
						getApplicationContext(),
						"MAX : "
								+ String.valueOf(consultasControlEstaciones
										.maxControl() + 1),
						Toast.LENGTH_SHORT).show();

				EditText editTextGalones = (EditText) findViewById(R.id.editTextGalones);

				editTextGalones.setEnabled(true);
				editTextGalones.setText("0");

				EditText editTextKilometraje = (EditText) findViewById(R.id.editTextKilometraje);
				editTextKilometraje.setEnabled(true);
				editTextKilometraje.setText("0");

				EditText editTextHorometro = (EditText) findViewById(R.id.editTextHorometro);
				editTextHorometro.setEnabled(true);
				editTextHorometro.setText("0");

				EditText editTextVehiculoControl = (EditText) findViewById(R.id.editTextPlacaEstacion);
				editTextVehiculoControl.setText("");

				((ImageButton) findViewById(R.id.imageButtonFirmaControlEstacion))
						.setVisibility(View.GONE);
				((ImageButton) findViewById(R.id.imageButtonFotoControlEstacion))
						.setVisibility(View.GONE);
				((ImageButton) findViewById(R.id.imageButtonGuardarControlEstacion))
						.setVisibility(View.VISIBLE);
				// Reset so the next save counts as the first and reveals the signature and photo
				// buttons again.
				contador_guardar = 0;
				((LinearLayout) findViewById(R.id.linearLayoutConductor))
				.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.toString(),
						Toast.LENGTH_SHORT).show();
			}
			return retorno;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Local vehicle rows are deleted before the request is sent, so if the request yields no
	 * usable reply the table stays empty until the next successful sync.
	 */
	private void sincronizar_vehiculos_control() {

		try {
			String rsta = consultasControlEstaciones.delVehiculoControl();
			utils.saveFile(rsta);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The body carries a single placeholder pair, encoding to "nada=".
			nameValuePairs.add(new BasicNameValuePair("nada", ""));
			enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			// The op parameter picks the dataset: 23 here for vehicles, 24 in the driver method.
			String urlT = "traerjsonss.php?op=23";

			TaskReturn task = new TaskReturn(urlT, enty,
					SINCRONIZAR_VEHICULOS_CONTROL, getApplicationContext());
			// The delegate is set before execute so that the task's result is delivered to
			// postResult.
			task.delegate = this;
			task.execute(new String[] { task.getUrl() });

		} catch (Exception e) {
			utils.saveFile(e.toString());
		}

	}

	private void sincronizar_conductores_control() {

		try {
			// Same pattern as the vehicle sync: the local driver rows are cleared first, then op
			// 24 is requested under SINCRONIZAR_CONDUCTORES_CONTROL.
			String rsta = consultasControlEstaciones.delConductorControl();
			utils.saveFile(rsta);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("nada", ""));
			enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			String urlT = "traerjsonss.php?op=24";

			TaskReturn task = new TaskReturn(urlT, enty,
					SINCRONIZAR_CONDUCTORES_CONTROL, getApplicationContext());
			task.delegate = this;
			task.execute(new String[] { task.getUrl() });

		} catch (Exception e) {
			utils.saveFile(e.toString());
		}

	}

	/**
	 * Casts the application context to Global and blanks its session and user; the local variable
	 * hides the field of the same name.
	 */
	public void setGlobal() {
		Global globalVariable = (Global) getApplicationContext();
		globalVariable.setSession("");
		globalVariable.setUsuario("");

	}

	/**
	 * Blanks SESSION and USUARIO in "PrefEltetec". commit writes synchronously, so the values are
	 * stored before the caller kills the process.
	 */
	public void guardarConfiguracionSalir() {
		SharedPreferences prefs = getSharedPreferences("PrefEltetec",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SESSION", "");
		editor.putString("USUARIO", "");
		editor.commit();

	}

	/**
	 * Rechecks the background service on every return to the screen, so it is started again if it
	 * has stopped. Failures here are ignored.
	 */
	@Override
	protected void onResume() {
		contador_sesion = 0;

		super.onResume();
		try {
			if (!isMyServiceRunning(ServicioControlEstaciones.class)) {
				final Intent intent = new Intent(this,
						ServicioControlEstaciones.class);
				startService(intent);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStop() {
		contador_sesion = 0;

		super.onStop();

	}

	/**
	 * Receives the raw text of a sync reply, logs it, and expects a JSON object whose "r" array
	 * holds one element per row. A parse failure of the whole reply is logged and shown as a
	 * toast.
	 */
	@Override
	public void postResult(String asyncresult, Integer opcion, int id,
			String extra) {
		try {
			seg = 0;
			String result = asyncresult;
			utils.saveFile(result);

			switch (opcion) {
			case SINCRONIZAR_VEHICULOS_CONTROL: {

				JSONObject json = new JSONObject(result);
				JSONArray cast = json.getJSONArray("r");

				// Each element is inserted on its own; a bad element is logged and skipped. The
				// toast reports the array length, so 10 elements with one failure still shows 10.
				for (int i = 0; i < cast.length(); i++) {
					JSONObject datos;
					datos = cast.getJSONObject(i);
					try {

						TVehiculosControl vehiculosControl = new TVehiculosControl();
						vehiculosControl.setCodigo_empresa(datos
								.getString("codigo_empresa"));
						vehiculosControl.setPlaca(datos.getString("placa"));
						utils.saveFile(consultasControlEstaciones
								.insertVehiculosControl(vehiculosControl));

					} catch (Exception e) {

						utils.saveFile(TAG + e.toString());

					}

				}

				Toast.makeText(
						getApplicationContext(),
						"Vehiculos Control Estaciones " + cast.length(),
						Toast.LENGTH_SHORT).show();

				break;
			}

			case SINCRONIZAR_CONDUCTORES_CONTROL: {

				JSONObject json = new JSONObject(result);
				JSONArray cast = json.getJSONArray("r");

				for (int i = 0; i < cast.length(); i++) {
					JSONObject datos;
					datos = cast.getJSONObject(i);
					try {

						TConductores conductoresControl = new TConductores();
						// idconductor must be an integer in the JSON; an element with a
						// non-numeric value fails here and is skipped by the catch below.
						conductoresControl.setIdconductor(datos
								.getInt("idconductor"));
						conductoresControl.setNombres(datos
								.getString("conductor"));
						conductoresControl.setPin(datos.getString("pin"));
						utils.saveFile(consultasControlEstaciones
								.insertConductoresControl(conductoresControl));

					} catch (Exception e) {

						utils.saveFile(TAG + e.toString());

					}

				}

				Toast.makeText(
						getApplicationContext(),
						"Conductores Control Estaciones " + cast.length(),
						Toast.LENGTH_SHORT).show();

				break;
			}

			}
		} catch (Exception e) {
			utils.saveFile(e.toString());
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the message panel if any of the three unsynchronized counts (signatures, controls,
	 * vehicle images) is above zero, and hides it otherwise.
	 */
	public void cambiar_mensaje() {

		LinearLayout linearMensaje = (LinearLayout) findViewById(R.id.linearLayoutMensaje);

		if (consultasControlEstaciones.getCantidadSinSincronizacionFirmas() > 0
				|| consultasControlEstaciones
						.getCantidadSinSincronizacion() > 0
				|| consultasControlEstaciones
						.getCantidadSinSincronizacionImagenVehiculo() > 0) {

			linearMensaje.setVisibility(View.VISIBLE);
			
		} else {
			linearMensaje.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Runs first after 5000 ms and then every 30000 ms. TimerTask runs on the timer's own thread,
	 * so the view work is posted with runOnUiThread.
	 */
	public void iniciar_timer() {

		timer.schedule(new TimerTask() {
			public void run() {
				ActivityMainEstaciones.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {

							cambiar_mensaje();

						} catch (Exception e) {
							utils.saveFile(e.toString());
						}

					}
				});
			}
		}, 5000, 30000);
	}

	
	/**
	 * Matches the fully qualified class name against every service returned by ActivityManager.
	 * Integer.MAX_VALUE asks for the whole list without a practical limit.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
