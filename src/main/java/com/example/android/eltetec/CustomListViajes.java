/*
 * Shows each TAsignacion as a list_row_asignacion row whose refresh button carries that row's
 * contenedor. A tap posts the contenedor as a form field through TaskReturn, with this adapter as
 * the delegate. postResult then parses the JSON reply, calls delAsignacionContenedor for that
 * contenedor and calls insertVerificando for each returned record. The list stored here is the
 * same object handed to ArrayAdapter, so the positions given to getView index the list the base
 * class counts.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TAsignacion;

import elnorex.TaskReturn;

public class CustomListViajes extends ArrayAdapter<TAsignacion> implements TaskReturn.IApiAccessResponse {
	private final Activity context;
	private ArrayList<TAsignacion> listaasignacion = new ArrayList<TAsignacion>();	 
	private Utils utils;
	/**
	 * Static, so each new adapter replaces the instance that every other adapter and every
	 * postResult call then uses.
	 */
	public static  ConsultasAsignacion consultasAsignacion;
	/**
	 * Scratch field that getView overwrites for each row it binds, so it holds the last row drawn,
	 * not the row a user taps.
	 */
	private TAsignacion asignacion =new TAsignacion();
	private UrlEncodedFormEntity enty;
	
	public CustomListViajes(Activity context,ArrayList<TAsignacion> listaasignacion) {
		super(context, R.layout.list_row_asignacion, listaasignacion );
		this.context = context;
		this.listaasignacion = listaasignacion;
		consultasAsignacion= new ConsultasAsignacion(context);
		utils = new Utils(context);
	}
	public View getView(int position, View view, ViewGroup parent) {
		View rowView= context.getLayoutInflater().inflate(R.layout.list_row_asignacion, null, true);	
		try{
			TextView txtContenedor = (TextView) rowView.findViewById(R.id.textViewContenedor);
			TextView txtPlacaVehiculo = (TextView) rowView.findViewById(R.id.textViewPlacaVehiculo);
			TextView txtIdViaje = (TextView) rowView.findViewById(R.id.textViewIdViaje);
			TextView txtTransportadora = (TextView) rowView.findViewById(R.id.textViewTransporte);
			TextView txtFecha = (TextView) rowView.findViewById(R.id.textViewFecha);
			TextView txtMarcaVehiculo = (TextView) rowView.findViewById(R.id.textViewMarcaVehiculo);
			TextView txtColorCabina = (TextView) rowView.findViewById(R.id.textViewColorCabina);
			TextView txtCliente = (TextView) rowView.findViewById(R.id.textViewCliente);
			
	
		    asignacion = listaasignacion.get(position);
		    txtContenedor.setText(asignacion.getContenedor());
		    txtPlacaVehiculo.setText("Placa: "+asignacion.getPlaca());
		    txtIdViaje.setText("IdViaje: "+asignacion.getIdviaje());
		    txtTransportadora.setText(asignacion.getTransporte());
		    txtFecha.setText(asignacion.getFecha_instalacion());
		    txtMarcaVehiculo.setText(asignacion.getMarcavehiculo());
		    txtColorCabina.setText(asignacion.getColor_cabina());
		    txtCliente.setText("Cliente: "+asignacion.getCliente());
		    
		    ImageButton imageView= (ImageButton) rowView.findViewById(R.id.imgeButtonRefrescar);
	     	// The contenedor travels on the button's tag so the click reads its own row's value;
	     	// reading the shared asignacion field at click time would give whichever row was bound
	     	// last.
	     	imageView.setTag(asignacion.getContenedor());
		    imageView.setOnClickListener(new View.OnClickListener() {//implementa un evento onclick sobre el boton
				public void onClick(View v) {
					String contenedor = v.getTag().toString();
					Toast.makeText(context, contenedor, Toast.LENGTH_SHORT).show();
					actualizarContenedor(contenedor);
					
				}
			});
		}catch(Exception e){
			// Any failure, such as a missing view id, is shown as a toast and the partly filled
			// row is still returned.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		return rowView;
	}
	
	private void actualizarContenedor(String contenedor){
		try {
			// The local row stays until postResult has the server's copy to put in its place.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("contenedor", contenedor));
			try {
	            enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
	        } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	        }
			String urlT = "traerjsonss.php?op=2";
			TaskReturn task = new TaskReturn( urlT, enty,1,context,0,contenedor);
			// The delegate is set before execute so that the reply reaches postResult on this
			// adapter.
			task.delegate = this;
			task.execute( task.getUrl() );
			
		} catch (Exception e) {
			
		}
	}
	@Override
	public void postResult(String asyncresult, Integer opcion, int id,String contenedor) {
		try{
			String result =asyncresult;
			utils.saveFile(result);
			result = utils.removeUTFCharacters(result);
			// Only opcion 1 is handled; any other value leaves just the logged response.
			switch (opcion)
			{
				case 1:
						// Expects a body like {"r":[{...},{...}]}; an empty array skips both the
						// delete and the inserts, so stored rows stay as they were.
						JSONArray cast = new JSONObject(result).getJSONArray("r");
						if (cast.length() > 0)
						{ 
							// delAsignacionContenedor runs once before the loop: with two returned
							// objects it is followed by two insertVerificando calls and two
							// toasts.
							consultasAsignacion.delAsignacionContenedor(contenedor);//Borra Un Contenedor Especifico
							for (int i = 0; i < cast.length(); i++) { 
								JSONObject datos = cast.getJSONObject(i);
								TAsignacion  formu =new TAsignacion();
								
								// getString throws on any missing key, which ends the loop in the
								// outer catch after the delete has already run; records inserted
								// before that point stay.
								formu.setContenedor(datos.getString("contenedor"));
		                        formu.setConductor(datos.getString("conductor")); 
		                        // The JSON field placa fills unidad, placavehiculo fills placa,
		                        // and idcliente fills cliente.
		                        formu.setUnidad(datos.getString("placa"));
		                        formu.setPlaca(datos.getString("placavehiculo"));
		                        formu.setTransporte(datos.getString("transporte"));
		                        formu.setTamcontenedor(datos.getString("tamcontenedor"));
		                        formu.setColor_cabina(datos.getString("colorcabina"));
		                        formu.setMarcavehiculo(datos.getString("marcavehiculo"));
		                        formu.setIdviaje(datos.getString("idviaje"));
		                        formu.setCliente(datos.getString("idcliente"));
		                        
		                        try{
		                        	
		                        	String respuesta;
		                        	respuesta =consultasAsignacion.insertVerificando(formu, 1);//Guarda en la base de datos
		                        	utils.saveFile("Actualizar Contenedor "+respuesta);
		                        	Toast.makeText(context, "Contenedor Actualizado", Toast.LENGTH_SHORT).show();
		                        	
		                        }catch(Exception e) {
									e.printStackTrace();
		                        }
		                     }
		                       
						} 
					break;
			}
			
	     }catch (Exception e) {
	    	 utils.saveFile( e.toString());
		}
		
	   }
	  
  }
