/*
 * Shows the detail rows of one remision from a local store and keeps that store in step with a
 * remote service. onCreate reads the remision from the launching intent and takes session data
 * from the application object. It then wires two search buttons and a filter box that reload the
 * list through ConsultasEntregas, and finally calls sincronizacion_inicial. Each sync method
 * clears a local table and sends a form-encoded POST through TaskReturn with this activity as
 * delegate. postResult tells the two replies apart by their opcion code and inserts the parsed
 * rows; onActivityResult confirms and stores a chosen novedad before opening the returns screen.
 */
package belvilia.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.eltetec.Global;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belvilia.customlist_entregas.CustomListAdapter;
import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TDetRemision_entregas;
import belvilia.tablas_entregas.TSubDet_entregas;

import elnorex.TaskReturn;

public class ActivityDetRemisionesEntregas extends Activity implements TaskReturn.IApiAccessResponse {
	private ListView lvString;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> listaStrings;
	private ConsultasEntregas consultasEntregas;
	/**
	 * Static, so one client is shared by every instance of this activity and is replaced each time
	 * onCreate runs.
	 */
	private static HttpClient httpclient;
	/**
	 * Comes from the "remision" extra; stays null when the intent has no extras, and is then used
	 * as-is in the counts and in the sync requests.
	 */
	private String remision;
	/**
	 * session, usuario and imei stay empty strings until getGlobal copies them from the
	 * application object.
	 */
	private String session = "";
    private String usuario = "";
    private String imei = "";
    private String urlAdd = "";
    private String urlBase = "";
    /**
     * Request body of the latest sync call; each sync method overwrites it before creating its
     * task.
     */
    private UrlEncodedFormEntity enty;
    private Utils utils ; 
    
