/*
 * Drives one contenedor at a time through the Asignación, Inspecciones and Recibo modules, and
 * shows only the block that fits idrecurso. Choosing a contenedor through ActivityListado loads
 * its stored TAsignacion. The picker buttons (ActivityOpciones) and text fields then edit it
 * before buttonGuardar saves it, and photos, novedades and inspections all refer to that
 * contenedor. Each child screen reports back through onActivityResult, keyed by request code. An
 * inspection is a chain of ActivityFotos and ActivityFirma calls, run by siguienteArchivo, that
 * ends in a stored TInspecciones, while Sincronizar fetches ten catalogs and postResult counts
 * their replies down.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.ActivityFotos;
import com.eltetec.instalacion.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TAsignacion;
import eltetec.tablas.TClientes;
import eltetec.tablas.TColorCabina;
import eltetec.tablas.TFirmas;
import eltetec.tablas.TImagenes;
import eltetec.tablas.TInspecciones;
import eltetec.tablas.TMarcaVehiculo;
import eltetec.tablas.TRutas;
import eltetec.tablas.TSinRecuperar;
import eltetec.tablas.TTipoEstadoCita;
import eltetec.tablas.TTipoFormularios;
import eltetec.tablas.TTipoInspeccion;
import eltetec.tablas.TTipoNovedades_asignacion;
import eltetec.tablas.TTransporte;

import elnorex.TaskReturn;

/**
 * Main screen of the Asignación (1001), Inspecciones (1003) and Recibo (1007) modules, chosen by
 * the extra idrecurso (absent when ActivityLoginAsignacion starts it: 1001). It shows the status
 * that EltetecService broadcasts, downloads the catalogs, and holds the chosen contenedor that the
 * module's screens work on.
 */
public class ActivityMainAsignacion extends Activity implements TaskReturn.IApiAccessResponse {
	/**
	 * These request codes are kept apart from the picker codes 4 to 17 in OPCIONES, because
	 * onActivityResult tells every child screen apart by request code alone.
	 */
	private static final int ACTION_LISTADO = 100;
	private static final int ACTION_FOTO = 101;
	private static final int ACTION_FOTO_INSPECCION = 102;
	private static final int ACTION_FIRMA_INSPECCION = 103;
	/** Picker buttons and the ActivityOpciones opcion each one opens (also its request code). */
	private static final int[] SELECTORES = {R.id.buttonColorCabina, R.id.buttonColorContenedor, R.id.buttonTipoReporte,
			R.id.buttonTamContenedor, R.id.buttonTransporte, R.id.buttonMarcaVehiculo, R.id.buttonCliente, R.id.buttonRuta};
	/**
	 * This array runs parallel to SELECTORES, index for index. For example, buttonCliente is at
	 * index 6, so it opens opcion 16, and case 16 in onActivityResult sets the cliente.
	 */
	private static final int[] OPCIONES = {4, 5, 6, 7, 8, 9, 16, 17};
	/**
	 * Index i belongs to server op 40 + i, so op 43 is clientes. The array length sets how many
	 * ops sincronizar requests, and the names appear only in the log and error texts.
	 */
	private static final String[] CATALOGOS = {"transporte", "colorcabina", "marcavehiculo", "clientes", "rutas",
			"novedades", "tipoformulario", "tipoinspeccion", "tipoestadocita", "sinrecuperar"};
	/**
	 * The order must match the campos array built in onActivityResult for ACTION_LISTADO, which
	 * fills these fields by position.
	 */
	private static final int[] CAMPOS = {R.id.editTextPlaca, R.id.editTextConductor, R.id.editTextCelular, R.id.editTextUnidad,
			R.id.editTextTrailer, R.id.editTextSellosMecanicos, R.id.editTextSelloUnidad, R.id.editTextObservacion};

