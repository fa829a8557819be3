/*
 * Shows a vehicle data form that adds a new vehicle or updates an existing one, chosen by the
 * intent extra "opcion". In update mode, onCreate posts the plate to the server, and postResult
 * later fills the eight fields from the reply. Both buttons call agregar_actualizar, which packs
 * the fields into a JSON string and posts it with the plate. postResult then checks the success
 * flag and closes the screen with RESULT_OK. Each TaskReturn gets a request code, 3 for loading or
 * 2 for saving, and postResult switches on it to parse the reply. The vehicle type field takes its
 * value only from a fixed-list chooser dialog.
 */
package rastreo.servicio_rastreo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

import elnorex.TaskReturn;

/**
 * Implementing TaskReturn.IApiAccessResponse lets each request set this activity as its delegate,
 * so replies come back through postResult.
 */
public class ActivityDatosVehiculo extends Activity implements TaskReturn.IApiAccessResponse {

    private Utils utils;

    /**
     * Taken from the intent extras: "0" means add and "1" means update. It stays null when the
     * activity starts without extras.
     */
    private String opcion;
    /**
     * Holds 0 or 1. It is read and written only on the UI thread, by the touch listener and the
     * dialog callbacks.
     */
    private Integer popupAbierto = 0;
    /**
     * The form-encoded body of the latest request. Each request builds a new one and replaces it.
     */
    private UrlEncodedFormEntity entidad;

