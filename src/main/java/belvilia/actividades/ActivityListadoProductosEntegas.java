/*
 * Lets the user pick a product and returns its code to the activity that started it for a result.
 * onCreate loads every product through ConsultasEntregas into a CustomListAdapterProducto. The
 * search button reloads the list with the typed text. Tapping a row sets that row's code as the
 * result data and finishes.
 */
package belvilia.actividades;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.util.ArrayList;

import belvilia.customlist_entregas.CustomListAdapterProducto;
import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TProducto_entregas;

public class ActivityListadoProductosEntegas extends Activity {

	private static final int ACTION_PRODUCTOS = 21;
	private ConsultasEntregas consultasEntregas;
	private ListView lvString;
	private int opcion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_listado_productos_entregas);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
		
		try{
			consultasEntregas = new ConsultasEntregas(this);	
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		     				
		
		
		Button botonBuscar = (Button) findViewById(R.id.buttonBuscarProductos);
		lvString = (ListView) findViewById(R.id.listViewProductos);
		
		ArrayList<TProducto_entregas> listaProductos=new ArrayList<TProducto_entregas>();
		// An empty filter loads the full product list; the toast reports how many rows came back.
		listaProductos=consultasEntregas.getListProductos("");
		Toast.makeText(getApplicationContext(),"Cantidad items "+Integer.toString(listaProductos.size()),
				Toast.LENGTH_SHORT).show();
	    
		
	    CustomListAdapterProducto mAdapter=new CustomListAdapterProducto(this, listaProductos);
	   	         
	    lvString = (ListView) findViewById(R.id.listViewProductos);
	    lvString.setAdapter(mAdapter); 

		
		
		
		// Each press replaces the adapter with the rows matching the current search text, so only
		// the latest search is shown.
		botonBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					EditText textBuscar = (EditText) findViewById(R.id.editTextBuscarProducto);
					ArrayList<TProducto_entregas> listaProductos=new ArrayList<TProducto_entregas>();
					listaProductos=consultasEntregas.getListProductos(textBuscar.getText().toString());
					Toast.makeText(getApplicationContext(),"Cantidad items "+Integer.toString(listaProductos.size()),
							Toast.LENGTH_SHORT).show();
				    CustomListAdapterProducto mAdapter=new CustomListAdapterProducto(ActivityListadoProductosEntegas.this, listaProductos);
				    lvString = (ListView) findViewById(R.id.listViewProductos);
				    lvString.setAdapter(mAdapter); 
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
					
				}
			}
		});
		
		lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// The code is read from the tapped row's textViewCodigo view, so the result
					// depends on CustomListAdapterProducto filling that view.
					TextView textView=(TextView) view.findViewById(R.id.textViewCodigo);
					String idproducto = textView.getText().toString();

					Intent data = new Intent();
					// The code travels as the data URI; "45" parses to a URI whose string form is
					// "45", which the caller reads back with getDataString.
					data.setData(Uri.parse(idproducto));
					setResult(RESULT_OK, data);

					// finish returns to the caller with RESULT_OK; leaving with back returns
					// RESULT_CANCELED, which the caller's RESULT_OK check ignores.
					finish();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
					
				}
		     }                 
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_listado_productos_entregas, menu);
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
