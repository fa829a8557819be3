/*
 * Shows a pick list whose content is chosen by the "opcion" extra and returns the tapped text to
 * the caller as the data URI of a RESULT_OK Intent. The rows come from fixed strings, from
 * ConsultasAsignacion queries, or, for codes 70 and 71, from HTTP requests sent through
 * TaskReturn, whose responses reach postResult. For history (70), the scroll listener pages
 * through results: reaching the bottom raises pg, and coming to rest at the top lowers it; each
 * change calls refrescarHistorico, which shows a short progress dialog and sends the request
 * again. The fields pg, enRefresh, adapter, lvString and enty are shared by these callbacks, and
 * getGlobal must run before any request because it builds urlBase and urlAdd.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;

import elnorex.TaskReturn;

/**
 * postResult implements the TaskReturn interface and switches on the same request codes that are
 * passed to each TaskReturn, so every request code must also have a case there.
 */
public class ActivityOpciones extends Activity implements TaskReturn.IApiAccessResponse{
	/**
	 * Request codes, matched against the "opcion" extra in onCreate and passed to TaskReturn; only
	 * 70 and 71 load their rows over the network.
	 */
	private static final int ACTION_TAKE_TIPO_REPORTE = 6;
	private static final int ACTION_TAKE_COLOR_CABINA = 4;
	private static final int ACTION_TAKE_COLOR_CONTENEDOR = 5;
	private static final int ACTION_TAKE_TRANSPORTE = 8;
	private static final int ACTION_TAKE_TAMCONTENEDOR = 7;
	private static final int ACTION_TAKE_MARCAVEHICULO = 9;
	private static final int ACTION_TAKE_REPORTES_PLATAFORMA = 71;
	private static final int ACTION_TAKE_HISTORICO_PLATAFORMA = 70;
	private static final int ACTION_TAKE_RUTA = 17;
	private static final int ACTION_TAKE_CLIENTE = 16;
	//DATOS PARA LOGIN
	private String session="";
	private String usuario="";
	private String imei="";
	private String urlAdd="";
	private String urlBase="";
	//PARA SCROLL SOBRE ITEMS
	private int scroll_state = -1;
	/**
	 * First visible row index, written by onScroll and read in onScrollStateChanged; a value of 0
	 * means the list is at the top.
	 */
	private int firstVisibleItemUp=-1;
	//PARA VERIFICAR LISTVIEW
	private ListView lvString;
	private ArrayAdapter<String> adapter;
	private Integer opcion;
	private UrlEncodedFormEntity enty;
	/**
	 * Gate for the top-of-list page-back: false at start and while a page is loading, and set true
	 * 2 seconds after a history result is shown, so scrolling to the top does nothing before the
	 * first history page arrives.
	 */
	private boolean enRefresh = false;
	/**
	 * Zero-based page number sent as the pg query value; it is raised at the bottom of the list
	 * and lowered at the top, but never below 0.
	 */
	private int pg = 0;
	private ProgressDialog progressDialog;
	/**
	 * Value of lastItem already handled at the bottom, so the many onScroll calls while the end
	 * stays visible trigger only one page load; it is reset to 0 as soon as the end is no longer
	 * visible.
	 */
	private int preLast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_opciones);
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
			// Must come before the switch, because the network cases build their URLs from urlBase
			// and urlAdd; if getGlobal fails, both stay empty strings.
			getGlobal();
			
		    LinearLayout linearBuscar = (LinearLayout) findViewById(R.id.linearBuscar);
		    // The search box is visible by default and is hidden only for the network lists 70 and
		    // 71.
		    linearBuscar.setVisibility(View.VISIBLE);
		
			ArrayList<String> listaStrings = new ArrayList<String>();
			ConsultasAsignacion consultasAsignacion= new ConsultasAsignacion(this);
			
			try {
				Bundle parametros = this.getIntent().getExtras();
			    if(parametros !=null){
			    	// getInt gives 0 when the key is absent, which matches no case, so the list
			    	// stays empty.
			    	opcion= parametros.getInt("opcion");
			    	ArrayList<String> items;
			    	switch (opcion){
				         case ACTION_TAKE_COLOR_CABINA:this.setTitle("COLOR CABINA");
					        items= consultasAsignacion.getColorCabina();
				       		listaStrings.addAll(items); 
				       		Toast.makeText(getApplicationContext(), "TAM:" +Integer.toString(items.size()), Toast.LENGTH_SHORT).show();
				       		break;	
			    		case ACTION_TAKE_COLOR_CONTENEDOR:this.setTitle("COLOR CONTENEDOR");
			            	listaStrings.add("Amarillo");
			            	listaStrings.add("Azul");
			            	listaStrings.add("Blanco");
			            	listaStrings.add("Cafe");
			            	listaStrings.add("Gris");
			            	listaStrings.add("Naranja");
			            	listaStrings.add("Rojo");
			            	listaStrings.add("Verde");
			           		break;	
			    		case ACTION_TAKE_TIPO_REPORTE:this.setTitle("TIPO REPORTE");
			    			listaStrings.add("INSTALACION");
			    			listaStrings.add("DESINSTALACION");
			    			listaStrings.add("CARGUE");
			    			listaStrings.add("DESCARGUE");
			    			listaStrings.add("NOVEDAD");
			    			listaStrings.add("OTRO");
			       		break;
			               
			    		case ACTION_TAKE_TAMCONTENEDOR:this.setTitle("TAMAÑO CONTENEDOR");				         		
				         		 listaStrings.add("20");
				         		 listaStrings.add("40");
				         		 listaStrings.add("FURGON");
				         break;
			    		case ACTION_TAKE_TRANSPORTE:this.setTitle("TRANSPORTE");
			    			
				       		items= consultasAsignacion.getTransporte();
				       		listaStrings.addAll(items); 
				       		Toast.makeText(getApplicationContext(), "TAM:" +Integer.toString(items.size()), Toast.LENGTH_SHORT).show();
				        break;
			    		case ACTION_TAKE_MARCAVEHICULO:this.setTitle("MARCA VEHICULO");
				       		items= consultasAsignacion.getMarcavehiculo();
				       		listaStrings.addAll(items); 
				       		Toast.makeText(getApplicationContext(), "TAM:" +Integer.toString(items.size()), Toast.LENGTH_SHORT).show();
				        break;
			    		case ACTION_TAKE_CLIENTE:this.setTitle("CLIENTE");
			    		items= consultasAsignacion.getClientes();
			       		listaStrings.addAll(items); 
			       		Toast.makeText(getApplicationContext(), "TAM:" +Integer.toString(items.size()), Toast.LENGTH_SHORT).show();
			        break;
			    		case ACTION_TAKE_RUTA:
			    			this.setTitle("RUTA");
			    			
			    			String cliente = parametros.getString("cliente");
				       		items= consultasAsignacion.getRutas(cliente);
				       		listaStrings.addAll(items); 
				       		Toast.makeText(getApplicationContext(), "TAM:" +Integer.toString(items.size()), Toast.LENGTH_SHORT).show();
				        break;
			    		case ACTION_TAKE_HISTORICO_PLATAFORMA:
			    			linearBuscar.setVisibility(View.GONE);
			    			this.setTitle("HISTORICO "+parametros.getString("contenedor"));
			    			String idviaje = parametros.getString("idviaje");					
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
							nameValuePairs.add(new BasicNameValuePair("idviaje", idviaje));	
							// This constructor can throw UnsupportedEncodingException, which lands
							// in the catch below and shows a toast.
							enty=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
							// The first history request asks for page pg, which is still 0 here.
							// refrescarHistorico later repeats the request for other pages.
							String urlT=this.urlBase+"traerjsonss.php?op=13&op2=0&pg="+String.valueOf(pg)+urlAdd;
							TaskReturn task1 = new TaskReturn(urlT,enty,ACTION_TAKE_HISTORICO_PLATAFORMA,getApplicationContext());					
							task1.delegate=this;
							task1.execute(new String[] {urlT});	
			        	break;
			    		case ACTION_TAKE_REPORTES_PLATAFORMA:
			    			linearBuscar.setVisibility(View.GONE);
			    			this.setTitle("REPORTES "+parametros.getString("contenedor"));
			    			String idviaje1 = parametros.getString("idviaje");					
							List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(1);
							nameValuePairs1.add(new BasicNameValuePair("idviaje", idviaje1));	
							enty=new UrlEncodedFormEntity(nameValuePairs1,"UTF-8");
							// Reports are fetched in one request with no pg value, so paging
							// applies only to history.
							String urlT1=this.urlBase+"traerjsonss.php?op=14"+urlAdd;
							TaskReturn task11 = new TaskReturn(urlT1,enty,ACTION_TAKE_REPORTES_PLATAFORMA,getApplicationContext());					
							task11.delegate=this;
							task11.execute(new String[] {urlT1});	
			        	break;
			        default:
			        	break;
			    	}			    	
			    }	
			} 
			catch (Exception e) {
				// Any failure while filling the list, including a query error, only shows a toast;
				// the list below is still built from whatever rows were added.
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

			}
			
			lvString = (ListView) findViewById(R.id.listViewOpciones);
			// For codes 70 and 71 this adapter starts empty, and postResult later replaces it with
			// one holding the server rows.
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaStrings);
			lvString.setAdapter(adapter);
			
			lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter, so after a search filter the position refers
				// to the filtered rows, not the full list.
				String cad = (String) lvString.getAdapter().getItem(position);
				Intent data = new Intent();
				// The chosen text is carried as the Intent's data; for example tapping "Azul"
				// returns Uri.parse("Azul").
				data.setData(Uri.parse(cad));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
			 lvString.setOnScrollListener(new AbsListView.OnScrollListener(){

		            @Override
		            public void onScrollStateChanged(AbsListView view, int scrollState) {
		            	saveFile("STATE "+String.valueOf(scrollState));
		                scroll_state = scrollState;		                
		                // Page-back runs only when the list has come to rest and enRefresh allows
		                // it; scroll_state is then set back to -1.
		                if(enRefresh && scroll_state ==SCROLL_STATE_IDLE){		                	
			        		scroll_state = -1;
			        		if(firstVisibleItemUp ==0 ){
			        			// The pg > 0 check keeps the page number from going negative when
			        			// the first page is already shown.
			        			if(pg>0){
			            			pg--;	
			            			refrescarHistorico();				            			
			            		}
			        		}		        			        		
		        		}
		        	}
		            @Override
		            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            
		            /*	Aqui listener de scroll para la barra superior*/		         
		            firstVisibleItemUp=firstVisibleItem;	
		            
		            /*	Aqui listener de scroll para la barra inferior*/
		            int lastItem = firstVisibleItem + visibleItemCount; 
		            // lastItem equals totalItemCount only while the final row is on screen.
		            if(lastItem == totalItemCount) {
		                if(preLast!=lastItem){ 
		                	preLast=lastItem; 
			                saveFile("Ultimo " + String.valueOf(lastItem));
		                	// Only the history pages (opcion 70) load more rows at the bottom. A
		                	// full page is assumed to hold at least 40 rows. For example, with
		                	// 40 rows, first visible 33 and 7 visible, lastItem is 40 and matches
		                	// the total, so pg becomes 1 and the next page loads.
		                	if(lastItem>=40 && opcion == ACTION_TAKE_HISTORICO_PLATAFORMA){
		            			pg ++;	
		            			refrescarHistorico();						            			
		                	}
		                }
		            }else preLast=0 ;
		           
		        }
		           
		       });
			 
			 
			 EditText textBuscar= (EditText) findViewById(R.id.editTextBuscar);
	        textBuscar.addTextChangedListener(new TextWatcher(){
	            public void afterTextChanged(Editable s) {
	                
	            }
	            public void  beforeTextChanged(CharSequence s, int start, int count, int after){
	                   
	            }
	            public void  onTextChanged(CharSequence s, int start, int before, int count){
	            	
	                 try {
						// ArrayAdapter filters asynchronously and matches the typed text against
						// the start of each row's text or its words.
						adapter.getFilter().filter(s);
					} catch (Exception e) {
						e.printStackTrace();
					}
	                 
	            }
	            
	        });
				 
			 
	}

	/**
	 * Reloads the history list for the current pg: it starts the progress dialog, blocks further
	 * page-backs by clearing enRefresh, rebuilds the form body from the "idviaje" extra and sends
	 * the request again. The response arrives in postResult, which turns enRefresh back on.
	 */
	private void refrescarHistorico() {
		try{
		 new LoadViewTask().execute();
		 enRefresh = false;
		 // pg can rise above 0 only in the history case, so the extras read here are the ones that
		 // opened this history screen.
		 String idviaje = this.getIntent().getExtras().getString("idviaje");				
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("idviaje", idviaje));							        				
			try {
				enty=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
									
		String urlT=urlBase+"traerjsonss.php?op=13&op2=0&pg="+String.valueOf(pg)+urlAdd;
		TaskReturn task = new TaskReturn(urlT,enty,ACTION_TAKE_HISTORICO_PLATAFORMA,getApplicationContext());					
		task.delegate=this;
		task.execute(new String[] {urlT});
		}catch(Exception ex){			
			
		}	
	}

	/**
	 * Turns a URL-encoded reply whose objects are embedded as quoted strings into plain JSON by
	 * decoding it, removing every backslash and dropping the quotes around objects. For example,
	 * "r":["{\"fecha\":\"x\"}"] becomes "r":[{"fecha":"x"}].
	 */
	public String convertStandardJSONString(String data_json){		
		data_json = Uri.decode(data_json);
		data_json = data_json.replace("\\", "");
		data_json = data_json.replace("\"{", "{");
		data_json = data_json.replace("}\",", "},");
		data_json = data_json.replace("}\"", "}");
		return data_json;
	}

	@Override
	public void postResult(String asyncresult, Integer opcion, int id,
			String extra) {
		
		try{
			final String result = asyncresult;	
			// Every raw reply is appended to the trace file before it is parsed.
			saveFile(result);
			ArrayList<String> listaStrings = new ArrayList<String>();
	    	switch(opcion){
		    	case ACTION_TAKE_HISTORICO_PLATAFORMA:
		    		JSONArray cast;
			       	try {
		        		// The reply must be an object with an array "r"; a missing field makes
		        		// getString throw, and the rows parsed before it are still shown.
		        		cast = new JSONObject(result).getJSONArray("r");
			      
		        	for(int i = 0 ; i < cast.length();i++)  {
		        		JSONObject datos = cast.getJSONObject(i);
		        		// Each row is three lines, for example "fecha", then "localizacion", then
		        		// "eventof", followed by "Vel:10 Rum: 90Bat :80".
		        		listaStrings.add(datos.getString("fecha")+"\r\n"+datos.getString("localizacion")+"\r\n"+datos.getString("eventof")+"\r\nVel:"+datos.getString("velocidad")+" Rum: "+datos.getString("rumbo")+"Bat :"+datos.getString("bateria"));
		        	}
		        } catch (JSONException e) {
		        	saveFile(e.toString());
					e.printStackTrace();
				}
			       	
			       	lvString = (ListView) findViewById(R.id.listViewOpciones);
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaStrings);
					lvString.setAdapter(adapter);
					
					 Handler handler = new Handler();
					   // After 2 seconds, page-back is re-enabled and the loading dialog is
					   // closed. The dismiss is wrapped because progressDialog is still null for
					   // the first page requested from onCreate.
					   handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	enRefresh=true;
					    	try{progressDialog.dismiss();}catch(Exception ex){}
					        
					    } 
					}, 2000);
											
		    	break;	
		    	case ACTION_TAKE_REPORTES_PLATAFORMA:
		    	
		        	try {
		        		// Report replies go through convertStandardJSONString first, unlike
		        		// history replies.
		        		cast = new JSONObject(convertStandardJSONString(result)).getJSONArray("r");
			      
		        	for(int i = 0 ; i < cast.length();i++)  {
		        		JSONObject datos = cast.getJSONObject(i);
		        		listaStrings.add(datos.getString("fecha")+"\r\n"+datos.getString("observacion")+"\r\n"+datos.getString("tiposeguimiento"));
		        	}
		        } catch (JSONException e) {
		        	saveFile(e.toString());
					e.printStackTrace();
				}
			       	
			       	lvString = (ListView) findViewById(R.id.listViewOpciones);
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaStrings);
					lvString.setAdapter(adapter);
											
		    	break;	
		    	
	    	}
		}catch(Exception ex){
			Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
		}}
	/**
	 * Copies the login values from the Global application object and builds the query suffix
	 * appended to every URL, in the form "&imei=…&session=…&usuario=…". A failure, such as the
	 * application not being a Global, is ignored and leaves the fields empty.
	 */
	public void getGlobal(){
		try{
			//OBTENER DATOS GLOBALES DE USUARIO
			 Global globalVariable = (Global) getApplicationContext();
			 session = globalVariable.getSession();
			 usuario = globalVariable.getUsuario();
			 imei = globalVariable.getImei();
			 urlBase = globalVariable.getUrlBase();
			 urlAdd="&imei="+imei+"&session="+session+"&usuario="+usuario;
		}catch(Exception ex){
			
		}
	}
	/**
	 * Appends one line to TraceFile.txt in the app's external files directory, with the timestamp
	 * written directly before the text and no separator. The file is then passed to the media
	 * scanner; an IOException only shows a toast.
	 */
	private void saveFile(String texto){
		try {
			 
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		    String currentDateandTime = sdf.format(new Date());
	      
	   
	        File traceFile = new File(getExternalFilesDir(null),"TraceFile.txt");	        
				        
	         
	        if(!traceFile.exists()) traceFile.createNewFile();	       
	        
	        BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, true));
	         
	        writer.write(currentDateandTime+texto+"\r\n");
	        writer.close();

	 

	                MediaScannerConnection.scanFile(this, new String[] {traceFile.toString()}, null, null);
	    

	    } catch (IOException e) {

	        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

	    }
		 
	}
	/**
	 * Shows a modal spinner for about half a second. doInBackground waits five times for 100 ms
	 * and reports 25, 50, 75, 100 and 125 as progress, and onPostExecute dismisses the dialog.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void>
    {
        protected void onPreExecute()
        {
            // This assigns the shared field, so the delayed runnable in postResult dismisses the
            // same dialog.
            progressDialog = new ProgressDialog(ActivityOpciones.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Cargando...");
            progressDialog.setMessage("Por favor espere...");
            // Back presses cannot close the dialog; only onPostExecute or postResult closes it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                synchronized (this)
                {
                    int counter = 0;
                    while(counter <= 4)
                    {
                        // Nothing in this class calls notify on this task, so each wait simply
                        // runs out after 100 ms.
                        this.wait(100);
                        counter++;
                        publishProgress(counter*25);
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // values[0] is the counter times 25.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            progressDialog.dismiss();
        }    
    }
}
