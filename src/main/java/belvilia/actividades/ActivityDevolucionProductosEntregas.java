/*
 * Records product returns for one delivery remission. onCreate reads the remission id and novedad
 * from the launching intent and wires two buttons. One opens ActivityListadoProductosEntegas for a
 * result, and onActivityResult puts the chosen product code into the product field. The other
 * builds a TDevolucion_entregas from the quantity, product and unit type, stores it through
 * ConsultasEntregas, and rewrites the summary box with every return stored for the remission.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TDevolucion_entregas;

public class ActivityDevolucionProductosEntregas extends Activity {

	private ArrayList<String> listaStrings;
	private ListView lvString;
	private ArrayAdapter<String> adapter;
	private ConsultasEntregas consultasEntregas;
	private String remision;
	private UrlEncodedFormEntity enty;
	/**
	 * Request code sent both as the "opcion" extra and to startActivityForResult; onActivityResult
	 * only acts on results carrying it.
	 */
	private static final int ACTION_PRODUCTOS = 21;
	
	private String session ="";
	private String usuario ="";
	private String imei ="";
	private String urlAdd="";
	private String urlBase="";
	private String novedad;

	private static HttpClient httpclient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_devolucion_productos_entregas);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
		
		// Without extras both fields stay null and the title keeps its default; a later
		// Integer.parseInt(remision) then throws, and the add button's catch shows the error as a
		// toast.
		Bundle parametros = this.getIntent().getExtras();
		if (parametros != null) {
			remision = parametros.getString("iddetremision");
			novedad=parametros.getString("novedad");
			setTitle("DEVOLUCION REMISION " + remision);
		}
		try {
			// If construction throws, the field stays null and the add handler's calls on it throw
			// inside its try.
			consultasEntregas = new ConsultasEntregas(this);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}

		ImageButton botonListadoProductos = (ImageButton) findViewById(R.id.imageButtonProductos);
		botonListadoProductos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(
							ActivityDevolucionProductosEntregas.this,
							ActivityListadoProductosEntegas.class);
					i.putExtra("opcion", ACTION_PRODUCTOS);

					startActivityForResult(i, ACTION_PRODUCTOS);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			
			
			}
		});

		final Button botonAgregar = (Button) findViewById(R.id.buttonAgregar);
		botonAgregar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					EditText textCantidad = (EditText) findViewById(R.id.editTextCantidad);
					EditText textProducto = (EditText) findViewById(R.id.editTextProducto);
					// Only emptiness is checked here; non-numeric text still reaches
					// Integer.parseInt below and is reported by the catch.
					if (textCantidad.getText().length() == 0
							|| textProducto.getText().length() == 0) {
						Toast.makeText(getApplicationContext(),
								"Ingresar todos los valores", Toast.LENGTH_SHORT)
								.show();
					} else {
						RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
						// With no radio checked, getCheckedRadioButtonId returns -1, findViewById
						// gives null, and rb.getText throws into the catch.
						RadioButton rb = (RadioButton) findViewById(rg
								.getCheckedRadioButtonId());
						String textoTipo = rb.getText().toString();
						Toast.makeText(getApplicationContext(), "Radio " + textoTipo,
								Toast.LENGTH_SHORT).show();
						// Maps the checked label to the stored type code: "Unidad" gives 1, "Caja"
						// gives 2, and any other label leaves 0.
						int tipo = 0;
						if (textoTipo.equals("Unidad")) {
							tipo = 1;
						}
						if (textoTipo.equals("Caja")) {
							tipo = 2;
						}

						TDevolucion_entregas devolucion = new TDevolucion_entregas();
						devolucion.setCantidad(Integer.parseInt(textCantidad
								.getText().toString()));
						devolucion.setIdproducto(Integer.parseInt(textProducto
								.getText().toString()));
						devolucion.setIddetremision(Integer.parseInt(remision));
						// The novedad text received in the intent is turned into its id by
						// ConsultasEntregas.
						devolucion.setIdnovedad(consultasEntregas.getIdNovedad(novedad));
						devolucion.setIdtipo(tipo);
						String respuesta =consultasEntregas.insertDevolucion(devolucion);
						Toast.makeText(getApplicationContext(), respuesta, Toast.LENGTH_SHORT).show();
						// The summary is cleared and rebuilt from storage after each insert, so it
						// lists every return for this remission, not only the new one.
						EditText textTodasDevolucion=(EditText) findViewById(R.id.editTextTodasDevoluciones);
						textTodasDevolucion.setText("");
					    ArrayList<TDevolucion_entregas> listaDevoluciones = new ArrayList<TDevolucion_entregas>();
					    TDevolucion_entregas item;
					    listaDevoluciones = consultasEntregas.getListDevoluciones(remision);
	        			for (int i=0; i < listaDevoluciones.size(); i++){
	        				item = new TDevolucion_entregas();
	        				item = listaDevoluciones.get(i);
	        				// Each row reads quantity, type label, product id; for example
	        				// cantidad 3, tipo 2, producto 45 gives "3 Caja 45". A type other than
	        				// 1 or 2 writes no label.
	        				textTodasDevolucion.append(Integer.toString(item.getCantidad())+" ");
	        				switch (item.getIdtipo()){
	        				case 1:
	        					textTodasDevolucion.append("Unidad ");	
	        					break;
	        				case 2:
	        					textTodasDevolucion.append("Caja ");
	        					break;
	        				}
	        				textTodasDevolucion.append(Integer.toString(item.getIdproducto())+"\r\n");
	        				
	        			}
						// The inputs are cleared only after the insert and the listing have run
						// without throwing.
						textProducto.setText("");
						textCantidad.setText("");
					}
				} catch (Exception e) {
					Toast.makeText(ActivityDevolucionProductosEntregas.this.getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
				}
				

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_PRODUCTOS:

			// The picker returns the product code as the result's data URI; getDataString gives it
			// back as text, for example "45".
			if (resultCode == Activity.RESULT_OK) {
				EditText textProducto = (EditText) findViewById(R.id.editTextProducto);
				textProducto.setText(data.getDataString());
			}

			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_productos_entregas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
