/*
 * Takes images shared from other apps and stores them against a trip, either as inspection images
 * for a typed or picked container number or as a "Seguimiento al paso" novelty on a trip chosen
 * from the local radar list. onCreate reads the share intent into imageUri or imageUris and sets
 * tipoImg, then wires the buttons. The search and report-type pickers return their choices through
 * onActivityResult into the text fields. The sync button asks the server for radar rows; the reply
 * arrives in postResult and is stored through consultas, and the follow-up button lists those rows
 * in a dialog. Both the send path and the dialog path read tipoImg to decide which images to
 * store.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TImagenes;
import eltetec.tablas.TRadar;

import elnorex.TaskReturn;

public class ActivityCompartir extends Activity implements
		TaskReturn.IApiAccessResponse {

	/**
	 * Form body for the radar request, built in sincronizar_datos_radar and handed to TaskReturn.
	 */
	private UrlEncodedFormEntity enty; // Post
	private Utils utils;
	private ConsultasAsignacion consultas;
	List<String> listaViajes = new ArrayList<String>();
	/**
	 * Builder of the most recent list dialog made by popup_list_view; replaced on every call.
	 */
	AlertDialog.Builder builderSingle;
	private Button buttonSeguimientoAlPaso;
	/** 0 one shared image, 1 a list of them; -1 until a share brings images. */
	Integer tipoImg = -1;
	/**
	 * Single shared image, meaningful only when tipoImg is 0.
	 */
	Uri imageUri;
	/**
	 * Shared image list, read only when tipoImg is 1.
	 */
	ArrayList<Uri> imageUris;
	/**
	 * Id of the novelty created from the dialog, parsed from what insertDetNovedadAsignacion
	 * returns; -1 until a row is picked.
	 */
	Integer ultimanovedad = -1;
	/**
	 * Radar row matching the last dialog selection, replaced on each tap.
	 */
	TRadar ultimoradar = new TRadar();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_compartir);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#fff1582A")));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_launcher);
		consultas = new ConsultasAsignacion(this);
		utils = new Utils(getApplicationContext());
		ImageButton botonTipoReporte = (ImageButton) findViewById(R.id.imageButtonTipoReporte);

		try {

			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			// Only ACTION_SEND and ACTION_SEND_MULTIPLE with a non-null type set any image; every
			// other launch leaves tipoImg at -1, so neither the send button nor the dialog stores
			// images.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					// Handle text being sent
					handleSendText(intent);
				} else if (type.startsWith("image/")) {
					// Handle single image being sent
					handleSendImage(intent);
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
					&& type != null) {
				if (type.startsWith("image/")) {
					// Handle multiple images being sent
					handleSendMultipleImages(intent);
				}
			}
		} catch (Exception e) {

		}
		buttonSeguimientoAlPaso = (Button) findViewById(R.id.buttonSeguimientoAlPaso);
		buttonSeguimientoAlPaso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				cargar_radar();

				

			}
		});
		Button botonBuscar = (Button) findViewById(R.id.buttonBuscar);
		botonBuscar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent main = new Intent(ActivityCompartir.this,
						ActivityListado.class);
				// Request code 50 makes onActivityResult write the picked value into
				// editTextContenedor.
				startActivityForResult(main, 50);

			}
		});

		ImageButton botonSyncRadar = (ImageButton) findViewById(R.id.imageButtonSincroSeg);
		botonSyncRadar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sincronizar_datos_radar();

			}
		});

		Button botonEnviarImagenes = (Button) findViewById(R.id.buttonEnviarImagenes);
		botonEnviarImagenes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditText textContenedor = (EditText) findViewById(R.id.editTextContenedor);
				// The container number is resolved to a trip id; an empty string means no trip,
				// which the else branch reports with a toast.
				String idviaje = consultas.getIdViajeAsignacion(textContenedor
						.getText().toString());
				if (idviaje.length() > 0) {
					TextView textTipo = (TextView) findViewById(R.id.editTextTipoReporte);
					// At tipoImg -1 neither branch runs, so nothing is stored and the activity
					// stays open.
					if (tipoImg == 0) {

						String path = getRealPathFromURI(imageUri);
						String tipo_imagen = textTipo.getText().toString();
						try {
							// A null location means no known fix; the coordinates are then stored
							// as 0.0, 0.0 and a toast asks for GPS.
							Location location = utils.getLastKnownLocation();
							TImagenes imagenesInspeccion = new TImagenes();
							imagenesInspeccion.setContenedor(textContenedor.getText().toString());
							if (tipo_imagen.length() > 0) {
								imagenesInspeccion.setImagen(path);
							} else {
								imagenesInspeccion.setImagen(tipo_imagen);
							}
							imagenesInspeccion.setIdviaje(idviaje);
							imagenesInspeccion.setTipo(textTipo.getText()
									.toString());
							imagenesInspeccion.setDettipo(tipo_imagen);

							if (location == null) {

								imagenesInspeccion.setLatitud(0.0);
								imagenesInspeccion.setLongitud(0.0);
								Toast.makeText(getApplicationContext(),
										"Encienda su gps", Toast.LENGTH_SHORT)
										.show();
							} else {
								imagenesInspeccion.setLatitud(location
										.getLatitude());
								imagenesInspeccion.setLongitud(location
										.getLongitude());
							}

							utils.saveFile(consultas.insertImagen(
									imagenesInspeccion, 0));
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									e.toString(), Toast.LENGTH_SHORT).show();
						}
						// Sits after the catch, so the activity closes even when storing the image
						// threw.
						finish();

					} else if (tipoImg == 1) {
						// Each URI becomes its own TImagenes row with the same container, trip and
						// type, and a location read again for every image.
						for (Integer i = 0; i < imageUris.size(); i++) {
							final Uri imag = imageUris.get(i);
							String path = getRealPathFromURI(imag);
							String tipo_imagen = textTipo.getText().toString();

							Location location = utils.getLastKnownLocation();
							TImagenes imagenesInspeccion = new TImagenes();

							imagenesInspeccion.setContenedor(textContenedor.getText().toString());
							if (tipo_imagen.length() > 0) {
								imagenesInspeccion.setImagen(path);
							} else {
								imagenesInspeccion.setImagen(tipo_imagen);
							}
							imagenesInspeccion.setIdviaje(idviaje);
							imagenesInspeccion.setTipo(textTipo.getText()
									.toString());
							imagenesInspeccion.setDettipo(tipo_imagen);

							if (location == null) {

								imagenesInspeccion.setLatitud(0.0);
								imagenesInspeccion.setLongitud(0.0);
								Toast.makeText(getApplicationContext(),
										"Encienda su gps", Toast.LENGTH_SHORT)
										.show();
							} else {
								imagenesInspeccion.setLatitud(location
										.getLatitude());
								imagenesInspeccion.setLongitud(location
										.getLongitude());
							}

							utils.saveFile(consultas.insertImagen(
									imagenesInspeccion, 0));

						}
						finish();

					}
				} else {
					Toast.makeText(getApplicationContext(),
							"No se encontró el viaje", Toast.LENGTH_SHORT)
							.show();

				}

			}
		});

		botonTipoReporte.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityCompartir.this,
						ActivityOpciones.class);
				i.putExtra("opcion", 6);
				// Request code 6 makes onActivityResult put the chosen report type into
				// editTextTipoReporte.
				startActivityForResult(i, 6);

			}
		});

	}

	/**
	 * Empties the local radar table before posting radar=0 to the op=33 endpoint. TaskReturn is
	 * created with option 100 and this activity as delegate, so the reply is parsed by postResult
	 * case 100, which refills the table. Until then the table stays empty.
	 */
	private void sincronizar_datos_radar() {

		try {

			consultas.delRadar();
			TaskReturn task;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("radar", "0"));
			enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			String urlT = "traerjsonss.php?op=33";
			task = new TaskReturn(urlT, enty, 100, getApplicationContext());
			task.delegate = this;
			task.execute(new String[] { task.getUrl() });
		} catch (final Exception e) {
			// Failures while building the request are only written through utils.saveFile.
			utils.saveFile(e.toString());
		}

	}

	/**
	 * Copies the stored radar rows into an array and shows them in the dialog with option "0",
	 * whose tap handler links the shared images to the chosen trip.
	 */
	private void cargar_radar() {
		try {
			ArrayList<String> listaStrings = new ArrayList<String>();
			listaStrings = consultas.getRadar();

			String[] children = new String[listaStrings.size()];
			for (int i = 0; i < listaStrings.size(); i++) {
				children[i] = listaStrings.get(i);
			}

			popup_list_view(children, "Seguimiento", this, "0");

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the strings as a single-choice dialog. opcion decides what a tap does; only "0" is
	 * handled, so for any other value a tap just closes the dialog.
	 */
	public void popup_list_view(String[] children, String titulo,
			Context context, final String opcion) {
		builderSingle = new AlertDialog.Builder(context);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(titulo);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.addAll(children);

		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Adaptamos el listener para ser llamado cuando se seleccione un
		// elemento de la lista.

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String strName = arrayAdapter.getItem(which);
						switch (opcion) {
						case "0":

							try {
								// Spaces are stripped from the tapped text before the lookup, e.g.
								// "AB 12" is searched as "AB12".
								ultimoradar = consultas
										.getIdViajeRadar(strName.replace(" ",
												""));
								// Creates the novelty row for the trip. Its return is parsed as an
								// integer id; a non-numeric value throws NumberFormatException,
								// which the catch below logs without closing the activity.
								String val = consultas
										.insertDetNovedadAsignacion(
												"SEGUIMIENTO AL PASO", String
														.valueOf(ultimoradar
																.getIdviaje()),
												"Seguimiento al paso");
								ultimanovedad = Integer.valueOf(val);
								if (tipoImg == 0) {
									String path = getRealPathFromURI(imageUri);

									Location location = utils
											.getLastKnownLocation();
									TImagenes imagenesNovedad = new TImagenes();
									imagenesNovedad.setImagen(path);

									imagenesNovedad.setIdviaje(String
											.valueOf(ultimoradar.getIdviaje()));
									imagenesNovedad
											.setDettipo("Seguimiento al paso");
									imagenesNovedad.setContenedor(ultimoradar
											.getContenedor());
									// idsincro is whatever maxDetNovedadAsignacion returns right
									// after the insert above.
									imagenesNovedad
											.setIdsincro(Integer.valueOf(consultas
													.maxDetNovedadAsignacion()));
									imagenesNovedad
											.setTipo("Seguimiento al paso");

									if (location == null) {

										imagenesNovedad.setLatitud(0.0);
										imagenesNovedad.setLongitud(0.0);
										Toast.makeText(getApplicationContext(),
												"Encienda su gps",
												Toast.LENGTH_SHORT).show();

									} else {
										imagenesNovedad.setLatitud(location
												.getLatitude());
										imagenesNovedad.setLongitud(location
												.getLongitude());

									}

									consultas.insertImagen(imagenesNovedad, 0);

								} else if (tipoImg == 1) {
									// The location is read once and shared by every image in the
									// list.
									Location location = utils
											.getLastKnownLocation();
									for (Integer i = 0; i < imageUris.size(); i++) {
										final Uri imag = imageUris.get(i);
										String path = getRealPathFromURI(imag);

										TImagenes imagenesNovedad = new TImagenes();
										imagenesNovedad.setImagen(path);
										imagenesNovedad
												.setIdviaje(String
														.valueOf(ultimoradar
																.getIdviaje()));
										imagenesNovedad
												.setDettipo("Seguimiento al paso");
										imagenesNovedad
												.setContenedor(ultimoradar
														.getContenedor());
										imagenesNovedad
												.setIdsincro(Integer.valueOf(consultas
														.maxDetNovedadAsignacion()));
										imagenesNovedad
												.setTipo("Seguimiento al paso");
										if (location == null) {

											imagenesNovedad.setLatitud(0.0);
											imagenesNovedad.setLongitud(0.0);
											Toast.makeText(
													getApplicationContext(),
													"Encienda su gps",
													Toast.LENGTH_SHORT).show();

										} else {
											imagenesNovedad.setLatitud(location
													.getLatitude());
											imagenesNovedad
													.setLongitud(location
															.getLongitude());

										}
										consultas.insertImagen(imagenesNovedad,
												0);

									}
								}
								// Runs even when tipoImg is -1, so a novelty can be recorded and
								// updated with no images attached.
								consultas.updateDetNovedadAsignacion(
										String.valueOf(ultimanovedad),
										"Seguimiento al paso");

								finish();
							} catch (Exception e) {
								utils.saveFile(e.toString());
							}

							break;

						}

					}
				});
		builderSingle.show();
	}

	/**
	 * Resolves a shared URI to a file path through the MediaStore DATA column of the first row. A
	 * null cursor means no provider answered, so the URI's own path is returned.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) { // No content provider behind the URI: use its
								// path directly
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	void handleSendText(Intent intent) {
		intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	void handleSendImage(Intent intent) {
		try {
			imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			// Set only after the extra is read, so a failed read leaves tipoImg at -1.
			tipoImg = 0;

		} catch (Exception e) {

		}

	}

	void handleSendMultipleImages(Intent intent) {
		imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		// A missing list leaves tipoImg at -1.
		if (imageUris != null) {
			tipoImg = 1;
		}
	}

	/**
	 * Both cases copy the picker's data string into a text field; a result other than RESULT_OK
	 * leaves the field unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 6:

			if (resultCode == RESULT_OK) {

				EditText textTipoReporte = (EditText) findViewById(R.id.editTextTipoReporte);
				textTipoReporte.setText(data.getDataString());
			}
			break;
		case 50:

			if (resultCode == RESULT_OK) {
				EditText contenedor = (EditText) findViewById(R.id.editTextContenedor);

				contenedor.setText(data.getDataString());

			}
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_compartir, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action-bar up arrow simply closes the activity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback from TaskReturn; opcion is the option given at construction, and only 100 is
	 * handled. The reply is cleaned with removeUTFCharacters and written through saveFile before
	 * parsing.
	 */
	@Override
	public void postResult(String asyncresult, Integer opcion,
			int registrosinsertados, String extra) {
		String result = asyncresult;
		try {

			result = utils.removeUTFCharacters(result);
			utils.saveFile(result);
			switch (opcion) {

			case 100:
				// Expects an object whose array "r" holds elements with contenedor, idviaje and
				// placavehiculo; the other fields are left blank and the coordinates zero. A
				// missing key throws JSONException into the catch, keeping the rows already
				// inserted.
				JSONObject reader = new JSONObject(result);
				JSONArray cast = reader.getJSONArray("r");
				for (int i = 0; i < cast.length(); i++) {
					JSONObject datos = cast.getJSONObject(i);

					TRadar tradar = new TRadar();
					tradar.setContenedor(datos.getString("contenedor"));
					tradar.setIdviaje(datos.getInt("idviaje"));
					tradar.setPlacavehiculo(datos
							.getString("placavehiculo"));
					tradar.setFecha("");
					tradar.setColor("");
					tradar.setMarca("");
					tradar.setLongitud(Double.valueOf("0"));
					tradar.setLatitud(Double.valueOf("0"));

					consultas.insertVerificandoRadar(tradar);

				}

				// Counts the array elements, e.g. "Sincronizacion Radar 5" for five, whatever
				// insertVerificandoRadar did with them.
				Toast.makeText(
						getApplicationContext(),
						"Sincronizacion Radar "
								+ String.valueOf(cast.length()),
						Toast.LENGTH_SHORT).show();

				break;

			}
		} catch (Exception e) {
			utils.saveFile(e.toString());
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
