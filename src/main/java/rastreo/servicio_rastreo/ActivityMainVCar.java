/*
 * Runs the driver's trip screen. The driver picks a plate from the local vehicle table and an
 * accepted trip from the notifications screen, then starts and ends the trip with form posts sent
 * through TaskReturn, whose replies come back to postResult keyed by the code each request was
 * built with. The current plate, trip id and vehicle state live in three fields mirrored to the
 * PrefEltetec preferences, so a later onCreate can restore a trip in progress and switch to the
 * in-trip layout. Creation registers for GPS updates and starts ServiceVCar and ServiceRastreo
 * when they are not running. Menu items reload or resynchronize vehicles and state types from the
 * server, or clear the session or the stored trip.
 */
package rastreo.servicio_rastreo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.eltetec.ActivityEltetec;
import com.example.android.eltetec.Global;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import eltetec.pushnot.ActivityNotificaciones;
import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TNotificaciones;

import elnorex.TaskReturn;

public class ActivityMainVCar extends Activity implements LocationListener,  TaskReturn.IApiAccessResponse {
	
	/**
	 * Prefixes for lines written to the log file through utils.saveFile; TAGERROR is used only by
	 * the outer catch of postResult.
	 */
	static final String TAG= "ActivtyMainVCar ";
	static final String TAGERROR= "Error ActivtyMainVCar ";
	
	 /**
	  * Obtained in onCreate with this activity as the listener; updates are removed in onDestroy
	  * and by the exit menu item.
	  */
	 private LocationManager locationManager;
	 /**
	  * Form body of the most recent request; each request method overwrites it before handing it
	  * to a new TaskReturn.
	  */
	 private UrlEncodedFormEntity enty;
	 Menu menu;
	 MenuItem menuDoneItem;	
	  
	 /**
	  * These codes serve three roles: the operation code given to TaskReturn and returned as
	  * opcion in postResult, the opcion of popup_list_view that decides what a tapped row does,
	  * and, for ACTION_VIAJES_ACEPTADOS, the request code of startActivityForResult.
	  * SINCRONIZAR_VCAR and SINCRONIZAR_ESTADOS_VCAR have both meanings, so a change to either
	  * affects the pickers and the sync replies together. The literal 4 used by cargar_datos and
	  * the vehicle list screen is separate from these codes.
	  */
	 static final int ACTION_INICIO_VIAJE = 	5;
	 static final int ACTION_FIN_VIAJE = 		6;
	 static final int SINCRONIZAR_ESTADOS_VCAR=7;
	 static final int SINCRONIZAR_VCAR = 	 	8;
	 static final int ACTION_VIAJES_ACEPTADOS = 9; 
	  
	
	 
	 /**
	  * The application object cast to Global; its profile id drives the driver menu item.
	  */
	 Global globalVariable;
	 private Integer seg=0;
	 /**
	  * Current trip state, where empty means none. cargarConfiguracionViaje loads it from
	  * preferences, guardarConfiguracionViaje overwrites it from the views, and
	  * guardarConfiguracionFinViaje clears it.
	  */
	 private String idViaje="";
	 private String placa="";
	 private String estadovcar="";
	 
	 private Utils utils;
	 /**
	  * Recreated in every onCreate and built with this activity as its argument; being static, it
	  * can be reached without an instance of the activity.
	  */
	 public static ConsultasVcar consultasVcar;
	 private ConsultasAsignacion consultas;
	 
	 /**
	  * Replaced each time a picker is shown.
	  */
	 private AlertDialog.Builder builderSingle;
	 
   
		@Override
		protected void onRestart() {
			
			// Only defers to the platform; the screen's state is rebuilt in onCreate.
			super.onRestart();
		}
		