	/**
	 * Used when the starting intent carries no idrecurso.
	 */
	private String idrecurso = "1001";
	private String titulo;
	private ConsultasAsignacion consultas;
	private Utils utils;
	private TextView textEstado;
	private String contenedor;
	/**
	 * Starts empty, is replaced by the stored record when a contenedor is chosen, and is edited in
	 * place by the pickers until buttonGuardar saves it.
	 */
	private TAsignacion asignacion = new TAsignacion();
	private String cliente;
	private String ruta;
	/**
	 * Counts the catalog replies still outstanding; postResult reports the end of the sync when it
	 * reaches 0.
	 */
	private int sincronizando;
	private String tipoInspeccion;
	private String fechaInicial;
	/**
	 * Inspection state: archivosInspeccion maps each photo or signature name to its file path.
	 * Each queue's head is the item whose screen is currently open.
	 */
	private JSONObject archivosInspeccion;
	private ArrayList<String> fotosPendientes = new ArrayList<String>();
	private ArrayList<String> firmasPendientes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_asignacion);
		if (getIntent().getStringExtra("idrecurso") != null) {
			idrecurso = getIntent().getStringExtra("idrecurso");
		}
		// For example, 1007 gives Recibo; any value other than 1003 or 1007, including 1001, gives
		// Asignación.
		titulo = idrecurso.equals("1003") ? "Inspecciones" : idrecurso.equals("1007") ? "Recibo" : "Asignación";
		setTitle(titulo);
		consultas = new ConsultasAsignacion(this);
		utils = new Utils(getApplicationContext());
		textEstado = (TextView) findViewById(R.id.textViewEstadoAsignacion);
		textEstado.setText(titulo);
		// Each block is shown only for its own code, so an idrecurso outside 1001, 1003 and 1007
		// hides all three.
		findViewById(R.id.linearLayoutAsignacion).setVisibility(idrecurso.equals("1001") ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonInspeccion).setVisibility(idrecurso.equals("1003") ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonRecibo).setVisibility(idrecurso.equals("1007") ? View.VISIBLE : View.GONE);

		findViewById(R.id.buttonContenedor).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ActivityListado returns the chosen contenedor as its data string, which the
				// ACTION_LISTADO case stores.
				startActivityForResult(new Intent(ActivityMainAsignacion.this, ActivityListado.class), ACTION_LISTADO);
			}
		});

		// Finds the clicked button's index and sends OPCIONES at that index both as the opcion
		// extra and as the request code. The current cliente name goes along too, and it is null
		// until one has been chosen or loaded.
		View.OnClickListener selector = new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < SELECTORES.length; i++) {
					if (SELECTORES[i] == v.getId()) {
						Intent intent = new Intent(ActivityMainAsignacion.this, ActivityOpciones.class);
						intent.putExtra("opcion", OPCIONES[i]);
						intent.putExtra("cliente", cliente);
						startActivityForResult(intent, OPCIONES[i]);
					}
				}
			}
		};
		for (int id : SELECTORES) {
			findViewById(id).setOnClickListener(selector);
		}

		// Copies the text fields into asignacion while keeping the picker values already set on
		// it. The record is stamped with the current time and estado 1, and the reply of
		// insertVerificando is logged and shown.
		findViewById(R.id.buttonGuardar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sinContenedor()) {
					return;
				}
				asignacion.setContenedor(contenedor);
				asignacion.setPlaca(texto(R.id.editTextPlaca));
				asignacion.setConductor(texto(R.id.editTextConductor));
				asignacion.setCelular(texto(R.id.editTextCelular));
				asignacion.setUnidad(texto(R.id.editTextUnidad));
				asignacion.setTrailer(texto(R.id.editTextTrailer));
				asignacion.setSellosmecanicos(texto(R.id.editTextSellosMecanicos));
				asignacion.setSellounidad(texto(R.id.editTextSelloUnidad));
				asignacion.setObservacion(texto(R.id.editTextObservacion));
				asignacion.setFecha_instalacion(ahora());
				asignacion.setEstado(1);
				String respuesta = consultas.insertVerificando(asignacion, 0);
				utils.saveFile("ASIGNACION " + contenedor + " " + respuesta);
				Toast.makeText(getApplicationContext(), "Asignación guardada " + respuesta, Toast.LENGTH_SHORT).show();
			}
		});

		// The photo comes back under ACTION_FOTO and is queued by guardarImagen with the current
		// tiporeporte as its dettipo.
		findViewById(R.id.buttonFotos).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sinContenedor()) {
					return;
				}
				Intent intent = new Intent(ActivityMainAsignacion.this, ActivityFotos.class);
				intent.putExtra("nombre_imagen", contenedor);
				intent.putExtra("tipo_imagen", "CONTENEDOR");
				startActivityForResult(intent, ACTION_FOTO);
			}
		});

		findViewById(R.id.buttonImagenes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sinContenedor()) {
					return;
				}
				Intent intent = new Intent(ActivityMainAsignacion.this, ActivityImagen.class);
				intent.putExtra("contenedor", contenedor);
				startActivity(intent);
			}
		});

		// The novedades screen gets the idviaje and tiporeporte of whichever asignacion is
		// currently loaded.
		findViewById(R.id.buttonNovedades).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sinContenedor()) {
					return;
				}
				Intent intent = new Intent(ActivityMainAsignacion.this, ActivityNovedadesAsignacion.class);
				intent.putExtra("opcion", 102);
				intent.putExtra("idviaje", asignacion.getIdviaje());
				intent.putExtra("contenedor", contenedor);
				intent.putExtra("tiporeporte", asignacion.getTiporeporte());
				startActivity(intent);
			}
		});

		// Citas and formularios do not depend on a chosen contenedor, so these two buttons skip
		// the sinContenedor check.
		findViewById(R.id.buttonCitas).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityMainAsignacion.this, ActivityCitas.class));
			}
		});

		findViewById(R.id.buttonFormularios).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityMainAsignacion.this, ActivityFormulario.class));
			}
		});

		// Offers the inspection types from the local catalog. Choosing one starts the photo and
		// signature chain, and cancel leaves everything unchanged.
		findViewById(R.id.buttonInspeccion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sinContenedor()) {
					return;
				}
				final ArrayList<String> tipos = consultas.getTiposInspecciones();
				new AlertDialog.Builder(ActivityMainAsignacion.this).setIcon(R.drawable.ic_launcher)
						.setTitle("Tipo de inspección")
						.setItems(tipos.toArray(new String[tipos.size()]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								iniciarInspeccion(tipos.get(which));
							}
						}).setNegativeButton("cancel", null).show();
			}
		});

		// A unit can be received either by tapping a listed unidad, each shown over its
		// localizacion, or by typing one and pressing Recibir. The typed text is trimmed, and
		// recibir ignores an empty result.
		findViewById(R.id.buttonRecibo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ArrayList<TSinRecuperar> unidades = consultas.getListaSinRecuperar();
				String[] items = new String[unidades.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = unidades.get(i).getUnidad() + "\r\n" + unidades.get(i).getLocalizacion();
				}
				final EditText editUnidad = new EditText(ActivityMainAsignacion.this);
				editUnidad.setHint("Unidad");
				new AlertDialog.Builder(ActivityMainAsignacion.this).setIcon(R.drawable.ic_launcher)
						.setTitle("Unidades por recibir").setView(editUnidad)
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								recibir(unidades.get(which).getUnidad());
							}
						})
						.setPositiveButton("Recibir", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								recibir(editUnidad.getText().toString().trim());
							}
						}).setNegativeButton("cancel", null).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_main_asignacion, menu);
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
			// Clears the saved session, then finish removes this screen, so back does not return
			// to it after ActivityEltetec opens.
			utils.setGlobal();
			SharedPreferences.Editor editor = getSharedPreferences("PrefEltetec", Activity.MODE_PRIVATE).edit();
			editor.putString("SESSION", "");
			editor.putString("USUARIO", "");
			editor.commit();
			startActivity(new Intent(this, ActivityEltetec.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Downloads the catalogs with traerjsonss ops 40 to 49, one per entry of CATALOGOS. */
	private void sincronizar() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("nada", ""));
			UrlEncodedFormEntity enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			// The counter is set before any task starts, so it reaches 0 only after all ten
			// replies, ops 40 to 49, have come back.
			sincronizando = CATALOGOS.length;
			textEstado.setText(titulo + "\nSincronizando...");
			for (int op = 40; op < 40 + CATALOGOS.length; op++) {
				TaskReturn task = new TaskReturn("traerjsonss.php?op=" + op, enty, op, getApplicationContext());
				task.delegate = this;
				task.execute(task.getUrl());
			}
		} catch (UnsupportedEncodingException e) {
			utils.saveFile(e.toString());
		}
	}

	@Override
	public void postResult(String asyncresult, Integer opcion, int id, String extra) {
		// The counter drops before parsing, so a failed reply still counts toward completion; the
		// finished message appears even when some catalogs failed.
		sincronizando--;
		try {
			// Parsing happens before the delete switch, so a reply that is not valid JSON with an
			// array r throws first and leaves that catalog's old rows in place.
			JSONArray cast = new JSONObject(utils.removeUTFCharacters(asyncresult)).getJSONArray("r");
			// Each reply clears only its own table, just before refilling it.
			switch (opcion) {
				case 40: consultas.delTransportes(); break;
				case 41: consultas.delColores(); break;
				case 42: consultas.delMarcasVehiculos(); break;
				case 43: consultas.delClientes(); break;
				case 44: consultas.delRutas(); break;
				case 45: consultas.delTipoNovedadesAsignacion(); break;
				case 46: consultas.delTipoFormularios(); break;
				case 47: consultas.delTipoInspecciones(); break;
				case 48: consultas.delTipoEstadosCita(); break;
				case 49: consultas.delSinRecuperar(); break;
			}
			// If a row throws partway through, the rows before it stay inserted, the rest are
			// skipped, and the catch names the catalog in its toast.
			for (int i = 0; i < cast.length(); i++) {
				JSONObject datos = cast.getJSONObject(i);
				switch (opcion) {
					case 40:
						consultas.insertTransporte(new TTransporte(datos.getInt("idtransporte"), datos.getString("transporte")));
						break;
					case 41:
						consultas.insertColorCabina(new TColorCabina(datos.getInt("idcolorcabina"), datos.getString("colorcabina")));
						break;
					case 42:
						consultas.insertMarcaVehiculo(new TMarcaVehiculo(datos.getInt("idmarcavehiculo"), datos.getString("marcavehiculo")));
						break;
					case 43:
						consultas.insertCliente(new TClientes(datos.getInt("idcliente"), datos.getString("cliente")));
						break;
					case 44:
						consultas.insertRutas(new TRutas(datos.getInt("idruta"), datos.getInt("idcliente"), datos.getString("ruta")));
						break;
					case 45:
						TTipoNovedades_asignacion novedad = new TTipoNovedades_asignacion();
						novedad.setIdnovedad(datos.getInt("idnovedad"));
						novedad.setSubtipo(datos.getInt("subtipo"));
						novedad.setNovedad(datos.getString("novedad"));
						consultas.insertNovedadAsignacion(novedad);
						break;
					case 46:
						TTipoFormularios formulario = new TTipoFormularios();
						formulario.setIdformulario(datos.getInt("idformulario"));
						formulario.setNombre_formulario(datos.getString("nombreformulario"));
						formulario.setFormulario(datos.getString("formulario"));
						consultas.insertTipoFormularios(formulario);
						break;
					case 47:
						TTipoInspeccion inspeccion = new TTipoInspeccion();
						inspeccion.setId(datos.getInt("idtipoinspeccion"));
						inspeccion.setInspeccion(datos.getString("inspeccion"));
						inspeccion.setFotos(datos.getString("fotos"));
						inspeccion.setFirmas(datos.getString("firmas"));
						consultas.insertTipoInspeccion(inspeccion);
						break;
					case 48:
						consultas.insertTipoEstadoCita(new TTipoEstadoCita(datos.getInt("idtipoestado"), datos.getString("estadocita")));
						break;
					case 49:
						TSinRecuperar sinRecuperar = new TSinRecuperar();
						sinRecuperar.setUnidad(datos.getString("unidad"));
						sinRecuperar.setFecha(datos.getString("fecha"));
						sinRecuperar.setOtros(datos.getString("otros"));
						sinRecuperar.setLocalizacion(datos.getString("localizacion"));
						sinRecuperar.setLatitud(datos.getDouble("latitud"));
						sinRecuperar.setLongitud(datos.getDouble("longitud"));
						consultas.insertSinRecuperar(sinRecuperar);
						break;
				}
			}
			// For example, op 43 with 25 rows logs SINCRONIZADO clientes 25.
			utils.saveFile("SINCRONIZADO " + CATALOGOS[opcion - 40] + " " + cast.length());
		} catch (Exception e) {
			utils.saveFile(e.toString());
			Toast.makeText(getApplicationContext(), "Error " + CATALOGOS[opcion - 40] + " " + e.toString(), Toast.LENGTH_SHORT).show();
		}
		if (sincronizando == 0) {
			textEstado.setText(titulo + "\nSincronización terminada");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Inspection results are handled first and whatever the resultCode is: the queue head is
		// always removed, so a canceled shot is skipped rather than retaken. For example, with
		// fotos frente,lateral, cancelling frente moves on to lateral, and frente is left out of
		// the JSON.
		if (requestCode == ACTION_FOTO_INSPECCION || requestCode == ACTION_FIRMA_INSPECCION) {
			String nombre = requestCode == ACTION_FOTO_INSPECCION ? fotosPendientes.remove(0) : firmasPendientes.remove(0);
			if (resultCode == RESULT_OK) {
				try {
					// Records name to path, for example frente to the path of that photo, and this
					// map becomes the inspection's json.
					archivosInspeccion.put(nombre, data.getDataString());
					if (requestCode == ACTION_FOTO_INSPECCION) {
						guardarImagen(data.getDataString(), "INSPECCION", nombre);
					} else {
						TFirmas firmas = new TFirmas();
						firmas.setPath_firma(data.getDataString());
						utils.saveFile("FIRMA " + consultas.insertFirmas(firmas));
					}
				} catch (Exception e) {
					utils.saveFile(e.toString());
				}
			}
			siguienteArchivo();
			return;
		}
		// Apart from inspections, a result that is not OK leaves the form and asignacion
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		String valor = data.getDataString();
		switch (requestCode) {
			// Loads the stored record and turns its cliente and ruta ids back into names for the
			// picker labels, then fills the text fields in CAMPOS order.
			case ACTION_LISTADO:
				contenedor = valor;
				asignacion = consultas.getDatosAsignacion(contenedor);
				cliente = consultas.getCliente(asignacion.getCliente());
				ruta = consultas.getRuta(asignacion.getIdruta());
				((Button) findViewById(R.id.buttonContenedor)).setText("Contenedor: " + contenedor);
				String[] campos = {asignacion.getPlaca(), asignacion.getConductor(), asignacion.getCelular(), asignacion.getUnidad(),
						asignacion.getTrailer(), asignacion.getSellosmecanicos(), asignacion.getSellounidad(), asignacion.getObservacion()};
				for (int i = 0; i < CAMPOS.length; i++) {
					((EditText) findViewById(CAMPOS[i])).setText(campos[i]);
				}
				break;
			case ACTION_FOTO:
				// The dettipo is whatever tiporeporte the current asignacion holds, and it can be
				// null if none has been chosen.
				guardarImagen(valor, "CONTENEDOR", asignacion.getTiporeporte());
				break;
			case 4: asignacion.setColor_cabina(valor); break;
			case 5: asignacion.setColor_contenedor(valor); break;
			case 6: asignacion.setTiporeporte(valor); break;
			case 7: asignacion.setTamcontenedor(valor); break;
			case 8: asignacion.setTransporte(valor); break;
			case 9: asignacion.setMarcavehiculo(valor); break;
			// The name is kept for labels and for the ruta lookup, and the id is what goes into
			// the record.
			case 16:
				cliente = valor;
				asignacion.setCliente(consultas.getIdCliente(valor));
				break;
			case 17:
				ruta = valor;
				// The ruta id is looked up by cliente and ruta names together, so it depends on
				// the cliente chosen or loaded earlier.
				asignacion.setIdruta(consultas.getIdRutas(cliente, ruta));
				break;
		}
		// After any non-inspection OK result, every picker button is relabeled from the current
		// values. An unset value shows the label alone, for example Ruta, while a set one shows
		// Ruta: Norte.
		String[] elegidos = {asignacion.getColor_cabina(), asignacion.getColor_contenedor(), asignacion.getTiporeporte(),
				asignacion.getTamcontenedor(), asignacion.getTransporte(), asignacion.getMarcavehiculo(), cliente, ruta};
		String[] nombres = {"Color cabina", "Color contenedor", "Tipo reporte", "Tamaño contenedor", "Transporte", "Marca vehículo", "Cliente", "Ruta"};
		for (int i = 0; i < SELECTORES.length; i++) {
			((Button) findViewById(SELECTORES[i])).setText(nombres[i] + (elegidos[i] == null ? "" : ": " + elegidos[i]));
		}
	}

	/** Starts an inspection of the chosen contenedor: the photos, then the signatures its type names. */
	private void iniciarInspeccion(String tipo) {
		// Resets the inspection state, records the start time, and builds both queues from the
		// comma lists of the chosen type before taking the first item.
		tipoInspeccion = tipo;
		fechaInicial = ahora();
		archivosInspeccion = new JSONObject();
		fotosPendientes = nombres(consultas.getFotosTipoInspecciones(tipo));
		firmasPendientes = nombres(consultas.getFirmasTipoInspecciones(tipo));
		siguienteArchivo();
	}

	/**
	 * Opens one screen at a time, photos before signatures. Each result removes its queue head in
	 * onActivityResult and calls back here, so the chain runs until both queues are empty and then
	 * saves. A type with no photos or signatures is saved at once with json {}.
	 */
	private void siguienteArchivo() {
		if (fotosPendientes.size() > 0) {
			Intent intent = new Intent(this, ActivityFotos.class);
			// For example, contenedor C1 and photo frente give C1_frente, to which ActivityFotos
			// adds its timestamp; the photo name alone goes as tipo_imagen.
			intent.putExtra("nombre_imagen", contenedor + "_" + fotosPendientes.get(0));
			intent.putExtra("tipo_imagen", fotosPendientes.get(0));
			startActivityForResult(intent, ACTION_FOTO_INSPECCION);
		} else if (firmasPendientes.size() > 0) {
			Intent intent = new Intent(this, ActivityFirma.class);
			// The signature is named like the photos, for example C1_cliente, and the name goes in
			// the extra iddetremision.
			intent.putExtra("iddetremision", contenedor + "_" + firmasPendientes.get(0));
			startActivityForResult(intent, ACTION_FIRMA_INSPECCION);
		} else {
			TInspecciones inspeccion = new TInspecciones();
			inspeccion.setContenedor(contenedor);
			// An idviaje that is not numeric is logged and left unset on the record, and the
			// inspection is still saved.
			try {
				inspeccion.setIdviaje(Integer.valueOf(asignacion.getIdviaje()));
			} catch (Exception e) {
				utils.saveFile(e.toString());
			}
			inspeccion.setEstado(1);
			inspeccion.setTipoinspeccion(tipoInspeccion);
			inspeccion.setFecha_inicial(fechaInicial);
			inspeccion.setFecha_final(ahora());
			inspeccion.setJson(archivosInspeccion.toString());
			String respuesta = consultas.insertInspeccionVerificando(inspeccion, 0);
			utils.saveFile("INSPECCION " + contenedor + " " + respuesta);
			Toast.makeText(getApplicationContext(), "Inspección guardada " + respuesta, Toast.LENGTH_SHORT).show();
		}
	}

	/** Queues a photo of the chosen contenedor for upload by EltetecService. */
	private void guardarImagen(String path, String tipo, String dettipo) {
		TImagenes imagenes = new TImagenes();
		imagenes.setImagen(path);
		imagenes.setContenedor(contenedor);
		imagenes.setIdviaje(asignacion.getIdviaje());
		imagenes.setTipo(tipo);
		imagenes.setDettipo(dettipo);
		// Without a last known location the user is asked to turn on GPS, and the image is still
		// queued, only without coordinates.
		Location location = utils.getLastKnownLocation();
		if (location == null) {
			Toast.makeText(getApplicationContext(), "Encienda su gps", Toast.LENGTH_SHORT).show();
		} else {
			imagenes.setLatitud(location.getLatitude());
			imagenes.setLongitud(location.getLongitude());
		}
		utils.saveFile("IMAGEN " + path + " " + consultas.insertImagen(imagenes, 0));
	}

	private void recibir(String unidad) {
		// An empty unidad, such as Recibir pressed on a blank field, records nothing.
		if (unidad.length() > 0) {
			utils.saveFile("RECUPERADO " + unidad + " " + consultas.insertRecuperados(unidad));
			Toast.makeText(getApplicationContext(), "Unidad recibida " + unidad, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true and warns the user until ACTION_LISTADO has set a contenedor.
	 */
	private boolean sinContenedor() {
		if (contenedor == null) {
			Toast.makeText(getApplicationContext(), "Seleccione un contenedor", Toast.LENGTH_SHORT).show();
		}
		return contenedor == null;
	}

	private String texto(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Timestamp format used for fecha_instalacion and for the inspection's start and end times.
	 */
	private static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The comma-separated names of a tipoinspeccion's fotos or firmas. */
	private static ArrayList<String> nombres(String lista) {
		ArrayList<String> nombres = new ArrayList<String>();
		// A null or empty list gives no names; spaces are trimmed and blank entries dropped, so "
		// frente, ,lateral " gives frente and lateral.
		for (String nombre : (lista == null ? "" : lista).split(",")) {
			if (nombre.trim().length() > 0) {
				nombres.add(nombre.trim());
			}
		}
		return nombres;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver listens for the local action my-integer only while the screen is in front;
		// broadcasts sent while it is paused are not shown.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("my-integer"));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	/** Status broadcasts of EltetecService: estado, error and the idinspeccion the server gave. */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String estado = intent.getStringExtra("estado");
			String error = intent.getStringExtra("error");
			String idinspeccion = intent.getStringExtra("idinspeccion");
			// The checks run in order and each one overwrites the text, so when one broadcast
			// carries several extras, idinspeccion wins over error, and error wins over estado.
			if (estado != null) {
				textEstado.setText(titulo + "\nEstado: " + estado);
			}
			if (error != null) {
				textEstado.setText(titulo + "\nError: " + error);
			}
			if (idinspeccion != null) {
				textEstado.setText(titulo + "\nInspección enviada: " + idinspeccion);
			}
		}
	};
}
