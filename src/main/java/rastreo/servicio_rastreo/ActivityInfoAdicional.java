/*
 * Shows a form of personal, driver and company details, loads its values from the server and sends
 * edits back. onCreate picks which frames to show from the "opcion" extra, sets the expiry-date
 * picker to today and posts a request to traerjsonss.php?op=15. postResult case 1 fills every
 * EditText from that answer. actualizar reads the same EditTexts into one JSON object and posts it
 * to savejsonss.php?op=6, and postResult case 0 closes the activity with RESULT_OK only when the
 * reply reports success. Both tasks use this activity as delegate, and the code 0 or 1 each is
 * built with matches the postResult case that reads its answer.
 */
package rastreo.servicio_rastreo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.eltetec.Global;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import elnorex.TaskReturn;

public class ActivityInfoAdicional extends Activity  implements TaskReturn.IApiAccessResponse {

   /**
    * session, usuario, imei, urlBase and urlAdd are set only by getGlobal, so they stay empty
    * strings until it runs, or if it throws.
    */
   private String session = "";
    private String usuario = "";
    private String imei = "";
    private String urlAdd = "";
    private String urlBase = "";
    /**
     * Form body of the latest request: onCreate sets it to a single empty "nada" field, and
     * actualizar replaces it with the "json" field.
     */
    private UrlEncodedFormEntity enty;
    private Utils utils;
    /**
     * Code taken from the launching intent's "opcion" extra; it stays null when the intent carries
     * no extras.
     */
    private String opcion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_adicional);
        utils = new Utils(getApplicationContext());
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher);
        FrameLayout frameConductor = (FrameLayout) findViewById(R.id.idframe_conductor);
        FrameLayout frameDireccion = (FrameLayout) findViewById(R.id.idframe_direccion);
        FrameLayout frameTransporte = (FrameLayout) findViewById(R.id.idframe_empresa_transporte);
        // The address frame is always visible, while the transport and driver frames start hidden
        // and only the opcion code can reveal them.
        frameDireccion.setVisibility(View.VISIBLE);
        frameTransporte.setVisibility(View.GONE);
        frameConductor.setVisibility(View.GONE);

        // getString returns null when "opcion" is absent, and a switch on a null String throws
        // NullPointerException; the empty catch swallows it, so the frames keep their defaults.
        try {

            Bundle parametros = getIntent().getExtras();
            if (parametros != null) {
                opcion = parametros.getString("opcion");


                // "10010" and "10011" show the driver frame, with "10010" running on into the next
                // case's line; "10012" to "10015" show the transport frame; any other code keeps
                // the defaults.
                switch (opcion) {
                    case "10010"  :
                        frameConductor.setVisibility(View.VISIBLE);
                    case "10011" :
                        frameConductor.setVisibility(View.VISIBLE);
                    break;

                    case "10012" :
                        frameTransporte.setVisibility(View.VISIBLE);
                        break;
                    case "10013" :
                        frameTransporte.setVisibility(View.VISIBLE);
                        break;
                    case "10014" :
                        frameTransporte.setVisibility(View.VISIBLE);
                        ;
                        break;
                    case "10015" :
                        frameTransporte.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }

        // The load request carries one placeholder field, "nada" with an empty value, so the
        // encoded body is "nada=".
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("nada", ""));
        try {
            // If UTF-8 were rejected, enty would keep its earlier value, which is null on first
            // creation, and the task below would still be started with it.
            enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String urlT = "traerjsonss.php?op=15";
        // Code 1 matches postResult case 1, which fills the form from this answer.
        TaskReturn task = new TaskReturn(urlT,  enty, 1, getApplicationContext());
        task.delegate = this;
        task.execute(task.getUrl());


        Button botonActualizar =  (Button) findViewById(R.id.button_iActualizar);
        botonActualizar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actualizar();
            }
        });

        Button btnChangeDate = (Button) findViewById(R.id.buttoniFecha);
        btnChangeDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The picker opens on the last chosen date, which starts as today from the lines
                // further down.
                showDatePickerDialog(mSelectedYear, mSelectedMonth, mSelectedDay, mOnDateSetListener);
            }
        });
        // Button extends TextView, so it accepts an editor-action listener; returning false leaves
        // the event to the default handling as well.
        btnChangeDate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                showDatePickerDialog(mSelectedYear, mSelectedMonth, mSelectedDay, mOnDateSetListener);
                return false;
            }
        });
        // The listeners above only run after onCreate returns, so the picker state is always set
        // to today before any click can open the dialog.
        Calendar calendar = Calendar.getInstance();
        mSelectedYear = calendar.get(Calendar.YEAR);
        mSelectedMonth = calendar.get(Calendar.MONTH);
        mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Writes today's date into the licence-expiry field; if the load answer arrives after
        // this, its "vencimientolicencia" value replaces it.
        updateDateUI();
    }

    /**
     * Chosen date, with the month 0-based as Calendar and DatePicker use it; only the field text
     * shifts it by one.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;

    /**
     * Stores the picked date and rewrites the field, so reopening the picker starts on the last
     * choice.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mSelectedDay = dayOfMonth;
            mSelectedMonth = monthOfYear;
            mSelectedYear = year;

            updateDateUI();
        }
    };

    /**
     * Builds "year/MM/dd" by adding 1 to the 0-based month and padding month and day to two
     * digits: mSelectedMonth 2 with mSelectedDay 5 gives year + "/03/05", and mSelectedMonth 10
     * with day 21 gives year + "/11/21".
     */
    private void updateDateUI() {
        String month;
        if((mSelectedMonth+1)>9){
            month =""+(mSelectedMonth + 1);
        }
        else{
            month ="0"+(mSelectedMonth + 1);
        }
        String day;
        if (mSelectedDay<10){
            day="0"+mSelectedDay;
        }else {
            day = "" + mSelectedDay;
        }
        EditText textVencimientoLicencia = (EditText) findViewById(R.id.editTextiVencimientoLicencia) ;
        textVencimientoLicencia.setText(mSelectedYear + "/"
                +month+ "/" + day);
    }
    /**
     * Creates and shows a picker on the given date and calls the listener on confirmation; both
     * callers ignore the returned dialog.
     */
    private DatePickerDialog showDatePickerDialog(
            int initialYear,
            int initialMonth,
            int initialDay,
            DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(this, listener, initialYear, initialMonth, initialDay);
        dialog.show();
        return dialog;
    }


    /**
     * Sends every form field as one JSON string, including the driver and company fields while
     * their frames are hidden; the reply is read by postResult case 0.
     */
    public void actualizar(){

            try {

                EditText textApellidos = (EditText) findViewById(R.id.editTextiApellidos) ;
                EditText textNombres = (EditText) findViewById(R.id.editText_iNombres) ;
                EditText textDireccion = (EditText) findViewById(R.id.editTextiDireccion) ;
                EditText textEmail = (EditText) findViewById(R.id.editTextiEmail) ;
                EditText textTelefono = (EditText) findViewById(R.id.editTextiTelefono) ;
                EditText textCiudad = (EditText) findViewById(R.id.editTextiCiudad) ;
                EditText textPais = (EditText) findViewById(R.id.editTextiPais) ;
                EditText textRH = (EditText) findViewById(R.id.editTextiRH) ;
                EditText textContactoEmergencia = (EditText) findViewById(R.id.editTextiContactoEmergencia) ;
                EditText textTelefonoEmergencia = (EditText) findViewById(R.id.editTextiTelContactoEmergencia) ;
                EditText textLicencia = (EditText) findViewById(R.id.editTextiLicencia) ;
                EditText textVencimientoLicencia = (EditText) findViewById(R.id.editTextiVencimientoLicencia) ;
                EditText textRazonSocial = (EditText) findViewById(R.id.editTextiRazonSocial) ;
                EditText textRepresentanteLegal = (EditText) findViewById(R.id.editTextiRepresentanteLegal) ;
                EditText textTelefonoEmpresa = (EditText) findViewById(R.id.editTextiTelefonoEmpresa) ;
                EditText textNit = (EditText) findViewById(R.id.editTextiNit) ;
                EditText textDireccionEmpresa = (EditText) findViewById(R.id.editTextiDireccionEmpresa) ;

                // If building the JSON throws, send stays "" and the request still goes out with
                // an empty "json" field; the error is only passed to utils.saveFile.
                String send = "";
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("nombres", textNombres.getText().toString()  );
                    jsonObj.put("apellidos", textApellidos.getText().toString()  );
                    jsonObj.put("direccion", textDireccion.getText().toString()  );
                    jsonObj.put("email", textEmail.getText().toString()  );
                    jsonObj.put("telefono", textTelefono.getText().toString()  );
                    jsonObj.put("ciudad", textCiudad.getText().toString()  );
                    jsonObj.put("pais", textPais.getText().toString()  );
                    jsonObj.put("rh", textRH.getText().toString()  );
                    jsonObj.put("contactoemergencia", textContactoEmergencia.getText().toString()  );
                    jsonObj.put("telefonoemergencia", textTelefonoEmergencia.getText().toString()  );
                    jsonObj.put("licencia", textLicencia.getText().toString()  );
                    jsonObj.put("vencimientolicencia", textVencimientoLicencia.getText().toString()  );
                    jsonObj.put("razonsocial", textRazonSocial.getText().toString()  );
                    jsonObj.put("representantelegal", textRepresentanteLegal.getText().toString()  );
                    jsonObj.put("telefonoemergencia", textTelefonoEmergencia.getText().toString()  );
                    jsonObj.put("telefonoempresa", textTelefonoEmpresa.getText().toString()  );
                    jsonObj.put("nit", textNit.getText().toString()  );
                    jsonObj.put("direccionempresa", textDireccionEmpresa.getText().toString()  );

                    utils.saveFile("JSON: " + jsonObj.toString());
                    // Uri.parse keeps the given text and toString returns it, so send holds the
                    // JSON text itself.
                    send = Uri.parse(jsonObj.toString()).toString();
                } catch (Exception e) {
                    utils.saveFile(e.toString());
                }

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("json", send));
                // Here an UnsupportedEncodingException reaches the outer catch, which shows it in
                // a toast, and no request is sent.
                enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                String urlT = "savejsonss.php?op=6";
                // Code 0 matches postResult case 0, which checks the save reply.
                TaskReturn task = new TaskReturn(urlT, enty, 0, getApplicationContext());
                task.delegate = this;
                task.execute(task.getUrl());

            } catch (Exception e){
                e.printStackTrace();
                utils.saveFile(e.toString());
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT)
                        .show();
            }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_info_adicional, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/home item finishes with RESULT_OK and an empty intent, the same result a
        // successful save gives; every other item goes to the default handler.
        boolean returnVal = true;
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();


        }  else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    public void postResult(String asyncresult, Integer opcion, int id, String str) {
        utils.saveFile(asyncresult);
        utils.saveFile(opcion.toString());
        try {
            String result = asyncresult;
            utils.saveFile(result);

                switch (opcion) {
                    case 0:
                        // The save reply must look like {"r":{"success":...,"msg":...}} with
                        // success as the string "true"; any other value shows "ERROR", a parse
                        // error is only passed to saveFile, and in both cases the activity stays
                        // open.
                        try {
                            JSONObject mainObject = new JSONObject(result);
                            JSONObject uniObject = mainObject.getJSONObject("r");
                            String resultado = uniObject.getString("success");
                            String msg = uniObject.getString("msg");
                            if (resultado.equals("true")) {
                                Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
                                Intent data = new Intent();
                                setResult(RESULT_OK, data);
                                finish();

                            } else {
                                Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            utils.saveFile(e.toString());
                        }
                        break;
                    case 1:
                        // The load reply needs three parses: "r" is an array whose first element
                        // is a JSON string, and its "datos_add" field is again a JSON string
                        // holding the form values.
                        JSONObject mainObject = new JSONObject(result);
                        JSONArray cast = mainObject.getJSONArray("r");

                        EditText textApellidos = (EditText) findViewById(R.id.editTextiApellidos) ;
                        EditText textNombres = (EditText) findViewById(R.id.editText_iNombres) ;
                        EditText textDireccion = (EditText) findViewById(R.id.editTextiDireccion) ;
                        EditText textEmail = (EditText) findViewById(R.id.editTextiEmail) ;
                        EditText textTelefono = (EditText) findViewById(R.id.editTextiTelefono) ;
                        EditText textCiudad = (EditText) findViewById(R.id.editTextiCiudad) ;
                        EditText textPais = (EditText) findViewById(R.id.editTextiPais) ;
                        EditText textRH = (EditText) findViewById(R.id.editTextiRH) ;
                        EditText textContactoEmergencia = (EditText) findViewById(R.id.editTextiContactoEmergencia) ;
                        EditText textTelefonoEmergencia = (EditText) findViewById(R.id.editTextiTelContactoEmergencia) ;
                        EditText textLicencia = (EditText) findViewById(R.id.editTextiLicencia) ;
                        EditText textVencimientoLicencia = (EditText) findViewById(R.id.editTextiVencimientoLicencia) ;
                        EditText textRazonSocial = (EditText) findViewById(R.id.editTextiRazonSocial) ;
                        EditText textRepresentanteLegal = (EditText) findViewById(R.id.editTextiRepresentanteLegal) ;
                        EditText textTelefonoEmpresa = (EditText) findViewById(R.id.editTextiTelefonoEmpresa) ;
                        EditText textNit = (EditText) findViewById(R.id.editTextiNit) ;
                        EditText textDireccionEmpresa = (EditText) findViewById(R.id.editTextiDireccionEmpresa) ;

                        String add = cast.getString(0);

                        JSONObject addObject = new JSONObject(add);
                        String datosAdd = addObject.getString("datos_add");
                        JSONObject datosObject = new JSONObject(datosAdd);

                        // getString throws on a missing key, so filling stops at the first absent
                        // field; fields set before it keep their new text and the outer catch
                        // shows the error.
                        textApellidos.setText( datosObject.getString("apellidos"));
                        textNombres.setText( datosObject.getString("nombres"));
                        textDireccion.setText( datosObject.getString("direccion"));
                        textEmail.setText( datosObject.getString("email"));
                        textTelefono.setText( datosObject.getString("telefono"));
                        textCiudad.setText( datosObject.getString("ciudad"));
                        textPais.setText( datosObject.getString("pais"));
                        textRH.setText( datosObject.getString("rh"));
                        textContactoEmergencia.setText( datosObject.getString("contactoemergencia"));
                        textTelefonoEmergencia.setText( datosObject.getString("telefonoemergencia"));
                        textLicencia.setText( datosObject.getString("licencia"));
                        textVencimientoLicencia.setText( datosObject.getString("vencimientolicencia"));
                        textRazonSocial.setText( datosObject.getString("razonsocial"));
                        textRepresentanteLegal.setText( datosObject.getString("representantelegal"));
                        textTelefonoEmpresa.setText( datosObject.getString("telefonoempresa"));
                        textNit.setText( datosObject.getString("nit"));
                        textDireccionEmpresa.setText( datosObject.getString("direccionempresa"));
                        break;

                }


        } catch (Exception e){

            utils.saveFile(e.toString());
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * Reads the session values from the application object, which must be a Global, and builds the
     * query suffix "&imei=…&session=…&usuario=…"; any exception leaves the fields as they were.
     */
    public void getGlobal(){
        //esto debe de ir dentro del activity donde sera utilizado
        try {
            final Global globalVariable = (Global) getApplicationContext();
            session =  globalVariable.getSession();
            usuario =  globalVariable.getUsuario();
            imei =  globalVariable.getImei() ;
            urlBase =  globalVariable.getUrlBase();
            urlAdd= "&imei=" + imei + "&session=" + session +
                    "&usuario=" +  usuario ;
        } catch (Exception  ignored) {}
    }
}