    /**
     * Rebuilt on each call to popup_list_view, so it only ever holds the most recent chooser.
     */
    private AlertDialog.Builder builderSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_datos_vehiculo);
        try {

            android.app.ActionBar actionBar = getActionBar();
            // The string is parsed as an ARGB colour, with alpha as the first hex pair.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
            utils = new Utils(getApplicationContext());

            //Obtenemos el valor de la opción...
            final Bundle bundle;
            try {
                // With no extras, neither button's visibility is changed, so both keep whatever
                // the layout declares.
                bundle = this.getIntent().getExtras();
                if (bundle != null) {

                    opcion = bundle.getString("opcion");

                    Button btnAgregar = (Button) findViewById(R.id.button_vAgregar);
                    final Button btnActualizar = (Button) findViewById(R.id.button_vActualizar);


                    // Only "0" and "1" are handled. Any other value leaves the layout defaults and
                    // sends no request.
                    switch (opcion) {
                        case "0"://Agregar...
                            btnAgregar.setVisibility(View.VISIBLE);
                            btnActualizar.setVisibility(View.GONE);
                            break;
                        case "1"://Actualizar...
                            btnAgregar.setVisibility(View.GONE);
                            btnActualizar.setVisibility(View.VISIBLE);

                            // The lookup body carries just the plate from the extras, encoded as
                            // UTF-8 form data.
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                            nameValuePairs.add(new BasicNameValuePair("placa", bundle.getString("placa")));
                            this.entidad = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                            String urlT = "traerjsonss.php?op=17";
                            // Request code 3 makes postResult take its case 3 branch, which parses
                            // the record and fills the form.
                            TaskReturn task = new TaskReturn(urlT, entidad, 3, this.getApplicationContext());
                            task.delegate = this;
                            task.execute(task.getUrl());
                            break;
                    }

                }
            } catch (Exception ex) {

            }

            // Looked up again because the earlier btnAgregar variable only exists inside the inner
            // if block.
            Button btnAgregar = (Button) findViewById(R.id.button_vAgregar);
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agregar_actualizar("0");
                }
            });
        } catch (Exception ex) {
            utils.saveFile(ex.toString());
        }
        // This listener is attached after the outer try/catch, so it is set whether or not that
        // block completed.
        final Button btnActualizar = (Button) findViewById(R.id.button_vActualizar);
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agregar_actualizar("1");
            }
        });

        EditText textTipo = (EditText) findViewById(R.id.editTextvTipo);
        textTipo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {

                    // Touch events arrive repeatedly while the finger is down, so this flag keeps
                    // more than one chooser dialog from opening; it is set back to 0 when an item
                    // is picked or the chooser is cancelled.
                    if (popupAbierto == 0) {
                        popupAbierto = 1;
                        String[] lista = new String[]{
                                "Camioneta", "Carrozado", "Furgon",
                                "Turbo", "Doble Troque",
                                "Mini Mula", "Tracto 2 Troques",
                                "Tracto 3 Troques"};

                        popup_list_view(lista, "Tipo ?", ActivityDatosVehiculo.this, "0");

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the touch, so the EditText's own touch handling (focus,
                // keyboard) never runs and the type can only come from the chooser.
                return true;
            }
        });
    }

    /**
     * Builds and shows a single-choice dialog over the given strings. A picked item's text is
     * written into the type field. Each way the dialog can close resets popupAbierto to 0 so the
     * next touch can open it again: picking an item, pressing cancel, or cancelling.
     */
    public void popup_list_view(String[] arreglo, String titulo, Context con, String opcion) {

        builderSingle = new AlertDialog.Builder(con);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);

        // This platform layout draws each row with a radio-button marker.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(con, android.R.layout.select_dialog_singlechoice);

        //Agregamos los elementos al adaptador...
        arrayAdapter.addAll(arreglo);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popupAbierto = 0;
                dialog.dismiss();
            }
        });
        // Back or a tap outside the dialog cancels it without calling the negative-button
        // listener, so the flag must also be reset here.
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                popupAbierto = 0;
            }
        });

        // With setAdapter, tapping an item runs this listener and then closes the dialog, so no
        // explicit dismiss is needed.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index. For example, row 2 of the tipo list gives
                // "Furgon".
                String strName = arrayAdapter.getItem(which);

                EditText textTipo = (EditText) findViewById(R.id.editTextvTipo);

                textTipo.setText(strName);
                popupAbierto = 0;
            }
        });
        builderSingle.show();
    }

    /**
     * Reads all eight fields into a JSON object and posts it to the save endpoint: op=7 for "0"
     * (add) and op=8 for "1" (update). The reply arrives in postResult under request code 2.
     */
    public void agregar_actualizar(String opcion) {

        try {
            EditText textIdPropietario = (EditText) findViewById(R.id.editTextvIdPropietario);
            EditText textPlaca = (EditText) findViewById(R.id.editTextvPlaca);
            EditText textNoMotor = (EditText) findViewById(R.id.editTextvNoMotor);
            EditText textNoChasis = (EditText) findViewById(R.id.editTextvNoChasis);
            EditText textSoat = (EditText) findViewById(R.id.editTextvSoat);
            EditText textTipo = (EditText) findViewById(R.id.editTextvTipo);
            EditText textTecnomecanica = (EditText) findViewById(R.id.editTextvTecnomecanica);
            EditText textCapacidad = (EditText) findViewById(R.id.editTextvCapacidad);

            // If building the JSON throws, send stays empty and the request is still sent, with an
            // empty "json" value.
            String send = "";

            try {
                //CREAMOS EL OBJETO PRINCIPAL...
                JSONObject jsonObj = new JSONObject();

                // Values are stored as raw strings with no validation, so empty fields are sent as
                // "".
                jsonObj.put("idpropietario", textIdPropietario.getText().toString());
                jsonObj.put("placa", textPlaca.getText().toString());
                jsonObj.put("nomotor", textNoMotor.getText().toString());
                jsonObj.put("nochasis", textNoChasis.getText().toString());
                jsonObj.put("soat", textSoat.getText().toString());
                jsonObj.put("tipo", textTipo.getText().toString());
                jsonObj.put("tecnomecanica", textTecnomecanica.getText().toString());
                jsonObj.put("capacidad", textCapacidad.getText().toString());

                utils.saveFile("JSON: " + jsonObj.toString());

                send = Uri.parse(jsonObj.toString()).toString();
            } catch (Exception ex) {
                utils.saveFile(ex.toString());
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("json", send));
            // The plate is sent as its own form field as well as inside the JSON.
            nameValuePairs.add(new BasicNameValuePair("placa", textPlaca.getText().toString()));

            this.entidad = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

            String urlT = "";
            switch (opcion) {
                case "0":
                    urlT = "savejsonss.php?op=7";
                    break;
                case "1":
                    urlT = "savejsonss.php?op=8";
                    break;

            }

            // Request code 2 routes the reply to the case 2 branch of postResult.
            TaskReturn task = new TaskReturn(urlT, entidad, 2, this.getApplicationContext());
            task.delegate = this;
            task.execute(task.getUrl());

        } catch (Exception e) {
            e.printStackTrace();
            utils.saveFile(e.toString());

            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_datos_vehiculo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, and it does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback from TaskReturn, which switches on the request code given when the task was built.
     * A parse failure or missing key throws, which is caught below, logged to the file and shown
     * as a toast, and the screen stays open.
     */
    @Override
    public void postResult(String asyncresult, Integer opcion, int id, String placa) {

        try {
            // The raw reply is logged before parsing, so a malformed response is still recorded.
            utils.saveFile(asyncresult);

            switch (opcion) {
                case 2://Agregar - actualizar vehiculos...

                    String resultado = "";
                    String msg = "";
                    // The reply is expected to look like {"r":{"success":true,"msg":"..."}}.
                    // getString turns a boolean true into "true", so both the boolean and the
                    // string form pass the check below.
                    JSONObject mainObject = new JSONObject(asyncresult);
                    JSONObject uniObject = mainObject.getJSONObject("r");
                    resultado = uniObject.getString("success");
                    msg = uniObject.getString("msg");

                    if (resultado.equals("true")) {
                        Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();

                        Intent resultIntent = new Intent();
                        // RESULT_OK: the caller sees a successful add or update.
                        setResult(RESULT_OK, resultIntent);
                        // Closing the activity returns control, together with the result set
                        // above, to the screen that started it.
                        finish();
                    } else {
                        // On any success value other than "true", only a generic error toast is
                        // shown and the form stays filled, so the user can retry.
                        Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 3://Información del vehiculo...

                    JSONObject mainObject2 = new JSONObject(asyncresult);
                    // "r" must be an array. getString(0) returns the first element's text whether
                    // it is a nested object or a quoted string, and the next line parses it either
                    // way.
                    JSONArray arrayR = mainObject2.getJSONArray("r");


                    EditText textIdPropietario = (EditText) findViewById(R.id.editTextvIdPropietario);
                    EditText textPlaca = (EditText) findViewById(R.id.editTextvPlaca);
                    EditText textNoMotor = (EditText) findViewById(R.id.editTextvNoMotor);
                    EditText textNoChasis = (EditText) findViewById(R.id.editTextvNoChasis);
                    EditText textSoat = (EditText) findViewById(R.id.editTextvSoat);
                    EditText textTipo = (EditText) findViewById(R.id.editTextvTipo);
                    EditText textTecnomecanica = (EditText) findViewById(R.id.editTextvTecnomecanica);
                    EditText textCapacidad = (EditText) findViewById(R.id.editTextvCapacidad);

                    // "datos_add" holds the vehicle data as a nested JSON string
                    JSONObject uniObject2 = new JSONObject(arrayR.getString(0));
                    String datosAdd = uniObject2.getString("datos_add");
                    JSONObject datosObject = new JSONObject(datosAdd);

                    // These keys match the ones agregar_actualizar writes, so a loaded record can
                    // be saved back unchanged with the update button. A missing key throws and
                    // leaves the remaining fields empty.
                    textIdPropietario.setText(datosObject.getString("idpropietario"));
                    textPlaca.setText(datosObject.getString("placa"));
                    textNoMotor.setText(datosObject.getString("nomotor"));
                    textNoChasis.setText(datosObject.getString("nochasis"));
                    textSoat.setText(datosObject.getString("soat"));
                    textTipo.setText(datosObject.getString("tipo"));
                    textTecnomecanica.setText(datosObject.getString("tecnomecanica"));
                    textCapacidad.setText(datosObject.getString("capacidad"));
                    break;

            }
        } catch (Exception e) {
            utils.saveFile(e.toString());
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