	/**
	 * Request code matched in onActivityResult; ACTION_VALORRECAUDADO has no case there.
	 */
	private static final int ACTION_NOVEDADES = 20;
    private static final int ACTION_VALORRECAUDADO = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_det_remisiones_entregas);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
		utils = new Utils(getApplicationContext());
        // With no extras the title keeps its default and remision stays null.
        Bundle parametros = this.getIntent().getExtras();
        if(parametros !=null){
        	remision = parametros.getString("remision");
        	setTitle("REMISION " + remision);
        	}
		
        // getGlobal must run before urlAdd is built, or the three values would still be empty;
        // with imei "123", session "abc" and usuario "u" the result is
        // "&imei=123&session=abc&usuario=u".
        getGlobal();
        urlAdd = "&imei=" + imei + "&session=" + session + "&usuario=" + usuario;
		httpclient = new DefaultHttpClient();
		
        try{
            // If construction throws, the error is only shown and the field stays null, so every
            // later query through it fails.
            consultasEntregas = new ConsultasEntregas(this);
        }catch(Exception e){
        	Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
        }
        lvString = (ListView) findViewById(R.id.listViewDetRemisiones);
        
        ImageButton botonBuscar = (ImageButton) findViewById(R.id.buttonBuscar);
        
		botonBuscar.requestFocus();
		// Loads every detail row (empty filter) with 0 as second argument; the button below
		// differs only by passing 1.
		botonBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
				ArrayList<TDetRemision_entregas> detRemisionesItems = new ArrayList<TDetRemision_entregas>();
	            // The freshly created list is replaced at once by the query result; a new adapter
	            // is built on each click.
	            detRemisionesItems = consultasEntregas.getListDetRemisiones("",0);
	            CustomListAdapter adapter = new CustomListAdapter(ActivityDetRemisionesEntregas.this, detRemisionesItems);
	            lvString = (ListView) findViewById(R.id.listViewDetRemisiones);
	            lvString.setAdapter(adapter);
				}catch(Exception e){
					Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ImageButton botonBuscarSE = (ImageButton) findViewById(R.id.imageButtonFE);
        
		botonBuscarSE.requestFocus();
		botonBuscarSE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
				ArrayList<TDetRemision_entregas> detRemisionesItems = new ArrayList<TDetRemision_entregas>();
	            detRemisionesItems = consultasEntregas.getListDetRemisiones("",1);
	            CustomListAdapter adapter = new CustomListAdapter(ActivityDetRemisionesEntregas.this, detRemisionesItems);
	            lvString = (ListView) findViewById(R.id.listViewDetRemisiones);
	            lvString.setAdapter(adapter);
				}catch(Exception e){
					Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
        lvString.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position tiene la posicion seleccionada
				
			
			}			
		});
        EditText textBuscar  = (EditText) findViewById(R.id.editTextBuscar);
        // Each keystroke reruns the query with the whole typed text and flag 0; errors here only
        // reach the log, unlike the buttons, which show a toast.
        textBuscar.addTextChangedListener(new TextWatcher(){
             
            // Recarga la lista filtrando por el texto escrito
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
               try {  
            	   ArrayList<TDetRemision_entregas> detRemisionesItems = new ArrayList<TDetRemision_entregas>();
   	            	detRemisionesItems = consultasEntregas.getListDetRemisiones(s.toString(),0);
   	            CustomListAdapter adapter = new CustomListAdapter(ActivityDetRemisionesEntregas.this, detRemisionesItems);
   	            lvString = (ListView) findViewById(R.id.listViewDetRemisiones);
   	            lvString.setAdapter(adapter);
            	} catch (Exception e){
            		e.printStackTrace();
            	}
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
 
            }
 
            @Override
            public void afterTextChanged(Editable s){
 
            }
        });
		// Runs last, after consultasEntregas and the list view are set, because both the count
		// check and the sync use them.
		sincronizacion_inicial();
	}
	
	private void sincronizacion_inicial (){
		// Syncing happens when the local table has no detail rows of this remision, or also holds
		// rows of another one (kept there while their changes wait to be sent). Otherwise the
		// existing rows are kept as they are.
		int registros = consultasEntregas.cantidadDetRemisiones(remision);
		// registros counts rows of this remision, the second call counts all rows: 5 and 5 skips
		// the sync, 5 and 8 syncs, and 0 always syncs.
		if (registros==0 || registros!=consultasEntregas.cantidadDetRemisiones()){
			Toast.makeText(getApplicationContext(),"Sincronizando Remisión", Toast.LENGTH_SHORT).show();
			// Both requests are started one after the other without waiting; each reply reaches
			// postResult on its own, in whatever order the tasks finish.
			sincronizar_det_remisiones();
			sincronizar_subdet_remisiones();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only ACTION_NOVEDADES is handled, and only with RESULT_OK; any other result is ignored.
	    switch (requestCode) {
	    case ACTION_NOVEDADES:
	        if (resultCode == RESULT_OK) {
	        	Toast.makeText(this, data.getDataString(), Toast.LENGTH_SHORT).show();
	            Toast.makeText(this, data.getStringExtra("iddetremision"), Toast.LENGTH_SHORT).show();
	            // The novedad comes from the returned intent's data string and the detail id from
	            // its "iddetremision" extra; both are final so the dialog listener can use them.
	            final String novedad = data.getDataString();
	            final String iddetremision = data.getStringExtra("iddetremision");
	            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	            alertDialog.setMessage("Esta seguro que agrega la novedad " + data.getDataString() +"?");
	            // Only an "SI" button is set, so dismissing the dialog stores nothing.
	            alertDialog.setButton("SI",new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	    				// The message returned by the insert is written to a file by
	    				// utils.saveFile and also shown.
	    				ConsultasEntregas consulta = new ConsultasEntregas(ActivityDetRemisionesEntregas.this);
	    				String respuesta = consulta.insertDetNovedadRemision(novedad, iddetremision);
	    				utils.saveFile(respuesta);
	    				Toast.makeText(ActivityDetRemisionesEntregas.this, respuesta , Toast.LENGTH_SHORT).show();
	    				Intent i=new Intent(ActivityDetRemisionesEntregas.this, ActivityDevolucionProductosEntregas.class);
	    				i.putExtra("iddetremision", iddetremision);
	    				i.putExtra("novedad", novedad);
	    				// Request code 21 has no case in the switch above, so the result of the
	    				// returns screen is not handled here.
	    				startActivityForResult(i, 21); 
	                }
	            });
	            alertDialog.show();
	        }
	        break;
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_det_remisiones_entregas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret_val;
		
		switch (item.getItemId()) {			

		// Manual sync runs both requests whatever the local counts are, unlike
		// sincronizacion_inicial.
		case R.id.action_sincronizar_detremision:
			try{
				sincronizar_det_remisiones();		
				sincronizar_subdet_remisiones();
			} catch(Exception e){
				Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
			}
            ret_val = true;
			break;
		case R.id.action_estado_sincronizacion:
			try{
	            // One toast lists the unsynced counts of three tables, selected by the keys
	            // "detremision", "novedades" and "devolucion".
	            Toast.makeText(getApplicationContext(),
						"SIN SINCRONIZAR\r\n" +
						 "Detalle Rem " + Integer.toString(consultasEntregas.getCantidadSinSincronizacion("detremision")) + "\r\n" +
						 "Novedades " + Integer.toString(consultasEntregas.getCantidadSinSincronizacion("novedades")) + "\r\n" + 
						 "Devoluciones " + Integer.toString(consultasEntregas.getCantidadSinSincronizacion("devolucion")) + "\r\n" ,Toast.LENGTH_SHORT).show(); 
			}catch(Exception e){
				Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
			}
			ret_val = true;
			break;	
		default:
			// Unknown items go to the default handling, whose result is returned unchanged.
			ret_val = super.onOptionsItemSelected(item);
		}

		return ret_val;
	}
	//Parte de la sincronizacion
    static final int SINCRONIZAR_DET_REMISION = 1;
    static final int SINCRONIZAR_SUB_DETREMISION = 2;
    
    private void sincronizar_det_remisiones(){
		try{
		
		// Local rows are deleted before the request goes out, except those whose changes are not
		// sent yet, so only these stay until postResult stores the reply. sincronizacion_inicial
		// fetches again on reopening when this remision has no rows left or other rows remain.
		consultasEntregas.delDetRemisiones();
		
		// Two form fields are sent: the current remision and a fixed "fecha" value.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("remision", remision));
		nameValuePairs.add(new BasicNameValuePair("fecha", "2015/05/01"));
		enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		// op=8 asks for the detail rows; the reply is parsed by the SINCRONIZAR_DET_REMISION case
		// of postResult.
		String urlT = "traerjsonss.php?op=8";
					
		TaskReturn task = new TaskReturn(urlT, enty,SINCRONIZAR_DET_REMISION,getApplicationContext()); 
		// The delegate must be set before execute so the reply is routed to postResult.
		task.delegate=this;
		task.execute(task.getUrl());
		
		} catch (Exception e){
			// Failures here are only written by utils.saveFile; no toast is shown.
			utils.saveFile(e.toString());
		}		
	}
    
    
    private void sincronizar_subdet_remisiones(){
		try{
		
		// Same flow as sincronizar_det_remisiones, with op=25 and code 2, for the product rows of
		// each detail.
		consultasEntregas.delSubDetRemisiones();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("remision", remision));
		nameValuePairs.add(new BasicNameValuePair("fecha", "2015/05/01"));
		enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		String urlT = "traerjsonss.php?op=25";
					
		TaskReturn task = new TaskReturn(urlT, enty,SINCRONIZAR_SUB_DETREMISION,getApplicationContext()); 
		task.delegate=this;
		task.execute(task.getUrl());
		
		} catch (Exception e){
			utils.saveFile(e.toString());
		}		
	}
	
	//Realizamos el WebService
	class TheTask extends AsyncTask<String, Void, String> {
		/**
		 * Holds the URL, any partial text and the exception when the request fails; stays null
		 * otherwise.
		 */
		public String f;
		  private String url;
		  /**
		   * Looked up when the task is constructed, so the layout must already be set by then.
		   */
		  final EditText textError  = (EditText) findViewById(R.id.editTextError2);
		  private UrlEncodedFormEntity enty;

		  TheTask(String url, UrlEncodedFormEntity enty) {
		    this.url = url;
		    this.enty = enty;
		  }

		  @Override
		  protected String doInBackground(String... urls) {
		  	String text ="";
		  	try{
		  		HttpPost httppost = new HttpPost(urls[0]);
	  		    httppost.setEntity(enty);
	  		      
	  		    // Sends through the static client of ActivityMainsEntregas, not through the
	  		    // httpclient field of this activity.
	  		    HttpResponse resp = ActivityMainsEntregas.httpclient.execute(httppost);
	  		    HttpEntity ent = resp.getEntity();
	  		    
	  		    text = EntityUtils.toString(ent);
	  		  
		  	}catch (Exception e) {
		  		f = urls[0] + " " + text + " " + e.toString();
		  		e.printStackTrace();
		    }  
		  	// On failure the text is empty or partial; onPostExecute skips empty results.
		  	return text;
		  }
		  /**
		   * Unwraps objects sent as strings: {"r":["{\"a\":1}","{\"a\":2}"]} loses its
		   * backslashes, then "{ becomes {, }", becomes }, and }" becomes }, giving
		   * {"r":[{"a":1},{"a":2}]}.
		   */
		  public String convertStandardJSONString(String data_json) {
			  data_json = data_json.replace("\\", "");
			  data_json = data_json.replace("\"{", "{");
			  data_json = data_json.replace("}\",", "},");
			  data_json = data_json.replace("}\"", "}");
			  return data_json;
			}
		  
		  @Override
		  protected void onPostExecute(String result) {
		    super.onPostExecute(result);
		    // A null or empty result is skipped silently.
		    if (result != null) {
		    	if (result.toString().length()>0){
		    		JSONObject json = null;
					 try {
							//Parse Json
							json = new JSONObject(convertStandardJSONString(result));
							JSONArray cast = json.getJSONArray("r");
							//Si se ha podido tener algún dato
							if (cast.length() > 0 ){ 
						        ListView lvString = (ListView) findViewById(R.id.listViewDetRemisiones);
						        ArrayList<String> listaStrings = new ArrayList<String>();
						                // The list is emptied with an empty adapter before the
						                // rows are stored, so it stays empty until the next
						                // search.
						                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityDetRemisionesEntregas.this,android.R.layout.simple_list_item_1,listaStrings);
						                lvString.setAdapter(adapter);
							//Recorremos los datos retornados
							for (int i=0; i<cast.length(); i++){
								JSONObject datos = cast.getJSONObject(i);
								TDetRemision_entregas detremision = new TDetRemision_entregas();
								detremision.setIddetremision(datos.getInt("iddetremision"));
								detremision.setIdremision(datos.getInt("idremision"));
								detremision.setCliente(datos.getString("cliente"));
								detremision.setNombrecliente(datos.getString("nombrecliente"));
								detremision.setDircliente(datos.getString("dircliente"));
								detremision.setLatitud(datos.getString("latitud"));
								detremision.setLongitud(datos.getString("longitud"));
								detremision.setVendedor(datos.getString("vendedor"));
								detremision.setPedido(datos.getString("pedido"));
								detremision.setIdcliente(datos.getInt("idcliente"));
								// This path sets estado 0 and inserts with 0, and reads no
								// "estado" field, unlike postResult.
								detremision.setEstado(0);
								try{
									consultasEntregas.insertDetRemisiones(detremision,0);
								}catch(Exception e){
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
								}
							}
							Toast.makeText(getApplicationContext(), "Descargados :" + Integer.toString(cast.length()), Toast.LENGTH_SHORT).show();
						}
		    		}catch (JSONException e) {
						Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
		    	}
		    }		  
		}
	}
    //Recuperamos las variables globales
	public void getGlobal (){
		// The cast only works when the application class is Global; otherwise it throws
		// ClassCastException.
		Global globalVariable = (Global) getApplicationContext();
		session = globalVariable.getSession();
	    usuario = globalVariable.getUsuario();
	    imei = globalVariable.getImei();
	    urlBase = globalVariable.getUrlBase();
	}

	@Override
	public void postResult(String asyncresult, Integer opcion, int id,
			String username) {
		try{
			String result = asyncresult;
			// The cleaned reply is written by utils.saveFile before parsing, so a reply that fails
			// to parse is still kept.
			result = utils.removeUTFCharacters(result);
			utils.saveFile(result);
			JSONObject json = null;

			switch( opcion) {
				case SINCRONIZAR_DET_REMISION:
					// A reply that is not an object or lacks "r" throws JSONException, which the
					// outer catch reports; then nothing is inserted.
					json = new JSONObject(result);
					JSONArray cast = json.getJSONArray("r");
					// Clears the visible list; the new rows appear only after a search button or
					// the filter reloads it.
					ListView lvString = (ListView) findViewById(R.id.listViewDetRemisiones);
					ArrayList<String> listaStrings = new ArrayList<String>();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityDetRemisionesEntregas.this,android.R.layout.simple_list_item_1,listaStrings);
					lvString.setAdapter(adapter);
					//Recorremos los datos retornados
					for (int i=0; i<cast.length(); i++){
						JSONObject datos = cast.getJSONObject(i);
						TDetRemision_entregas detremision = new TDetRemision_entregas();
						detremision.setIddetremision(datos.getInt("iddetremision"));
						detremision.setIdremision(datos.getInt("idremision"));
						detremision.setCliente(datos.getString("cliente"));
						detremision.setNombrecliente(datos.getString("nombrecliente"));
						detremision.setDircliente(datos.getString("dircliente"));
						detremision.setLatitud(datos.getString("latitud"));
						detremision.setLongitud(datos.getString("longitud"));
						detremision.setVendedor(datos.getString("vendedor"));
						detremision.setPedido(datos.getString("pedido"));
						detremision.setIdcliente(datos.getInt("idcliente"));
						// The server's "estado" goes to estadoentregado, while the local estado
						// starts at 0.
						detremision.setEstadoentregado(datos.getInt("estado"));
						detremision.setEstado(0);
						try{
							// Each row is inserted on its own, so a failing row is logged and
							// reported while the rest are still stored. A row kept by
							// delDetRemisiones keeps its unsent changes (opcion 1 does not
							// overwrite it).
							consultasEntregas.insertDetRemisiones(detremision,1);
						}catch(Exception e){
							utils.saveFile(e.toString());
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					Toast.makeText(getApplicationContext(), "Detalles de remision " + cast.length(), Toast.LENGTH_SHORT).show();
							// cast.length() counts the rows received, while this counts the rows
							// held locally. The two differ when some inserts failed or rows of
							// another remision still wait to be sent.
							Toast.makeText(getApplicationContext(), "Cantidad DetRemision "+ consultasEntregas.cantidadDetRemisiones(), Toast.LENGTH_SHORT).show();

				break;
				case SINCRONIZAR_SUB_DETREMISION:
					utils.saveFile(result);
					json = new JSONObject(result);
					// cast was declared in the first case; the switch body is one scope, so it can
					// be assigned here, and it must be assigned because that declaration did not
					// run on this path.
					cast = json.getJSONArray("r");
					//Recorremos los datos retornados
					for (int i=0; i<cast.length(); i++){
						JSONObject datos = cast.getJSONObject(i);
						TSubDet_entregas subdetremision = new TSubDet_entregas();
						subdetremision.setIddetremision(datos.getInt("iddetremision"));
						subdetremision.setIdsubdet(datos.getInt("idsubdet"));
						subdetremision.setIditem(datos.getInt("iditem"));
						subdetremision.setProducto(datos.getString("producto"));
						subdetremision.setCantidad(datos.getInt("cantidad"));
						try{
							// Product rows are inserted with 0 as second argument, unlike the
							// detail rows above, which use 1.
							consultasEntregas.insertSubDetRemisiones(subdetremision,0);
						}catch(Exception e){
							utils.saveFile(e.toString());
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					// The first count is the rows received, the second the rows now held locally.
					Toast.makeText(getApplicationContext(), "Productos " + cast.length(), Toast.LENGTH_SHORT).show();
						Toast.makeText(getApplicationContext(), "Cantidad Productos "+ consultasEntregas.cantidadSubDetRemisiones(), Toast.LENGTH_SHORT).show();
					break;
				}
		}catch (Exception e){
			utils.saveFile(e.toString());
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		
	}
}
