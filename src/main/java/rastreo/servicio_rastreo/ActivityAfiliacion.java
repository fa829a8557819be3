/*
 * A registration screen: touching the type field opens a dialog of roles, the user fills in the
 * other fields, and afiliarse checks them and posts them through TaskReturn as form pairs plus a
 * JSON copy. postResult reads the {"r":{"success","msg"}} reply, shows the message and, on
 * success, opens ActivityLogin. On creation, getGlobal copies the session values from the Global
 * application object. A hidden expandable list is a second way to fill the type field, and the seg
 * flag keeps repeated touches from stacking dialogs.
 */
package rastreo.servicio_rastreo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.eltetec.Global;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import belvilia.actividades.ActivityLogin;

import elnorex.TaskReturn;

public class ActivityAfiliacion extends Activity implements TaskReturn.IApiAccessResponse{
	
	private String session="";
	private String usuario="";
	private String imei="";
	private String urlAdd="";
	private String urlBase="";
	/**
	 * Set to 1 while the type dialog is open, so the repeated touch events of one gesture open a
	 * single dialog. It is reset to 0 when an item is picked in popup_list_view, or the dialog is
	 * cancelled.
	 */
	private Integer seg =0;
	private Utils utils;
	private AlertDialog.Builder builderSingle;
	private UrlEncodedFormEntity enty;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_activity_afiliacion);
		utils =new Utils(getApplicationContext());
		getGlobal();
		ExpandableListView epView;
	    epView = (ExpandableListView)  findViewById(R.id.expandableListViewOpciones);//Expandible
	    // The list is hidden from the start; if it is ever shown, its child handler below fills
	    // the type field and hides the list again.
	    epView.setVisibility(View.GONE);
	    ExpandableListAdapter mAdapter = new MyExpandableListAdapter();
	    epView.setAdapter(mAdapter);
	    // Expanding group 0 places its children at the flat positions right after the header,
	    // which the child handler below relies on.
	    epView.expandGroup(0);
	    epView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning false lets the list do its default expand or collapse when a group is
                // tapped.
                return false;
            }
        });
	    epView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	    	  public boolean onChildClick(ExpandableListView parent, View v, 
	    	                  int groupPosition, int childPosition, long id) {
	    		  // Flat positions count the header: with the single group expanded at position 0,
	    		  // child 2 (Transportador) sits at flat position 3, so childPosition+1 picks the
	    		  // tapped child. This holds only while that one group is the only group.
	    		  String item = (String) parent.getItemAtPosition(childPosition+1);
	    		  EditText textTipo = (EditText) findViewById(R.id.editTextTipo);
	    		  textTipo.setText(item);
	    		  textTipo.setVisibility(View.VISIBLE);
	    		  epView.setVisibility(View.GONE);
	    	      return false;
	    	    }
	    	});
	    EditText textTipo = (EditText) findViewById(R.id.editTextTipo);
	    EditText textNombres = (EditText) findViewById(R.id.editTextiRH);
	    EditText textIdentidad = (EditText) findViewById(R.id.editTextIdentificacion);
	    EditText textTele = (EditText) findViewById(R.id.editTextTelefono);
	    EditText textEmail = (EditText) findViewById(R.id.editTextEmail);
	    EditText textPin = (EditText) findViewById(R.id.editTextPin);
	    Button botonRegistrarse = (Button) findViewById(R.id.buttonRegistrarse);
	    
	    textTipo.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					try {
						epView.setVisibility(View.GONE);
		    		    textTipo.setVisibility(View.VISIBLE);
		    		    if (seg == 0)
		    		    {
		    		    	seg=1;
		    		    	// The dialog offers five roles, a different list from the four
		    		    	// children in MyExpandableListAdapter.
		    		    	String[] children ={"Conductor","Dueño de Vehiculo","Trasportador","Generador de Carga","Operador Logistico"};
			    		    String titulo ="Tipo ?";
			    		    String opcion ="0";
			    		    popup_list_view(children,titulo,ActivityAfiliacion.this,opcion);
		    		    }
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_SHORT).show();
					}
	    		  // Returning true consumes every touch, so the EditText's own handling (focus,
	    		  // cursor, keyboard) never runs and the field works as a picker.
	    		  return true;
				}
		});
	    
	    
	    
	    	    
	    
	    botonRegistrarse.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				afiliarse();
			}
		});
	    
	}
	
	
	
	/**
	 * Builds a single-choice dialog from children. Picking an item writes it into editTextTipo and
	 * sets seg back to 0, as cancel, back or a touch outside the dialog do.
	 */
	public void popup_list_view(String[] children, String titulo, final Context context,final String opcion){   		
		
		  builderSingle = new AlertDialog.Builder(context);
	      builderSingle.setIcon(R.drawable.ic_launcher);
	      builderSingle.setTitle(titulo);
	      final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);//O POSICION
	      arrayAdapter.addAll(children);
	      builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	          // dismiss() does not fire the cancel listener, so seg has to be reset here as well.
	          seg = 0;
	          dialog.dismiss();
	        }
	      });
	      builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
	      @Override
	      public void onCancel(DialogInterface dialog) {
	          // Fires for back and for touches outside the dialog, which cancel it rather than
	          // dismiss it.
	          seg = 0;
	        }
	      });
	      builderSingle.setAdapter(arrayAdapter,
	                new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                  String strName = arrayAdapter.getItem(which);
	                  EditText textTipo = (EditText) findViewById(R.id.editTextTipo);
	                  textTipo.setText(strName);
	                  // A dialog built with setAdapter closes itself after an item click, again
	                  // without calling onCancel, so seg is reset here too.
	                  seg = 0;
	              }
	          });

		      builderSingle.show();  
		
		
	 }

	
	public void afiliarse(){
		   try {
			   
			    EditText textTipo = (EditText) findViewById(R.id.editTextTipo);
			    EditText textNombres = (EditText) findViewById(R.id.editTextiRH);
			    EditText textApellidos = (EditText) findViewById(R.id.editTextApellidos);
			    EditText textIdentidad = (EditText) findViewById(R.id.editTextIdentificacion);
			    EditText textTele = (EditText) findViewById(R.id.editTextTelefono);
			    EditText textEmail = (EditText) findViewById(R.id.editTextEmail);
			    EditText textPin = (EditText) findViewById(R.id.editTextPin);
			    
			    // All seven fields must be non-empty before the email is checked, so an empty
			    // email gets the missing-data message and not the invalid-email one.
			    if ( (textTipo.getText().toString().length()>0) &&
			    	 (textNombres.getText().toString().length() >0 && 
			    	  textApellidos.getText().toString().length()>0 &&
			    	  textIdentidad.getText().toString().length()>0 &&
			    	  textTele.getText().toString().length() >0 &&
			    	  textEmail.getText().toString().length()>0 &&
			    	  textPin.getText().toString().length()>0 ) )
			    {
			    	
			    	if  ( isValidEmail(textEmail.getText().toString()) == true)
			    	{
					    // These are sent as form fields; the JSON below repeats the identity
					    // fields but carries neither tipo nor pin.
					    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
					    nameValuePairs.add(new BasicNameValuePair("tipo", textTipo.getText().toString()));
					    nameValuePairs.add(new BasicNameValuePair("nombres",textNombres.getText().toString()));//Manda Parametros al servidor
					    nameValuePairs.add(new BasicNameValuePair("apellidos", textApellidos.getText().toString()));
					    nameValuePairs.add(new BasicNameValuePair("identificacion", textIdentidad.getText().toString()));
					    nameValuePairs.add(new BasicNameValuePair("telefono", textTele.getText().toString()));
					    nameValuePairs.add(new BasicNameValuePair("email", textEmail.getText().toString()));
					    nameValuePairs.add(new BasicNameValuePair("pin", textPin.getText().toString()));
					   
					    
					    

					    String send="";
						
						try {
							JSONObject jsonObj = new JSONObject(); 
							jsonObj.put("identificacion", textIdentidad.getText().toString());
							jsonObj.put("nombres", textNombres.getText().toString());
							jsonObj.put("apellidos", textApellidos.getText().toString());
							jsonObj.put("email", textEmail.getText().toString());
							jsonObj.put("telefono", textTele.getText().toString());
							// Keys that have no form field are sent as empty strings.
							jsonObj.put("ciudad", "");
						    jsonObj.put("pais", "");
							jsonObj.put("rh", "");
							jsonObj.put("contactoemergencia", "");
							jsonObj.put("telefonoemergencia", "");
							jsonObj.put("licencia", "");
							jsonObj.put("vencimientolicencia", "");
							jsonObj.put("razonsocial", "");
							jsonObj.put("representantelegal", "");
							jsonObj.put("telefonoemergencia", "");
							jsonObj.put("telefonoempresa", "");
							jsonObj.put("nit", "");
							jsonObj.put("direccionempresa", "");
							// Uri.parse(...).toString() returns the same text, so send is the JSON
							// as built; if building it throws, send stays "" and the json pair is
							// posted empty.
							send = Uri.parse(jsonObj.toString()).toString();
						}
						catch (Exception e) {
						}
						
						nameValuePairs.add(new BasicNameValuePair("json", send));
						
						// An UnsupportedEncodingException here goes to the outer catch, which logs
						// it and shows it as a toast, and no request is sent.
						enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
					    String url = "savejsonss_afiliarse.php?op=1";
					    utils.saveFile(url);
					    TaskReturn task = new TaskReturn( url, enty,0,getApplicationContext());
						// The delegate is set before execute so that the reply reaches postResult
						// here.
						task.delegate = this;
						task.execute( task.getUrl() );
			    	}
			    else {
				    Toast.makeText(getApplicationContext(), "El EMAIL no es valido",Toast.LENGTH_LONG).show();
				}
					
			    }else {
			    	Toast.makeText(getApplicationContext(), "Algunos datos no se han llenado",Toast.LENGTH_LONG).show();
				}
		  }catch (Exception e) {
			  e.printStackTrace();
			  utils.saveFile(e.toString());
			  Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_SHORT).show();
		  }
		
   }

	public  class MyExpandableListAdapter extends BaseExpandableListAdapter {

		  /**
		   * One group with four children; the flat-position arithmetic in onCreate depends on this
		   * group being the only one.
		   */
		  private String[] groups = { "USTED ES:" };
		  private String[][] children = {{"Conductor","Dueño de Vehiculos","Transportador","Generador Carga"}};

		  @Override
		  public Object getChild(int groupPosition, int childPosition) {
		      return children[groupPosition][childPosition];
		  }

		  @Override
		  public long getChildId(int groupPosition, int childPosition) {
		      return childPosition;
		  }

		  @Override
		  public int getChildrenCount(int groupPosition) {
		      int i = 0;
		      try {
		          // An out-of-range groupPosition makes the lookup throw, and the count falls back
		          // to 0.
		          i = children[groupPosition].length;
		      } catch (Exception err) {

		      }
		      return i;
		  }

		  public TextView getGenericView() {
		      // Layout parameters for the ExpandableListView
		      AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		              ViewGroup.LayoutParams.MATCH_PARENT, 40);//ANCHO      ALTO

		      TextView textView = new TextView(ActivityAfiliacion.this);
		      // The height of 40 is in pixels, not density-independent units, so rows get shorter
		      // on denser screens.
		      textView.setLayoutParams(lp);
		      // Align the text to the left
		      textView.setGravity(Gravity.LEFT);
		      // Set the text starting position
		      textView.setPadding(36, 0, 0, 0);
		      return textView;
		  } 

		  @Override
		  public View getChildView(int groupPosition, int childPosition,
		          boolean isLastChild, View convertView, ViewGroup parent) {
		      // A new TextView is built for every row; convertView is not reused.
		      TextView textView = getGenericView();
		      textView.setText(getChild(groupPosition, childPosition)
		              .toString());
		      return textView;
		  }

		  @Override
		  public Object getGroup(int groupPosition) {
		      return groups[groupPosition];
		  }

		  @Override
		  public int getGroupCount() {
		      return groups.length;
		  }

		  @Override
		  public long getGroupId(int groupPosition) {
		      return groupPosition;
		  }
		

		  @Override
		  public View getGroupView(int groupPosition, boolean isExpanded,
		          View convertView, ViewGroup parent) {
		      TextView textView = getGenericView();
		      textView.setText(getGroup(groupPosition).toString());
		      return textView;
		   
		  }

		  @Override
		  public boolean isChildSelectable(int groupPosition, int childPosition) {
		      return true;
		  }

		  @Override
		  public boolean hasStableIds() {
		      // Ids are plain positions over fixed arrays, so they never change and can be
		      // declared stable.
		      return true;
		  }
	  
	 }
	/**
	 * Strips every backslash, then unwraps objects that were sent as quoted strings. Example:
	 * {"a":"{\"b\":1}"} loses its backslashes to give {"a":"{"b":1}"}, then "{ becomes { and }"
	 * becomes }, giving {"a":{"b":1}}. Escaped quotes inside ordinary string values lose their
	 * backslash too.
	 */
	public String convertStandardJSONString(String data_json) {
	    data_json = data_json.replace("\\", "");
	    data_json = data_json.replace("\"{","{");
	    data_json = data_json.replace("}\",", "},");
	    data_json = data_json.replace("}\"","}");

	    return data_json;
	}
	
	/**
	 * opcion and id are not read, so any reply that reaches this delegate is treated as the
	 * registration result; the msg argument is overwritten by the server's message.
	 */
	public void postResult(String asyncresult, Integer opcion, int id,String msg) {
		String result =asyncresult;
		utils.saveFile(result);
		String resultado="";
		
		try{
			result = asyncresult;
			// Expects {"r":{"success":...,"msg":...}}; getString turns a JSON boolean true into
			// "true", so a boolean or a string passes the check below.
			JSONObject uniObject = new JSONObject(result).getJSONObject("r");
			resultado = uniObject.getString("success");
			msg = uniObject.getString("msg");
			
			if (resultado.equals("true"))
			{
				Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, ActivityLogin.class);
			    intent.putExtra("idrecurso", "1005");
			    // The extra idrecurso is passed as a String, not an int.
			    startActivity(intent);
			}else {
				Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			
			// Only JSONException is caught, so a malformed reply appears as a toast, while other
			// exceptions propagate out of this method.
			Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	} 
	
	public void getGlobal(){
		try{
			// If the application class is not Global, the cast throws and the empty catch leaves
			// every field as "".
			Global globalVariable = (Global) getApplicationContext();//para trabajar con variable globales
			session = globalVariable.getSession();
			usuario = globalVariable.getUsuario();
			imei = globalVariable.getImei();
			urlBase = globalVariable.getUrlBase();
			
			// With imei 123, session s and usuario u, this gives &imei=123&session=s&usuario=u,
			// with the values appended as they are.
			urlAdd = "&imei="+imei+"&session="+session+"&usuario="+usuario;//Adicional al final
		}catch (Exception e) {
			
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_afiliacion, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
public static final boolean isValidEmail(CharSequence target) {
        
	if (target == null) {   
	        return false;   
	} else {   
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();   
	} 
} 
}
