/*
 * Shows a list of citas fetched from a server, keeps them in a local table through
 * ConsultasAsignacion, and lets the user pick a new state for one of them. refrescar posts a form
 * with TaskReturn to "traerjsonss.php?op=20", and the reply comes back in postResult, which
 * replaces the stored rows and rebuilds the ListView from the table. Tapping a row reads the state
 * names from the same table helper and opens a single-choice dialog; the chosen state is written
 * back with insertCitasUp. While the activity is resumed, a local "my-integer" broadcast that
 * carries a "cita" extra triggers another refresh.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TCitas;
import eltetec.tablas.TCustomCitas;

import elnorex.TaskReturn;

public class ActivityCitas extends Activity implements TaskReturn.IApiAccessResponse {

    static final String TAG="ActivtyCitas ";
    static final String TAGERROR="Error Citas ";
    private UrlEncodedFormEntity enty;
    private Utils utils;
    private ListView lvString;
    /**
     * Public and static so other code can reach the table helper; each onCreate replaces it with
     * one bound to the newest activity instance.
     */
    public static ConsultasAsignacion consultasAsignacion;
    private String opcion;
    private ArrayAdapter adapter;
    private AlertDialog.Builder builderSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_citas);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));

        // Created before refrescar because both postResult and the row click handler depend on
        // this helper.
        consultasAsignacion = new ConsultasAsignacion(this);
        try{
            utils=new Utils(getApplicationContext());
            // The request is asynchronous, so lvString not yet being assigned here is fine:
            // postResult looks the ListView up again itself.
            refrescar();
            lvString = (ListView)findViewById(R.id.listViewCitas);

            lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    TCustomCitas citas=new TCustomCitas();
                    // The cast depends on the adapter installed in postResult, which is built from
                    // the TCustomCitas rows returned by getListaCitas.
                    citas=(TCustomCitas)parent.getItemAtPosition(position);
                    cargar_estados(String.valueOf(citas.getIdCita()));
                }
            });
        }catch(Exception e)
        {
            utils.saveFile(e.toString());
        }



    }
    /**
     * Copies the state names into an array for the dialog; an empty table still opens it, showing
     * only the cancel button. A failure in the lookup appears as a toast instead of being logged.
     */
    private void cargar_estados(String idcita)
    {
        try {
            ArrayList<String> listaStrings = consultasAsignacion.getTiposEstadosCitas();
            String[] children=new String[listaStrings.size()];
            for(int i=0;i<listaStrings.size();i++)
            {
                children[i]=listaStrings.get(i);
            }
            popup_list_view(children,"Estados",this,idcita);
        }catch (Exception e){Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_citas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refrescar) {
            refrescar();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refrescar()
    {
        try
        {
            // The form has a single field "n" with an empty value; the operation itself is chosen
            // by op=20 in the URL.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("n", ""));
            try {
                // If this throws, enty keeps its previous value, which is null on the first call.
                enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String urlT = "traerjsonss.php?op=20";
            TaskReturn task = new TaskReturn(urlT, enty,0,getApplicationContext());
            // The delegate is set before execute so the finished task has somewhere to deliver
            // postResult.
            task.delegate=this;
            task.execute(task.getUrl());
        }catch (Exception e){utils.saveFile(e.toString());}
    }

    /**
     * Only the reply text is used here; opcion, id and extra are ignored because this screen
     * issues just one kind of request.
     */
    @Override
    public void postResult(String asyncresult, Integer opcion, int id,String extra) {
        String result=asyncresult;
        // Characters are stripped before parsing so that JSONObject receives the cleaned text.
        result= utils.removeUTFCharacters(result);

        try {
            JSONObject mainObject=new JSONObject(result);
            JSONArray cast= mainObject.getJSONArray("r");
            // The local table is cleared only after the reply parses and holds its "r" array, so
            // a malformed reply leaves the stored citas in place for the list below.
            consultasAsignacion.delCitasUpTodos();
            // Each element must hold every key read below; a missing key throws and ends the loop,
            // so the table keeps only the rows inserted before that element.
            for(int i=0;i<cast.length();i++)
            {

                JSONObject datos = cast.getJSONObject(i);
                TCitas citas=new TCitas();
                // The text shows one field per line. For example, idcita "12" and idviaje "5"
                // produce a first line of "IdCita12  IdViaje5", followed by fecha, tipocita and so
                // on, with observacion last after the label "Observacion: ".
                citas.setDatos("IdCita"+datos.getString("idcita")+"  IdViaje"+datos.getString("idviaje")+"\r\n"
                        +datos.getString("fecha")+"\r\n"
                        +datos.getString("tipocita")+"\r\n"
                        +datos.getString("contenedor")+"\r\n"
                        +datos.getString("estadocita")+"\r\n"
                        +datos.getString("responsable")+"\r\n"
                        +datos.getString("idcliente")+"\r\n"
                        +datos.getString("direccion_origen")+"\r\n"
                        +datos.getString("direccion_destino")+"\r\n"
                        +datos.getString("placavehiculo")+"\r\n"
                        +datos.getString("conductor")+"\r\n"
                        +datos.getString("celular")+"\r\n Observacion: "
                        +datos.getString("observacion"));
                // getInt requires "idcita" to be numeric, even though it was read above as a
                // string for the display text.
                citas.setId(datos.getInt("idcita"));
                consultasAsignacion.insertCitas(citas,0);
            }
        } catch (JSONException e) {
            utils.saveFile(e.toString());
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so the list always shows what the table currently
        // holds, and the toast reports that count.
        try
        {
            ArrayList<TCitas> listaStrings=new ArrayList<TCitas>();
            ArrayList<TCustomCitas> listaCitas = consultasAsignacion.getListaCitas();
            Toast.makeText(getApplicationContext(),"Citas "+listaCitas.size(),Toast.LENGTH_LONG).show();
            CustomListCitas adapter = new CustomListCitas(this, listaCitas);
            lvString = (ListView)findViewById(R.id.listViewCitas);
            lvString.setAdapter(adapter);
        }catch (Exception e)
        {
            utils.saveFile("CITAS "+e.toString());
        }

    }
    /**
     * Builds a single-choice dialog over children. Tapping an item saves it for idcita, and the
     * dialog then closes on its own, as an adapter-backed AlertDialog does; cancel only dismisses.
     */
    public void popup_list_view(String[] children,String titulo,Context context,final String idcita)
    {
        builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,android.R.layout.select_dialog_singlechoice);
        arrayAdapter.addAll(children);
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selected item
                String estado = arrayAdapter.getItem(which);
                try
                {
                    // The state is written only through the local table helper; its return value
                    // is logged together with the state and the cita id.
                    String rsta=consultasAsignacion.insertCitasUp(estado,idcita);
                    utils.saveFile("RSTA "+rsta+" "+estado+" "+idcita);
                }catch(Exception e)
                {utils.saveFile("ERROR Activity Citas "+e.toString());}

            }
        });
        builderSingle.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts only trigger refreshes while
        // the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("my-integer"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try
            {
                String cita = intent.getStringExtra("cita");
                // Only the presence of the "cita" extra matters; its value is not used, and any
                // exception during the refresh is swallowed.
                if(cita!=null) {refrescar();}
            }catch(Exception e){}

        }
    };
}
