/*
 * Lets the user pick a novelty for a trip from a filterable list, then attach photos and an
 * observation to it, storing everything through ConsultasAsignacion. onCreate reads the trip,
 * container and report type from the intent extras, and fills the list only when the "opcion"
 * extra equals ACTION_NOVEDAD_ASIGNACION. Confirming a list item inserts a novelty record and
 * keeps the returned id in ultimanovedad and idnovedad. The photo actions open ActivityFotos under
 * a name built from that id, and onActivityResult saves the returned image linked to it. The save
 * actions write the observation against the same id and close the screen, while saveFile appends
 * trace lines to a text file.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import com.eltetec.instalacion.ActivityFotos;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TImagenes;

public class ActivityNovedadesAsignacion extends Activity {
	
	private ListView lvString;
	private ArrayAdapter<String> adapter;
	/**
	 * Used by onActivityResult to insert images; if the constructor throws in onCreate this stays
	 * null, and insertImagen then throws inside that method's try block.
	 */
	ConsultasAsignacion consulta;
	private Bundle parametros;
	private String idviaje;
	private EditText observacion;
	private Button guardarObservacion;
	private int id;
	/**
	 * Text of the last tapped list item; it is set before the confirmation dialog, so it changes
	 * even if the user does not answer "SI".
	 */
	private String novedad;
	/**
	 * Id returned by insertDetNovedadAsignacion; it stays 0 until a novelty is confirmed, and both
	 * the observation update and the image's idsincro use it.
	 */
	private int ultimanovedad;
	/**
	 * Copy of ultimanovedad used only to build image names, so before any insert the name is
	 * "NOV_0".
	 */
	private int idnovedad;
	/**
	 * contenedor and tiporeporte fall back to "" when the extra is absent, so later contentEquals
	 * and setter calls get a non-null value.
	 */
	private String contenedor;
	private String tiporeporte;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		    super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_listado_novedades_asignacion);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
						
			// A failure here only shows a toast, leaving the consulta field null.
			try{
				consulta = new ConsultasAsignacion(this);
			}catch(Exception ex){
				Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
			}
			
			
			ArrayList<String> listaStrings = new ArrayList<String>();
			ConsultasAsignacion consultas = new ConsultasAsignacion(this);
			
			try{
				parametros = this.getIntent().getExtras();
				ArrayList<String> novedades = new ArrayList<String>();
				
			if(parametros != null){
				
				if(parametros.getString("idviaje")!=null){
					idviaje = parametros.getString("idviaje");
				}else{
					idviaje = "";
				}
				
				if(parametros.getString("contenedor")!=null){
					contenedor = parametros.getString("contenedor");
				}else{
					contenedor = "";
				}
				
				if(parametros.getString("tiporeporte")!=null){
					tiporeporte = parametros.getString("tiporeporte");
				}else{
					tiporeporte = "";
				}
				
				
				
				
				// Bundle.getInt returns 0 when the key is missing, so no case matches and the list
				// stays empty.
				Integer opcion = parametros.getInt("opcion");
				

				Toast.makeText(getApplicationContext(), "Opcion "+opcion, Toast.LENGTH_SHORT).show();
				this.opcion = opcion;
				
				switch(opcion){
				case ACTION_NOVEDAD_ASIGNACION:
					idviaje = parametros.getString("idviaje");
					this.setTitle("NOVEDADES " + idviaje);
					
					// Only the exact, case-sensitive text "DESCARGUE" selects 1; any other report
					// type, including "", queries with 0.
					Integer op_tiporeporte = 0;
					
					if (tiporeporte.contentEquals("DESCARGUE")){
						op_tiporeporte = 1;
					}

					// The list is filled before the adapter is built further down, so the adapter
					// starts out showing these entries.
					novedades = consultas.getNovedadesAsignacion(op_tiporeporte);
					listaStrings.addAll(novedades);	

					break;
				 }	
				
				
				
			}// parametros != null
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
			
			try{
				ConsultasAsignacion consultass = new ConsultasAsignacion(this);
				
			}catch(Exception e){
			    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
			}
			
			observacion = (EditText)findViewById(R.id.editTextObservacion);
			
			//Tomar foto de la novedad
			final Button botonFoto = (Button) findViewById(R.id.buttonFoto);
			botonFoto.setOnClickListener(new View.OnClickListener() {
 
            public void onClick(View v) {
                 
            	Intent intentFoto = new Intent(ActivityNovedadesAsignacion.this, ActivityFotos.class);		    	 
            	// The image name is "NOV_" plus the current novelty id, for example id 15 gives
            	// "NOV_15"; the result comes back to onActivityResult under ACTION_FOTO.
            	intentFoto.putExtra("nombre_imagen", "NOV_"+Integer.toString(idnovedad)); //Nombre de la imagen
                                
     			startActivityForResult(intentFoto, ACTION_FOTO);		    	        	
                           
            }
			});	
			
			// Starts the same photo capture as botonFoto, with the same image name and request
			// code.
			final Button botonPrueba = (Button) findViewById(R.id.buttonPrueba);
			botonPrueba.setOnClickListener(new View.OnClickListener() {
 
            public void onClick(View v) {
                 
            	Intent intentFoto = new Intent(ActivityNovedadesAsignacion.this, ActivityFotos.class);		    	 
            	intentFoto.putExtra("nombre_imagen", "NOV_"+Integer.toString(idnovedad)); //Nombre de la imagen
                                
     			startActivityForResult(intentFoto, ACTION_FOTO);		    	        	
                           
            }
			});	
			
			
			guardarObservacion = (Button) findViewById(R.id.buttonGuardarObservacion);
			guardarObservacion.setOnClickListener(new View.OnClickListener() {
 
            public void onClick(View v) {
            	ConsultasAsignacion consulta = new ConsultasAsignacion(ActivityNovedadesAsignacion.this);
            	// Updates the row keyed by ultimanovedad, which is "0" if no novelty was confirmed
            	// yet, with the current observation text; finish then closes the screen.
            	consulta.updateDetNovedadAsignacion(String.valueOf(ultimanovedad), observacion.getText().toString());
            	Toast.makeText(getApplicationContext(), "Guardado", Toast.LENGTH_SHORT).show();
            	finish();
              		            
                           
            }
			});
			
			
			// Obtenemos el ListView y se le añade un adaptador
			lvString = (ListView)findViewById(R.id.listViewOpciones);
			// The adapter wraps listaStrings, and the search box below filters it in place.
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaStrings);
			lvString.setAdapter(adapter);
		 
			// Listener para detectar los eventos de pulsación simple sobre los elementos del ListView
			lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					
				try{
					// The adapter returns items from its filtered view, so the position matches
					// the row the user sees even while a search is active.
					novedad = (String)lvString.getAdapter().getItem(position);
					AlertDialog alertDialog = new AlertDialog.Builder(ActivityNovedadesAsignacion.this).create();
						alertDialog.setMessage("Esta seguro que agrega la novedad "+ novedad+"?");
						alertDialog.setButton("SI", new DialogInterface.OnClickListener() {
						 
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        
		                    		ConsultasAsignacion consulta = new ConsultasAsignacion(ActivityNovedadesAsignacion.this);
		                    		// The returned string must be a number: Integer.valueOf throws
		                    		// NumberFormatException otherwise, and this listener runs
		                    		// after the surrounding try block has already finished.
		                    		String respuesta = consulta.insertDetNovedadAsignacion(novedad, idviaje, observacion.getText().toString());
		                    		
		                    		ultimanovedad = Integer.valueOf(respuesta);
		                    		idnovedad = ultimanovedad;
		                    		
		                    		// Appends a trace line such as "INS NOVEDAD15".
		                    		saveFile("INS NOVEDAD"+respuesta);
		                    		
		                    		//Colocar el texto de la novedad en el label
		                    		TextView novedadt = (TextView)findViewById(R.id.textViewNovedad);
		                    		novedadt.setText(novedad);
		                    		novedadt.setVisibility(View.VISIBLE);
		                    			                    		

		                   			Toast.makeText(ActivityNovedadesAsignacion.this, respuesta, Toast.LENGTH_SHORT).show();
		                   			id = Integer.valueOf(respuesta);

		                   			// Hiding the list stops a second novelty being picked on this
		                   			// screen; further photos and the observation attach to the one
		                   			// just inserted.
		                   			lvString.setVisibility(View.GONE);
		                        }					
		                    });					
						alertDialog.show();		
				}catch(Exception e){
				    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
				}
				}
			});	
			
		    //Text filtro
			EditText textBuscar = (EditText)findViewById(R.id.editTextBuscar);
			
	        textBuscar.addTextChangedListener(new TextWatcher() { 

	            public void afterTextChanged(Editable s) { 


	            } 

	            public void beforeTextChanged(CharSequence s, int start, 
	                int count, int after) { 


	            } 

	            public void onTextChanged(CharSequence s, int start, 
	                int before, int count) { 

		             try
		             {
			             // Each keystroke re-filters the adapter's items by the typed text.
			             adapter.getFilter().filter(s);
		             }
		             catch(Exception e)
		             {
		                 e.printStackTrace();
		             }
			     }
	        });	
			
			
		}	
		
		// Manejamos el clic del item para el menu guardar y foto
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_activity_colores_entregas, menu);
			return true;
		}	
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here.
			int id = item.getItemId();
			if (id == R.id.action_verfotos) {
				//Accion de ir foto
				Intent intentFoto = new Intent(ActivityNovedadesAsignacion.this, ActivityFotos.class);		    	 
            	// Opens the same capture flow as the photo buttons.
            	intentFoto.putExtra("nombre_imagen", "NOV_"+Integer.toString(idnovedad)); //Nombre de la imagen
                                
     			startActivityForResult(intentFoto, ACTION_FOTO);		    	        				
				return true;
			}
			// Does the same as the save button; after finish it falls through to the superclass
			// call rather than returning true.
			if(id == R.id.action_guardar){
				ConsultasAsignacion consulta = new ConsultasAsignacion(ActivityNovedadesAsignacion.this);
            	consulta.updateDetNovedadAsignacion(String.valueOf(ultimanovedad), observacion.getText().toString());
            	Toast.makeText(getApplicationContext(), "Guardado", Toast.LENGTH_SHORT).show();
            	finish();
				
			}
			return super.onOptionsItemSelected(item);
		}	
		
		
		private int opcion;
		/**
		 * Request code that lets onActivityResult recognise results coming back from
		 * ActivityFotos.
		 */
		private static final int ACTION_FOTO = 64;	
		/**
		 * Value of the "opcion" extra that makes onCreate load the novelty list.
		 */
		private final static int ACTION_NOVEDAD_ASIGNACION = 102;
		
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {            

	      switch(requestCode) {
	      case (ACTION_FOTO):
	    	// Cancelled or failed captures are ignored, so nothing is stored.
	    	if (resultCode == Activity.RESULT_OK) {

		        try{
		            		            
		            TImagenes imagenesNovedad = new TImagenes();		            
		            
		            //Obtener ruta capturada
		            imagenesNovedad.setImagen(data.getDataString());
		            imagenesNovedad.setIdviaje(idviaje);
		            imagenesNovedad.setDettipo(novedad);
		            imagenesNovedad.setContenedor(contenedor);
		            // Links the image to the novelty inserted on this screen through its returned
		            // id.
		            imagenesNovedad.setIdsincro(ultimanovedad);
		            imagenesNovedad.setTipo("NOVEDAD");
		                               
		            
		            consulta.insertImagen(imagenesNovedad, 0);
		            
		            // Integer.valueOf(idviaje) throws for a non-numeric trip id, but insertImagen
		            // has already run, so the image is stored and only this trace line is replaced
		            // by the exception text.
		            saveFile(data.getDataString()+" NOV "+idnovedad+" IDDETREM "+Integer.valueOf(idviaje));
		            
		        }catch(Exception e){
		        	saveFile(e.toString());
		            Toast.makeText(this,e.toString(), Toast.LENGTH_SHORT).show();
		        }	    		
	    		
	      	}
	    	break;
	      }	    	

		}
		

		// Save File
		private void saveFile(String texto){		
				
			try
			{
			    // Add the line to the file
			    
				//Get the current date and time
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
				// The timestamp puts an underscore between the date and the time, so each trace
				// line starts with one space-free token.
				String currentDateandTime = sdf.format(new Date());			    	
				
				
			    // The trace file lives in the app-specific external files directory and is created
			    // on first use.
			    File textFile = new File(getExternalFilesDir(null), "TraceFile.txt");
			    if (!textFile.exists())
			    {
			        textFile.createNewFile();
			    }
	
			    // Opening the writer with append set to true keeps earlier trace lines; each entry
			    // ends with a CRLF line ending.
			    BufferedWriter writer = new BufferedWriter(new FileWriter(textFile, true));
			    writer.write(currentDateandTime+" "+texto + "\r\n");
			    writer.close();
			    // Refresh the data so it can seen when the device is plugged in a
			    // computer. You may have to unplug and replug in order to see the
			    // file on the device.
			    MediaScannerConnection.scanFile(this, new String[] { textFile.toString() }, null, null);
			    
			}
			catch (IOException e)
			{
			    // Write failures are only logged, so tracing never interrupts the caller.
			    Log.e("com.example.FileTest", "Unable to write to the TraceFile.txt file.");
			}
		}
				
		
		
	}