		@Override
		protected void onDestroy() {
			// The GPS listener registered in onCreate goes with the screen, however it finishes.
			if (locationManager != null) { locationManager.removeUpdates(this); }
			super.onDestroy();
		}
		
		
		@Override
	    protected void onCreate( Bundle savedInstanceState ) {
			super.onCreate(savedInstanceState);
	        // Must run before any findViewById below, including those inside
	        // cargarConfiguracionViaje.
	        setContentView(R.layout.activity_mainvcar);
	        
	        try {
	        		      	
	        	// Requires the application class to be Global, or the cast throws into the outer
	        	// catch.
	        	globalVariable=(Global)getApplicationContext();
	        	consultasVcar = new ConsultasVcar(this);
	        	consultas = new ConsultasAsignacion(this);
	        	
	        	
	        	//ocultar campos
	        	LinearLayout linearEstado=(LinearLayout) findViewById(R.id.linearLayoutEstado);
	        	LinearLayout linearNovedad=(LinearLayout) findViewById(R.id.linearLayoutNovedad);
	        	LinearLayout linearEstadoVcar=(LinearLayout) findViewById(R.id.linearLayoutEstadoVcar);
	        	LinearLayout layout=(LinearLayout) findViewById(R.id.linearLayoutViajeSeleccionado);
	        	TextView tvIdviaje= (TextView)findViewById(R.id.textViewnIdViaje);
	        	tvIdviaje.setVisibility(View.GONE);
	        	
	        	// Start with the trip sections hidden; a chosen trip, a started trip or a restored
	        	// trip shows them again.
	        	linearEstado.setVisibility(View.GONE);
	        	linearNovedad.setVisibility(View.GONE);
	        	linearEstadoVcar.setVisibility(View.GONE);
	        	        	
	        	utils = new Utils(getApplicationContext());
	        	
	        	//crear menu
	        	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
	        	getActionBar().setHomeButtonEnabled(true);
	        	getActionBar().setDisplayHomeAsUpEnabled(true);
	        	getActionBar().setIcon(R.drawable.ic_launcher); 
	        	
	        	// Runs after the panels are hidden and shows the vehicle-state panel again, so
	        	// with no stored trip that panel ends up visible. With a stored trip, the block
	        	// near the end of this method hides it again.
	        	cargarConfiguracionViaje();
	        	
	        	EditText tvPlaca=(EditText)findViewById(R.id.editTextPlaca);
	        	// The touch listener below returns true, which consumes the touch before the
	        	// EditText's own handling, so touching the field opens the vehicle list instead of
	        	// editing text.
	        	tvPlaca.setEnabled(true);
	        	
	        	try {
	        		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
					// Requests GPS fixes no more often than every 120000 ms (two minutes) and only
					// after 1000 metres of movement. onLocationChanged is empty, so what this
					// registration adds on this screen is the provider enabled and disabled
					// callbacks.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000, 1000, this);
					
					// The running check compares class names, so a service that is already running
					// is not started a second time.
					if (!isMyServiceRunning(ServiceVCar.class)){
						startService(new Intent(this,ServiceVCar.class));						
					} 
					
					if (!isMyServiceRunning(ServiceRastreo.class)){
						startService(new Intent(this,ServiceRastreo.class));						
					}
	        	}catch(Exception e) { utils.saveFile(TAG+ " ERROR INICIAR SERVICIOS" + e.toString()); }
				
	        	// onTouch fires for every MotionEvent of a gesture (down, move, up), so without
	        	// the seg check a single tap would open several pickers.
	        	tvPlaca.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event){
					try {
						// seg is a one-shot guard shared by both touch listeners. While it is 1,
						// further touches open nothing. It goes back to 0 when a plate is picked or
						// the picker is cancelled, when the trip list returns, or on any postResult.
						if (seg==0){
							seg=1;
							cargar_vehiculos();
						}
		            }catch(Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show(); } return true; } });
				
	        	
	        	EditText textViajeSeleccionado=(EditText)findViewById(R.id.editTextViajeSeleccionado);
	        	textViajeSeleccionado.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event){
					try {
						if (seg==0){
							seg=1;
							// The chosen trip comes back in onActivityResult as the intent's data
							// string.
							Intent intent=new Intent(ActivityMainVCar.this,ActivityNotificaciones.class);
				        	intent.putExtra("opcion",ACTION_VIAJES_ACEPTADOS);
				        	startActivityForResult(intent, ACTION_VIAJES_ACEPTADOS);
						}
		            }catch(Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show(); } return true; } });
	        	
	        	Button botonInicioViaje=(Button)findViewById(R.id.buttonnInicioViaje);
	        	botonInicioViaje.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { inicioViaje(); } }); 
	        	
	        	ImageButton botonCambiarEstado=(ImageButton)findViewById(R.id.imageButtonCambiarEstado);
	        	botonCambiarEstado.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { cargar_estados_vcar(); } }); 
	        	
	        	Button botonFinViaje=(Button)findViewById(R.id.buttonnFinViaje);
	        	botonFinViaje.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { finViaje(); } }); 
	        	// The end-trip button is hidden until a trip is started or restored.
	        	botonFinViaje.setVisibility(View.GONE);
	        	
	        	try {
	        		  // A non-empty trip id restored from preferences means a trip is in progress.
	        		  // The plate and selected-trip fields are locked, the start button is swapped
	        		  // for the end button, and the vehicle-state panel is hidden.
	        		  if (idViaje.length()>0){	        	  
	        			  tvPlaca.setVisibility(View.VISIBLE);
	        			  tvPlaca.setEnabled(false);
	        			  tvPlaca.setText(placa);
	        			  tvIdviaje.setText(idViaje);
	        			  linearNovedad.setVisibility(View.VISIBLE);
	        			  botonInicioViaje.setVisibility(View.GONE);
	        			  botonFinViaje.setVisibility(View.VISIBLE);
	        			  linearEstado.setVisibility(View.VISIBLE);
	        			  textViajeSeleccionado.setEnabled(false);
	        			  linearEstadoVcar.setVisibility(View.GONE);
	        		  }
	        	}catch (Exception e){ utils.saveFile(TAG + e.toString()); 	   }
	        	
	        	
	        }catch(Exception e){ utils.saveFile( e.toString()); Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show(); }
	        
	    }
		
		/**
		 * Walks every service the ActivityManager reports, with no cap on the count, and matches
		 * on the fully qualified class name.
		 */
		private boolean isMyServiceRunning(Class<?> serviceClass) {
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (serviceClass.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}


	
	
	/**
	 * Fills the plate picker from the local vehicle table, so it shows only what the last sync
	 * stored. An empty table opens an empty list, which the user can cancel to reset seg.
	 */
	private void cargar_vehiculos(){	
				Toast.makeText(getApplicationContext(), "cargar vehiculos", Toast.LENGTH_SHORT).show();
			try {
				Toast.makeText(getApplicationContext(), "CN"+ String.valueOf ( consultasVcar.getCantidadVCar() ), Toast.LENGTH_SHORT).show();
				
				ArrayList<TVcar>listaVCar=new ArrayList<TVcar>();
				listaVCar= consultasVcar.getListaVCar();				
				String[] children = new String[listaVCar.size()];
				for (int i = 0; i < listaVCar.size(); i++) {
					children[i] = listaVCar.get(i).getPlaca();
				}
				
				popup_list_view( children,"Vehiculo",this,SINCRONIZAR_VCAR);
			}
			catch(Exception e){ Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();  	  }
	}
	
	/**
	 * Lists the transaction ids of accepted-trip notifications in the same picker mode as plates,
	 * so a tapped row goes through the SINCRONIZAR_VCAR branch of popup_list_view.
	 */
	private void cargar_viajes_seleccionados(){	
		Toast.makeText(getApplicationContext(), "cargar viajes seleccionados", Toast.LENGTH_SHORT).show();
	try {
		ArrayList<TNotificaciones>listaNotificaciones=new ArrayList<TNotificaciones>();
		listaNotificaciones=  consultas.getListaNotificacionesViajesAceptados();				
		String[] children = new String[listaNotificaciones.size()];
		for (int i = 0; i < listaNotificaciones.size(); i++) {
			children[i] = String.valueOf(listaNotificaciones.get(i).getIdtransaccion());
		}		
		popup_list_view( children,"Vehiculo",this,SINCRONIZAR_VCAR);
	}
	catch(Exception e){ Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();  	  }
}
	
		/**
		 * The state names come from the local state-type table, and a tapped row is handled by the
		 * SINCRONIZAR_ESTADOS_VCAR branch.
		 */
		private void cargar_estados_vcar(){
			Toast.makeText(getApplicationContext(), "cargar estados", Toast.LENGTH_SHORT).show();
			try {
			
				ArrayList<String>listaTiposEstados=new ArrayList<String>();
				listaTiposEstados = consultasVcar.getTiposEstadosVcar();	
				
				String[] children = new String[listaTiposEstados.size()];
				for (int i = 0; i < listaTiposEstados.size(); i++) {
					children[i] = listaTiposEstados.get(i);
				}
				
				popup_list_view( children,"Estado",this,SINCRONIZAR_ESTADOS_VCAR);
			}
			catch(Exception e){ Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();  	  }
		}
		
	
	private void sincronizar_vcar(){
		try {
			 // Both local tables are emptied before the requests go out. Only the matching
			 // postResult cases refill them, so the pickers stay empty until those replies arrive.
			 String rsta = consultasVcar.delTipoEstadosVCar();
			 utils.saveFile(rsta);
			 rsta = consultasVcar.delVCar();
			 utils.saveFile(rsta);
			 
			 List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("nada", ""));				
				enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
				
				String urlT="traerjsonss.php?op=22";  //op=22  op=16
				
				// op=22 returns state types with idestado and estado. The second request, op=16,
				// returns vehicles with idestado and placa. The two tasks run independently, and
				// their replies may arrive in either order.
				TaskReturn task= new TaskReturn(urlT, enty, SINCRONIZAR_ESTADOS_VCAR, getApplicationContext());
				task.delegate = this;
				task.execute(task.getUrl());
				
				
				nameValuePairs.add(new BasicNameValuePair("nada", ""));				
				enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
				
				urlT="traerjsonss.php?op=16";  //op=22  op=16
				
				TaskReturn task2= new TaskReturn(urlT, enty, SINCRONIZAR_VCAR, getApplicationContext());
				task2.delegate = this;
				task2.execute(task2.getUrl());
		}catch(Exception e){ 	
			utils.saveFile( e.toString());
			
		}
	}
	
	private void cargar_datos(){
		try {
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("nada", ""));				
			enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			
			String urlT="traerjsonss.php?op=16";
			
			// Code 4 makes postResult show the op=16 vehicle list straight in the plate picker
			// without storing it.
			TaskReturn task= new TaskReturn(urlT, enty, 4, getApplicationContext());
			task.delegate = this;
			task.execute(task.getUrl());
		}catch(Exception e){ 
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * Both values are sent as typed, and either may be empty. The server's reply is handled under
	 * ACTION_INICIO_VIAJE in postResult.
	 */
	private void inicioViaje(){
		try {
			EditText textPlaca= (EditText)findViewById(R.id.editTextPlaca);
			EditText textViajeSeleccionado= (EditText)findViewById(R.id.editTextViajeSeleccionado);
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("placa", textPlaca.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("idviaje", textViajeSeleccionado.getText().toString()));
			enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			
			// Sends the plate and the selected trip id; see the ACTION_INICIO_VIAJE case in
			// postResult for how the reply changes the layout.
			String urlT="savejsonss.php?op=15";			
			TaskReturn task= new TaskReturn(urlT, enty, ACTION_INICIO_VIAJE, getApplicationContext());
			task.delegate = this;
			task.execute(task.getUrl());
		}catch(Exception e){ 
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();			
		}
	}
	
	private void finViaje(){
		try {
			// Tracking stops as soon as the request is sent, before the server replies. The trip
			// state is cleared only when the reply reports success.
			stopService(new Intent(this,ServiceRastreo.class));
			EditText text= (EditText)findViewById(R.id.editTextPlaca);
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>(1);
			// Sends the idViaje field, which holds the id saved when the trip started or was
			// restored, rather than the text of a view.
			nameValuePairs.add(new BasicNameValuePair("idviaje", idViaje));
			enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			
			String urlT="savejsonss.php?op=10";			
			TaskReturn task= new TaskReturn(urlT, enty, ACTION_FIN_VIAJE, getApplicationContext());
			task.delegate = this;
			task.execute(task.getUrl());
			
		}catch(Exception e){ 
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();			
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		 // Each time GPS is switched off, the location settings screen is opened.
		 Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		 startActivity(intent);
		 Toast.makeText(getBaseContext(), "Gps est\u00e1 apagado ", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(getBaseContext(), "Gps encendido ", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	// +++++++++++++++++++++++++++++++++++++++  menu action bar   +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// The menu is kept in a field; the driver item is forced visible.
			this.menu=menu;
			getMenuInflater().inflate(R.menu.menu_activity_main_vcar, menu);
			
			menuDoneItem =menu.findItem(R.id.action_conductor); 
	        menuDoneItem.setVisible(true);
	        
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			boolean resp=true;
			int id = item.getItemId();
			
			// Both the driver screen and the vehicle list screen are started for a result, but
			// onActivityResult handles only ACTION_VIAJES_ACEPTADOS, so their results have no
			// effect here.
			if (id == R.id.action_conductor) {
				Intent intent=new Intent(this,ActivityInfoAdicional.class);
				intent.putExtra("opcion",globalVariable.getIdperfil());
				startActivityForResult(intent,Integer.valueOf(globalVariable.getIdperfil()));
				
			}else if (id == R.id.action_vehiculos) {
				Intent intent=new Intent(this,ActivityListadoVCar.class);
				intent.putExtra("opcion",String.valueOf(4));
				startActivityForResult(intent,4);
				
			}else if (id == R.id.action_notificaciones) {
				Intent intent=new Intent(this,ActivityNotificaciones.class);
				startActivity(intent);
			}
			else if (id == R.id.action_refresh_vcar) {
				cargar_datos();
			}
			else if (id == R.id.action_sincronizar_vcar) {
				sincronizar_vcar();
			}
			else if (id == R.id.action_salir) {
				// Clears the global state, stops GPS and both services, clears the session keys
				// and returns to ActivityEltetec. The trip keys are left in preferences, so the
				// next visit to this screen restores the trip.
				try {  utils.setGlobal();
						  locationManager.removeUpdates(this);
						  stopService(new Intent(this,ServiceVCar.class));
						  stopService(new Intent(this,ServiceRastreo.class));
					 
						 
					    guardarConfiguracionSalir(); 
					    Intent intent = new Intent(this, ActivityEltetec.class);	
					    startActivity(intent);
				}catch(Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show(); }
			   
			}
			else if (id == R.id.action_reiniciar) {
				try { 
					// Clears both the stored trip and the session but leaves both services and the
					// GPS registration running.
					utils.setGlobal();
					guardarConfiguracionFinViaje(); 
					guardarConfiguracionSalir();
					 Intent intent = new Intent(this, ActivityEltetec.class);	
					 startActivity(intent);
				}catch(Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show(); }
			   
			}
			else {
				  if (id == android.R.id.home) {
					  // Home returns RESULT_OK with an empty intent and finishes, then still
					  // passes the item to the superclass.
					  Intent data = new Intent();
		              setResult(RESULT_OK, data);
					  finish();
				  }
				  resp= super.onOptionsItemSelected(item);  
			}
			
			return resp;
		}
		
		//+++++++++++++++++++++++++++++++++++++++  guardar configuracion +++++++++++++++++++++++++++++++++++++++++
	    public void guardarConfiguracionSalir(){
	    	// Clears only the session keys. commit writes them synchronously before the next
	    	// screen opens.
	    	SharedPreferences prefs = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString("SESSION","");	
		    editor.putString("USUARIO","");
		    editor.putString("IDPERFIL","");
		    editor.commit();
	    }
	    
	    /**
	     * Shows a single-choice list built from children, with opcion choosing what a tapped row
	     * does: SINCRONIZAR_VCAR sets the plate, and SINCRONIZAR_ESTADOS_VCAR sets the vehicle
	     * state. Any other value only closes the dialog.
	     */
	    public void popup_list_view(String[] children,String titulo, Context context,Integer opcion ){
			builderSingle = new AlertDialog.Builder(context);
			//Icono que aparecerá en la parte superior izquierda del popup.
			builderSingle.setIcon(R.drawable.ic_launcher);
			//Mensaje que se mostrará en la parte superior del popup.
			builderSingle.setTitle(titulo);
			//Establecemos la lista que se mostrará en el popup.

			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
			arrayAdapter.addAll(children);
			// Both the cancel button and a back-press cancel reset seg, so the touch fields can
			// open a picker again.
			builderSingle.setNegativeButton("cancel",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { seg=0; dialog.dismiss(); } });
			builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface dialog) { seg=0; } });
			builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,	int which) {
				
				String strName = arrayAdapter.getItem(which);
				
				switch(opcion) {
			    case SINCRONIZAR_VCAR:
			    	 
			    	// Shows the plate and the state kept from before, then saves to preferences.
			    	// The lookup at the end then replaces the shown state with the one stored for
			    	// this plate. Because the save runs before the lookup, the ESTADOVCAR it
			    	// stores is the state shown before this pick.
			    	try{ EditText textPlaca=(EditText)findViewById(R.id.editTextPlaca);  
						 textPlaca.setText(strName);
						 seg=0;
						 LinearLayout linearEstadoVcar=(LinearLayout) findViewById(R.id.linearLayoutEstadoVcar);
						 linearEstadoVcar.setVisibility(View.VISIBLE);
						 TextView textEstado=(TextView)findViewById(R.id.textViewEstadoVCar);
						 textEstado.setText(estadovcar);
						 
						 EditText tvPlaca=(EditText)findViewById(R.id.editTextPlaca);
						 placa=strName;
						 tvPlaca.setText(strName); 
						 guardarConfiguracionViaje();
						textEstado=(TextView)findViewById(R.id.textViewEstadoVCar);
						String rsta= consultasVcar.getEstadoVCar(placa);
						textEstado.setText(rsta);
						
			    	}catch(Exception e){ utils.saveFile(TAG + e.toString()); 	   }
			     break;
			    
			    case SINCRONIZAR_ESTADOS_VCAR:
			    	 
			    		// Shows and saves the chosen state, announces it on the local "vcar"
			    		// broadcast under the key "placa", then writes it to the local row for the
			    		// plate currently in the field.
			    		EditText text=(EditText)findViewById(R.id.editTextPlaca);
			    		TextView textEstado=(TextView)findViewById(R.id.textViewEstadoVCar);
			    		textEstado.setText(strName);
			    		estadovcar=strName;
			    	 	guardarConfiguracionViaje();	
						sendMessageBroadcast ("placa",  estadovcar);
						String rsta= consultasVcar.updateEstado(text.getText().toString(), textEstado.getText().toString());
						
						Toast.makeText(getApplicationContext(),rsta, Toast.LENGTH_SHORT).show();
			     break;			    
			}
				
			} });
			builderSingle.show();
		}
	    
	  //++++++++++++++++++++++++++++++++  ACTIVITY RESULT  ++++++++++++++++++++++++++++++++++++++++++++++++++++
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Only the accepted-trips request is handled. seg is reset whatever the result
				// code, so backing out of that screen also re-enables the pickers.
				switch(requestCode) {
			    case ACTION_VIAJES_ACEPTADOS:
			    	seg=0;
			    	if (resultCode==RESULT_OK) {
						try {
							Toast.makeText(getApplicationContext(), "Transaccion " + data.getDataString() , Toast.LENGTH_SHORT).show();
							EditText textViajeSeleccionado=(EditText)findViewById(R.id.editTextViajeSeleccionado);
							// The returned data string is the chosen trip id. It fills the
							// selected-trip field, which inicioViaje later sends as idviaje.
							textViajeSeleccionado.setText(data.getDataString()); 
							
							LinearLayout linearEstado=(LinearLayout) findViewById(R.id.linearLayoutEstado);
				        	linearEstado.setVisibility(View.VISIBLE);
				        					        	
				        	Button botonInicioViaje=(Button)findViewById(R.id.buttonnInicioViaje);
				        	botonInicioViaje.setVisibility(View.VISIBLE);
				        	
						}catch(Exception e){ 
							Toast.makeText(getApplicationContext(), TAG + e.toString() , Toast.LENGTH_SHORT).show(); 		   }	
						} 
			    	break;
				}
		}
		
		
		
		//++++++++++++++++++++++++++++++++++++++++ POST RESULT ASYN ++++++++++++++++++++++++++++++++++++++++++++
		
		@Override
		public void postResult(String asyncresult, Integer opcion, int id, String str) {
			// Called by TaskReturn with the code the request was built with. Every reply, whatever
			// its code, resets seg and is written to the log file before it is parsed.
			try {
				String result="";
				seg=0;
				result=asyncresult;
				utils.saveFile(result);
			
				switch(opcion) {
			    case ACTION_INICIO_VIAJE:
			    	try {	        	
			        	// Expects {"r":{"success":…,"msg":…,"idviaje":…}}, where idviaje may be
			        	// absent. The trip counts as started only when idviaje is non-empty;
			        	// success is read but does not decide this.
			        	JSONObject mainObject = new JSONObject(result);
			        	JSONObject uniObject = mainObject.getJSONObject("r");
			        	String resultado = uniObject.getString("success");
			        	String msg= uniObject.getString("msg");
			        	String idviaje="";
			        	try { idviaje = uniObject.getString("idviaje");  }catch(Exception e){ }
			        	
			        	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			        	
			        	if (idviaje.length()>0){ 
			        		LinearLayout linearPlaca=(LinearLayout) findViewById(R.id.linearLayoutPlaca);
			        		linearPlaca.setVisibility(View.VISIBLE);
			        		
			        		EditText tvPlaca=(EditText)findViewById(R.id.editTextPlaca);
			        		tvPlaca.setVisibility(View.VISIBLE);
			        		tvPlaca.setEnabled(false);
			        		
			        		TextView tvIdviaje=(TextView)findViewById(R.id.textViewnIdViaje);
			        		// Setting the id view first matters: guardarConfiguracionViaje reads
			        		// the trip id from this view, so the server's id is what gets
			        		// persisted for onCreate to restore.
			        		tvIdviaje.setText(idviaje);
			        		
			        		EditText textViajeSeleccionado=(EditText)findViewById(R.id.editTextViajeSeleccionado);
			        		textViajeSeleccionado.setEnabled(false);
			        		
			        		guardarConfiguracionViaje();
			        		
			        		// A non-numeric idviaje makes Integer.valueOf throw into the inner
			        		// catch, after the preferences were saved but before the buttons are
			        		// switched.
			        		consultas.updateNotificacionInicioDeViaje(Integer.valueOf(idviaje));
			        		
			        		LinearLayout linearNovedad=(LinearLayout) findViewById(R.id.linearLayoutNovedad);
				        	linearNovedad.setVisibility(View.VISIBLE);
				        	
				        	Button botonInicioViaje=(Button)findViewById(R.id.buttonnInicioViaje);
				        	botonInicioViaje.setVisibility(View.GONE);
				        	
				        	Button botonFinViaje=(Button)findViewById(R.id.buttonnFinViaje);
				        	botonFinViaje.setVisibility(View.VISIBLE);
				        	
				        	LinearLayout linearEstadoVcar=(LinearLayout) findViewById(R.id.linearLayoutEstadoVcar);
				        	linearEstadoVcar.setVisibility(View.GONE);
			        	}	

				    }catch (Exception e){ utils.saveFile( e.toString());  }
			    	break;

			    // This case has no inner try, so a malformed reply goes to the outer catch, which
			    // logs it and shows the error. Only a success value equal to the text "true"
			    // clears the trip.
			    case ACTION_FIN_VIAJE:
			    	JSONObject mainObject = new JSONObject(result);
		        	JSONObject uniObject = mainObject.getJSONObject("r");
		        	String resultado = uniObject.getString("success");
		        	String msg= uniObject.getString("msg");
		        	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		        	EditText tvPlaca = null;
		        	if (resultado.equals("true")) {
		        		// Clears the stored trip and the fields, but not the views, so the trip id
		        		// read from the view just below is still the ended trip's id.
		        		guardarConfiguracionFinViaje();
		        		tvPlaca=(EditText)findViewById(R.id.editTextPlaca);
		        		tvPlaca.setVisibility(View.VISIBLE);
		        		tvPlaca.setEnabled(true);
		        		
		        		TextView tvIdviaje=(TextView)findViewById(R.id.textViewnIdViaje);
		        		consultas.updateNotificacionFinDeViaje(Integer.valueOf(tvIdviaje.getText().toString()));
		        		tvIdviaje.setText("");
		        		
		        		EditText textViajeSeleccionado=(EditText)findViewById(R.id.editTextViajeSeleccionado);
		        		textViajeSeleccionado.setText("");
		        		textViajeSeleccionado.setEnabled(true);
		        		
		        		LinearLayout linearEstado=(LinearLayout) findViewById(R.id.linearLayoutEstado);
		        		LinearLayout linearNovedad=(LinearLayout) findViewById(R.id.linearLayoutNovedad);
			        	linearEstado.setVisibility(View.GONE);
			        	linearNovedad.setVisibility(View.GONE);
			        	
			        	LinearLayout linearEstadoVcar=(LinearLayout) findViewById(R.id.linearLayoutEstadoVcar);
					    linearEstadoVcar.setVisibility(View.VISIBLE);
					    
		        	}	
			     break;
			     
			    case 4:
			    	 // Reply to cargar_datos, an array under "r" of objects with placa and
			    	 // idestado, shown as plate choices. An empty array makes getString(0) throw
			    	 // into the outer catch, so no picker opens.
			    	 mainObject = new JSONObject(result);
		        	 JSONArray cast= mainObject.getJSONArray("r");
		        	 ArrayList<String> listItems=new ArrayList<String>();
		        	 listItems.add( cast.getString(0) );	
		        	 
		        	 cast= mainObject.getJSONArray("r");
		        	 String[] children = new String[cast.length()];
					 for (int i = 0; i < cast.length(); i++) {
						JSONObject datos = cast.getJSONObject(i);
						children[i] = datos.getString("placa");
						  try {	
							    TVcar vcar = new TVcar();
							    vcar.setIdestado(datos.getInt("idestado"));
							    vcar.setPlaca(   datos.getString("placa") );				    	   
					 	    } catch (Exception e) { utils.saveFile("ERROR " + e.toString());	}
					 }
			    	 
					 popup_list_view( children,"Vehiculo",this,SINCRONIZAR_VCAR);
			    	 break;
			    	 
			    case SINCRONIZAR_ESTADOS_VCAR:
			    	mainObject = new JSONObject(result);
		        	cast= mainObject.getJSONArray("r");
		        	
		        	
					 // A row that fails to parse or insert is logged and skipped, and the loop
					 // goes on. The toast reports the array length, which includes skipped rows.
					 for (int i = 0; i < cast.length(); i++) {
						JSONObject datos = cast.getJSONObject(i);
						
						  try {	
							    TTipoEstadoVcar tipoestadovcar=new TTipoEstadoVcar();
							    tipoestadovcar.setId(datos.getInt("idestado"));
							    tipoestadovcar.setEstado(datos.getString("estado"));
							    consultasVcar.insertTipoEstadoVCar(tipoestadovcar);
					 	    } catch (Exception e) { utils.saveFile("ERROR " + e.toString());	}
					 }
			    	 Toast.makeText(getApplicationContext(), "Tipos Estados Vcar " + cast.length(), Toast.LENGTH_SHORT).show();
			    	 break;	 	    
			    case SINCRONIZAR_VCAR:
			    	mainObject = new JSONObject(result);
		        	 cast= mainObject.getJSONArray("r");
		        	
					 // Same per-row handling as the state types, but refilling the vehicle table
					 // emptied by sincronizar_vcar.
					 for (int i = 0; i < cast.length(); i++) {
						JSONObject datos = cast.getJSONObject(i);
						
						  try {	
							    TVcar vcar = new TVcar();
							    vcar.setIdestado(datos.getInt("idestado" ));
							    vcar.setPlaca(   datos.getString("placa") );
							    consultasVcar.insertVCar(vcar);
					 	    } catch (Exception e) { utils.saveFile("ERROR " + e.toString());	}
					 }
			    	 Toast.makeText(getApplicationContext(), "Vehiculos Vcar " + cast.length(), Toast.LENGTH_SHORT).show();
			    	 break;	 
				}
			
			}catch(Exception e){
				// Covers parse failures of the cases without their own try; the reply has already
				// been logged above.
				utils.saveFile(TAGERROR + e.toString());
				 Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Copies plate, state and trip id from the views into both the fields and PrefEltetec. An
		 * empty IDVIAJE saved here means no trip in progress for onCreate.
		 */
		public void guardarConfiguracionViaje(){
			// commit writes synchronously, so the values are in place if the screen is recreated
			// right after.
			SharedPreferences prefs = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();		    
		    EditText tvPlaca=(EditText)findViewById(R.id.editTextPlaca);
		    TextView tvIdviaje=(TextView)findViewById(R.id.textViewnIdViaje);
		    TextView tvestadoVcar=(TextView)findViewById(R.id.textViewEstadoVCar);
		    
		    placa=tvPlaca.getText().toString();
		    estadovcar=tvestadoVcar.getText().toString();
		    idViaje=tvIdviaje.getText().toString();
		    editor.putString("IDVIAJE",idViaje);	
		    editor.putString("PLACA"  ,placa);
		    editor.putString("ESTADOVCAR",estadovcar);
	
		    editor.commit();
		}
		
		public void guardarConfiguracionFinViaje(){
			// Clears the three trip keys and their fields; the views are left as they are.
			SharedPreferences prefs = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = prefs.edit();		    
		    editor.putString("IDVIAJE","");	
		    editor.putString("PLACA","");
		    editor.putString("ESTADOVCAR","");
		    idViaje="";
		    placa="";
		    estadovcar="";
		    editor.commit();
		}
		
		public void  cargarConfiguracionViaje (){
			SharedPreferences prefs = this.getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
		      
			// Missing keys read as empty, which is how onCreate tells that no trip is in progress.
			idViaje =   prefs.getString("IDVIAJE", "");
			placa =     prefs.getString("PLACA"  , "");
			estadovcar= prefs.getString("ESTADOVCAR"  , "");
			
			EditText tvPlaca=(EditText)findViewById(R.id.editTextPlaca);
		    TextView tvIdviaje=(TextView)findViewById(R.id.textViewnIdViaje);
		    TextView tvestadoVcar=(TextView)findViewById(R.id.textViewEstadoVCar);
		    EditText textViajeSeleccionado=(EditText)findViewById(R.id.editTextViajeSeleccionado);
	        			
		    tvPlaca.setText(placa);
		    tvIdviaje.setText(idViaje);
		    // The restored trip id also fills the selected-trip field, so the field shows the trip
		    // that is running.
		    textViajeSeleccionado.setText(idViaje);
		    tvestadoVcar.setText(estadovcar);
			
		    Toast.makeText(getApplicationContext(), "Vehiculo " + placa, Toast.LENGTH_SHORT).show();
		    Toast.makeText(getApplicationContext(), "Idviaje " +  idViaje, Toast.LENGTH_SHORT).show();
		    Toast.makeText(getApplicationContext(), "Estado " +   estadovcar, Toast.LENGTH_SHORT).show();
		    
		    LinearLayout linearEstadoVcar=(LinearLayout) findViewById(R.id.linearLayoutEstadoVcar);
	        // Shown here whatever was restored; onCreate hides it again when a trip id is present.
	        linearEstadoVcar.setVisibility(View.VISIBLE);
		}
		
		 private void sendMessageBroadcast (String variable, String valor ){
			     // Sent with LocalBroadcastManager under the action "vcar", so only receivers
			     // registered with it in this app's process get the extra.
			     Intent intent = new Intent("vcar");
			   	 intent.putExtra(variable, valor); 
			   	 LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			 
		 }

}
