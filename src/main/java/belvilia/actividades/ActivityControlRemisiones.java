/*
 * Shows and edits one delivery detail record, whose id arrives in the "iddetremision" extra and is
 * loaded through ConsultasEntregas together with its product lines. Buttons save the edited value
 * and notes, hand delivered and novelty actions to CustomOnClickEntregas, open the returns screen,
 * or show a certification menu. Each menu entry starts another activity (signature, barcode
 * scanner, code entry, photos) with its own request code. onActivityResult routes each returned
 * result by that code into the matching ConsultasEntregas update or insert. Errors are appended
 * with a timestamp to a trace file through saveFile.
 */
package belvilia.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.eltetec.ActivityFirma;
import com.example.android.eltetec.Global;
import com.eltetec.instalacion.ActivityFotos;
import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import belvilia.CustomOnClickEntregas;
import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TCodigosQR;
import belvilia.tablas_entregas.TDetRemision_entregas;
import belvilia.tablas_entregas.TImagenesNovedad;
import belvilia.tablas_entregas.TSubDet_entregas;

public class ActivityControlRemisiones extends Activity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which field of the record the returned data updates.
	 */
	private static final int ACTION_FIRMA = 61;
	private static final int ACTION_SCAN_QR = 62;
	private static final int ACTION_CODIGO = 63;
	private static final int ACTION_FOTO = 64;
	private static final int ACTION_OTRAS_FOTOS = 65;
	private static final int ACTION_SCAN_QR2 = 66;

	// Variables globales
	private String session = "";
	/**
	 * Filled from the Global application object by getGlobal and joined into urlAdd.
	 */
	private String usuario = "";
	private String imei = "";
	private String urlAdd = "";
	private String urlBase = "";
	/**
	 * Static, so it is shared by every instance of this activity and replaced with a new client on
	 * each onCreate.
	 */
	private static HttpClient httpclient;
	private UrlEncodedFormEntity enty;
	/**
	 * Kept as the string taken from the intent extra; each handler parses it again with
	 * Integer.valueOf.
	 */
	public String iddetremision;
	/**
	 * Set from the loaded record's idremision in onCreate; the refresh menu action does not update
	 * it.
	 */
	public String remision;

	/**
	 * Handled in onActivityResult, where both the novelty and the detail id come from the returned
	 * intent.
	 */
	private static final int ACTION_NOVEDADES = 20;
	private ConsultasEntregas consultasEntregas;

	private android.app.AlertDialog.Builder builderSingle;

	private ListView lvString;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> listaStrings;

	/**
	 * Second ConsultasEntregas instance, used only to insert extra photos; every other query goes
	 * through consultasEntregas.
	 */
	private ConsultasEntregas consulta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_control_remisiones);

		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#fff1582A")));

		consulta = new ConsultasEntregas(this);
		Bundle parametros = this.getIntent().getExtras();
		if (parametros != null) {

			iddetremision = parametros.getString("iddetremision");
			setTitle("REMISION " + iddetremision);
		}

		// Must run before urlAdd is built, because it fills imei, session and usuario; for example
		// imei "123", session "s" and usuario "u" give "&imei=123&session=s&usuario=u".
		getGlobal();
		urlAdd = "&imei=" + imei + "&session=" + session + "&usuario="
				+ usuario;
		httpclient = new DefaultHttpClient();

		try {
			consultasEntregas = new ConsultasEntregas(this);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}

		// If loading fails at any point, the error goes to the trace file and the views not yet
		// filled keep their layout contents.
		try {
			TDetRemision_entregas detremision = new TDetRemision_entregas();
			detremision = consultasEntregas.getDetRemisiones(
					Integer.valueOf(iddetremision), 0);

			TextView cliente = (TextView) findViewById(R.id.textViewCliente);
			TextView pedido = (TextView) findViewById(R.id.textViewPedido);
			TextView dirCliente = (TextView) findViewById(R.id.textViewDireccion);
			TextView idcliente = (TextView) findViewById(R.id.textViewIdCliente);
			TextView estado = (TextView) findViewById(R.id.textViewEstado);
			ImageView view = (ImageView) findViewById(R.id.imageViewEstado);
			EditText textValor = (EditText) findViewById(R.id.editTextValor);
			EditText textObservaciones = (EditText) findViewById(R.id.editTextoObservaciones);

			cliente.setText(detremision.getNombrecliente());
			dirCliente.setText(detremision.getDircliente());
			idcliente.setText(Integer.toString(detremision.getIdcliente()));
			// Shows the state followed by the detail id, for example state 2 and id 15 give "2
			// 15".
			estado.setText(Integer.toString(detremision.getEstado()) + " "
					+ Integer.toString(detremision.getIddetremision()));
			textObservaciones.setText(detremision.getObservaciones());
			pedido.setText("Pedido " + detremision.getPedido().toString());
			textValor.setText(Integer.toString(detremision.getValor()));
			remision = Integer.toString(detremision.getIdremision());

			ArrayList<TSubDet_entregas> subdetremision = new ArrayList<TSubDet_entregas>();
			subdetremision = consultasEntregas.getSubDetRemisiones(
					Integer.valueOf(iddetremision), 0);
			TSubDet_entregas item;
			String productos = "";
			// Builds one line per product as quantity, a space and the name, for example 3 and
			// "SILLA" give "3 SILLA\r\n"; an empty list leaves the field empty.
			for (int i = 0; i < subdetremision.size(); i++) {
				item = new TSubDet_entregas();
				item = subdetremision.get(i);
				productos = productos
						+ String.valueOf(item.getCantidad()) + " "
						+ item.getProducto() + "\r\n";

			}
			EditText listaproductos = (EditText) findViewById(R.id.editTextDetalle);
			listaproductos.setText(productos);

		} catch (Exception e) {
			saveFile("ERROR Control remisiones "+e.toString());
		}

		Button botonEntregado = (Button) findViewById(R.id.buttonEntregado);

		// Both buttons receive botonEntregado as the button argument and differ only in the last
		// argument, 1 for delivered and 2 for novelty.
		botonEntregado.setOnClickListener(new CustomOnClickEntregas(this,
				Integer.valueOf(iddetremision), botonEntregado, "0", 1));

		Button botonNovedad = (Button) findViewById(R.id.buttonNovedad);

		botonNovedad.setOnClickListener(new CustomOnClickEntregas(this,
				Integer.valueOf(iddetremision), botonEntregado, "0", 2));

		ImageButton botonValor = (ImageButton) findViewById(R.id.imageButtonValorRecaudado);

		botonValor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					EditText textValor = (EditText) findViewById(R.id.editTextValor);
					EditText textObservaciones = (EditText) findViewById(R.id.editTextoObservaciones);
					// Saves the current text of the value and notes fields; the confirmation toast
					// appears only if the update does not throw.
					consultasEntregas.updateValorDetRemision(
							Integer.valueOf(iddetremision),
							textValor.getText().toString(),
							textObservaciones.getText().toString());
					Toast.makeText(getApplicationContext(),
							"ACTUALIZADO ", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		
		Button bcertificacion = (Button) findViewById(R.id.buttonCertificacion);

		bcertificacion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These labels must match the strName.equals checks in popup_list_view exactly, or
				// picking an entry launches nothing.
				String[] children = { "Firma", "QR", "Captura QR/Codigo Barras",
						"Codigo", "Foto Entrega", "Otras Fotos" };

				// Option 0 is the only case popup_list_view acts on.
				popup_list_view(children, "Certificacion Entrega",
						ActivityControlRemisiones.this, 0);

			}
		});

		Button botonDevolucion = (Button) findViewById(R.id.buttonDevolucion);

		botonDevolucion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started with ACTION_CODIGO, so an OK result from the returns screen goes through
				// the same branch as a typed code and its data string is stored as the code.
				Intent intent = new Intent(ActivityControlRemisiones.this,
						ActivityDevolucionProductosEntregas.class);
				intent.putExtra("iddetremision", Integer.toString(Integer
						.valueOf(iddetremision).intValue()));
				startActivityForResult(intent, ACTION_CODIGO);

			}
		});

	}
	
	/**
	 * Appends one line made of a timestamp, a space and the text to TraceFile.txt in the app's
	 * external files directory, creating the file when it is missing. IOExceptions are swallowed,
	 * so logging never interrupts the caller.
	 */
	private void saveFile(String texto){
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			
			
			File traceFile=new File(getExternalFilesDir(null),"TraceFile.txt");
			if(!traceFile.exists())
				traceFile.createNewFile();
			
			
			// The true flag opens the file in append mode, so earlier trace lines are kept.
			BufferedWriter bufW=new BufferedWriter(new FileWriter(traceFile,true));
			bufW.write(currentDateandTime+" "+texto+"\r\n");
			bufW.close();
			
			// Asks the media scanner to index the updated file.
			MediaScannerConnection.scanFile(this,new String[]{traceFile.toString()},null,null);
			
		}catch(IOException e){
			
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_control_remisiones,
				menu);

		// Returning true makes the inflated menu visible.
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_refrescar_detremision) {

			TDetRemision_entregas detremision = new TDetRemision_entregas();
			// This query sits outside the try, so an exception here is not written to the trace
			// file.
			detremision = consultasEntregas.getDetRemisiones(
					Integer.valueOf(iddetremision), 0);

			try {

				TextView cliente = (TextView) findViewById(R.id.textViewCliente);
				TextView pedido = (TextView) findViewById(R.id.textViewPedido);
				TextView dirCliente = (TextView) findViewById(R.id.textViewDireccion);
				TextView idcliente = (TextView) findViewById(R.id.textViewIdCliente);
				TextView estado = (TextView) findViewById(R.id.textViewEstado);
				ImageView view = (ImageView) findViewById(R.id.imageViewEstado);
				EditText textValor = (EditText) findViewById(R.id.editTextValor);
				EditText textObservaciones = (EditText) findViewById(R.id.editTextoObservaciones);

				cliente.setText(detremision.getNombrecliente());
				dirCliente.setText(detremision.getDircliente());
				idcliente.setText(Integer.toString(detremision.getIdcliente()));
				estado.setText(Integer.toString(detremision.getEstado()) + " "
						+ Integer.toString(detremision.getIddetremision()));
				textObservaciones.setText(detremision.getObservaciones());
				pedido.setText("Pedido " + detremision.getPedido().toString());
				textValor.setText(Integer.toString(detremision.getValor()));

			} catch (Exception e) {
				saveFile(e.toString());
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void getGlobal() {
		// The cast requires the application object to be a Global; any other Application class
		// throws ClassCastException here.
		Global globalVariable = (Global) getApplicationContext();
		session = globalVariable.getSession();
		usuario = globalVariable.getUsuario();
		imei = globalVariable.getImei();
		urlBase = globalVariable.getUrlBase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are acted on; cancelled or failed results fall through each case
		// without changes.
		switch (requestCode) {

		case ACTION_FIRMA:
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						"PATH" + data.getDataString(), Toast.LENGTH_SHORT)
						.show();
				// The returned data string is stored as the signature path of this detail record.
				consultasEntregas.updatePathFirmaDetRemision(
						Integer.valueOf(iddetremision), data.getDataString());

			}
			break;
		case ACTION_SCAN_QR:
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						data.getStringExtra("SCAN_RESULT"), Toast.LENGTH_SHORT)
						.show();
				// The scanner returns its text in the SCAN_RESULT extra, and updateQRDetRemision
				// stores it on the detail record itself.
				consultasEntregas.updateQRDetRemision(
						Integer.valueOf(iddetremision),
						data.getStringExtra("SCAN_RESULT"));

			}
			break;
		case ACTION_CODIGO:
			if (resultCode == RESULT_OK) {

				Toast.makeText(getApplicationContext(),
						"CODIGO :" + data.getDataString(), Toast.LENGTH_SHORT)
						.show();
				consultasEntregas.updateCodigoDetRemision(
						Integer.valueOf(iddetremision), data.getDataString());

			}
			break;
		case ACTION_FOTO:
			if (resultCode == RESULT_OK) {

				Toast.makeText(getApplicationContext(),
						"DOCUMENTO :" + data.getDataString(), Toast.LENGTH_SHORT)
						.show();
				// The photo's data string is stored as the document path of the record.
				consultasEntregas.updatePathDocumentoDetRemision(
						Integer.valueOf(iddetremision), data.getDataString());

			}
			break;
		case ACTION_OTRAS_FOTOS:
			if (resultCode == RESULT_OK) {
				try{
				// Other photos are saved as image rows tied to this detail id with idnovedad set
				// to -1, through the second query instance.
				TImagenesNovedad imagen=new TImagenesNovedad();
				imagen.setImagen(data.getDataString());
				imagen.setIdnovedad(-1);
				imagen.setIddetremision(Integer.valueOf(iddetremision));
				consulta.insertImagenNovedad(imagen);
				
			}catch(Exception e){
				saveFile(e.toString());
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			}
			break;
		case ACTION_SCAN_QR2:
			if (resultCode == RESULT_OK) {
				try {
					// This scan is built into a TCodigosQR row and passed to insertQRRemision
					// rather than written onto the detail record; the string it returns is shown
					// next to the scanned text.
					TCodigosQR item = new TCodigosQR();
					item.setIddetremision(Integer.valueOf(iddetremision));
					item.setQr(data.getStringExtra("SCAN_RESULT"));

					String rsta = consultasEntregas.insertQRRemision(item);

					Toast.makeText(getApplicationContext(),
							rsta + " "+ data.getStringExtra("SCAN_RESULT"),
							Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					saveFile("ERROR QR2" + e.toString() );
				}

			}
			break;

		case ACTION_NOVEDADES:
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, data.getDataString(), Toast.LENGTH_SHORT)
						.show();
				Toast.makeText(this, data.getStringExtra("iddetremision"),
						Toast.LENGTH_SHORT).show();

				String novedad = data.getDataString();
				// This local variable hides the field, so the id used here is the one sent back by
				// the returned intent.
				String iddetremision = data.getStringExtra("iddetremision");
				// The string returned by the insert is written to the trace file.
				saveFile(consultasEntregas.insertDetNovedadRemision(novedad, iddetremision));
			}
		}
	}

	/**
	 * Builds a single-choice dialog from children and, when an entry is tapped, passes its label
	 * to the switch on opcion to start the matching activity. Any other opcion than 0 does
	 * nothing.
	 */
	public void popup_list_view(final String[] children, String titulo,
			final Context context, final Integer opcion) {
		builderSingle = new android.app.AlertDialog.Builder(context);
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

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						// The adapter position id maps back to the label, so the matching is done
						// on the text, not the index.
						String strName = arrayAdapter.getItem(id);
						switch (opcion) {
						case 0:
							// /PRIMER OPCION
							try {

								if (strName.equals("Firma")) {
									try {
										Intent intent = new Intent(
												ActivityControlRemisiones.this,
												ActivityFirma.class);
										// Parsing and printing the id normalizes it, for example
										// "007" becomes "7".
										intent.putExtra(
												"iddetremision",
												Integer.toString(Integer
														.valueOf(iddetremision)
														.intValue()));

										startActivityForResult(intent,
												ACTION_FIRMA);

									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												e.toString(),
												Toast.LENGTH_SHORT).show();
									}

								}

								if (strName.equals("QR")) {
									Intent intent = new Intent(
											"com.google.zxing.client.android.SCAN");
									// Setting the package means only that scanner app can handle
									// the intent; if it is missing, the exception ends in the
									// empty catch below.
									intent.setPackage("com.google.zxing.client.android");
									// Lets the scanner accept 1D barcodes, QR codes, product codes
									// and Data Matrix codes.
									intent.putExtra("SCAN_MODE",
											"ONE_D_MODE,QR_CODE_MODE,PRODUCT_MODE,DATA_MATRIX_MODE");
									startActivityForResult(intent,
											ACTION_SCAN_QR);

								}
								
								// Same scan as "QR" but with ACTION_SCAN_QR2, so its result is
								// inserted as a separate code row instead of updating the record.
								if (strName.equals("Captura QR/Codigo Barras")) {
									Intent intent = new Intent(
											"com.google.zxing.client.android.SCAN");
									intent.setPackage("com.google.zxing.client.android");
									intent.putExtra("SCAN_MODE",
											"ONE_D_MODE,QR_CODE_MODE,PRODUCT_MODE,DATA_MATRIX_MODE");
									startActivityForResult(intent,
											ACTION_SCAN_QR2);

								}
								if (strName.equals("Codigo")) {
									Intent intent = new Intent(
											ActivityControlRemisiones.this,
											ActivityCodigo.class);
									intent.putExtra(
											"iddetremision",
											Integer.toString(Integer
													.valueOf(iddetremision)
													.intValue()));

									startActivityForResult(intent,
											ACTION_CODIGO);

								}
								if (strName.equals("Foto Entrega")) {

									Intent intent = new Intent(
											ActivityControlRemisiones.this,
											ActivityFotos.class);
									

									// Both photo entries pass the same image name, for example id
									// 15 gives "REM_15"; only the request code decides how the
									// result is stored.
									intent.putExtra("nombre_imagen",
											"REM_"+Integer.toString(Integer.valueOf(iddetremision).intValue()));

									startActivityForResult(intent, ACTION_FOTO);

								}
								if (strName.equals("Otras Fotos")) {

									Intent intent = new Intent(
											ActivityControlRemisiones.this,
											ActivityFotos.class);
									
									intent.putExtra("nombre_imagen",
											"REM_"+Integer.toString(Integer.valueOf(iddetremision).intValue()));

									// With ACTION_OTRAS_FOTOS the result adds an image row instead
									// of replacing the document path.
									startActivityForResult(intent, ACTION_OTRAS_FOTOS);

								}

							} catch (Exception e) {

							}

							break;

						}

					}
				});
		builderSingle.show();

	}

}
