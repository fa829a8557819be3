/*
 * Lists vehicle plates and opens a detail screen for a tapped plate or for a new vehicle. With
 * opcion "4", onCreate posts to traerjsonss.php?op=16, and postResult case 4 fills the list with
 * the "placa" of each object in the answer's "r" array. A tapped plate opens ActivityDatosVehiculo
 * with opcion "1" and that plate, and the add menu item opens it with opcion "0". Either screen
 * returning RESULT_OK repeats the load request.
 */
package rastreo.servicio_rastreo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import elnorex.TaskReturn;

public class ActivityListadoVCar extends Activity implements TaskReturn.IApiAccessResponse {

    private ListView lvString;
    /**
     * Replaced by a new adapter on every load answer.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Body built in onCreate and reused as is by the reload in onActivityResult.
     */
    private UrlEncodedFormEntity enty;
    private Utils utils;
    private String opcion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_vcar);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
        utils = new Utils(getApplicationContext());

        // A missing "opcion" makes the switch throw NullPointerException, which the empty catch
        // swallows, so no request is sent and the list stays empty.
        try {
            Bundle parametros = getIntent().getExtras();
            if (parametros != null) {
                opcion = parametros.getString("opcion");
                List<NameValuePair> nameValuePairs = null;
                String urlT;
                TaskReturn task = null;
                switch (opcion) {
                    case "4":
                        nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("nada", ""));
                        enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                        urlT = "traerjsonss.php?op=16";
                        // Code 4 matches postResult case 4, which builds the list.
                        task = new TaskReturn (urlT,  enty, 4, getApplicationContext());
                        task.delegate = this;
                        task.execute(task.getUrl());
                        break;
                }
            }
        } catch (Exception e) {
        }

        lvString = (ListView) findViewById(R.id.listViewVCar);
        lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Each item is a plate string, since the adapter is built from plate strings only.
                final String cad = (String) lvString.getAdapter().getItem(position);

                Intent intent = new Intent(ActivityListadoVCar.this,
                        ActivityDatosVehiculo.class);
                    intent.putExtra("opcion", "1");
                    intent.putExtra("placa", cad);
                    startActivityForResult(intent, 2);

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_listado_vcar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean returnVal = true;
        if (item.getItemId() == R.id.action_agregar) {

            Intent intent = new Intent(this, ActivityDatosVehiculo.class);
            intent.putExtra("opcion", "0");
            startActivityForResult(intent, 0);
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    /**
     * A vehicle added (request 0) or edited (request 2) comes back RESULT_OK: the plates are
     * loaded again as in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns RESULT_OK reloads, reusing the enty and code 4 that
        // onCreate used.
        if (resultCode == RESULT_OK) {
            TaskReturn task = new TaskReturn("traerjsonss.php?op=16", enty, 4, getApplicationContext());
            task.delegate = this;
            task.execute(task.getUrl());
        }
    }


    @Override
    public void postResult(String asyncresult, Integer opcion, int id, String str) {
        try {
            String result = asyncresult;
            utils.saveFile(result);
            JSONObject mainObject = null;
                switch (opcion) {
                    case 4:
                        JSONObject mainObject1 = new JSONObject(result);
                        JSONArray cast = mainObject1.getJSONArray("r");
                        ArrayList<String> listaStrings = new ArrayList<>();
                        // Reading index 0 throws JSONException when "r" is empty, so an empty
                        // answer ends in the catch toast and the list keeps its earlier adapter.
                        cast.getString(0);

                        cast = mainObject1.getJSONArray("r");
                        // Each element must be an object with a "placa" key; otherwise the loop
                        // throws and the list is not replaced.
                        for (int i = 0; i < cast.length(); i++) {
                            listaStrings.add(cast.getJSONObject(i).getString("placa"));
                        }
                        lvString = (ListView) findViewById(R.id.listViewVCar);
                        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaStrings);
                        lvString.setAdapter(adapter);

                        break;
                    case 5 :
                        JSONObject uniObject = mainObject.getJSONObject("r");
                        String resultado = uniObject.getString("success");
                        String msg = uniObject.getString("msg");
                        if (resultado.equals("true")) {
                            Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }

            // After any handled code, the raw response text is shown as a toast; this is skipped
            // when a case throws.
            Toast.makeText(getApplicationContext(), asyncresult, Toast.LENGTH_SHORT).show();


        } catch (Exception e){

            utils.saveFile(e.toString());
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }



}
