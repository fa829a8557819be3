package eltetec.estaciones;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

/**
 * Lists the local vehicles, filtered by plate or company code as the user types, and returns the
 * chosen plate as the result's data string.
 */
public class ListaVehiculosControlEstaciones extends Activity {
	protected ConsultasControlEstaciones consultasControlEstaciones;
	/** The data string each row returns, in list order. */
	protected ArrayList<String> valores = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_opciones);
		consultasControlEstaciones = new ConsultasControlEstaciones(this);
		((EditText) findViewById(R.id.editTextBuscar)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				cargar(s.toString());
			}
		});
		((ListView) findViewById(R.id.listViewOpciones)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.setData(Uri.parse(valores.get(position)));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cargar("");
	}

	private void cargar(String filtro) {
		((ListView) findViewById(R.id.listViewOpciones)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, buscar(filtro)));
	}

	/** The rows matching the filter, as shown; valores gets the plate of each. */
	protected ArrayList<String> buscar(String filtro) {
		ArrayList<String> items = new ArrayList<String>();
		valores = new ArrayList<String>();
		for (TVehiculosControl vehiculo : consultasControlEstaciones.getListaVehiculos(filtro)) {
			items.add(vehiculo.getPlaca() + "  " + vehiculo.getCodigo_empresa());
			valores.add(vehiculo.getPlaca());
		}
		return items;
	}
}
