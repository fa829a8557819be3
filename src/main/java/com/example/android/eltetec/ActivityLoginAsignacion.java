/*
 * Logs a user in and opens ActivityMainAsignacion plus EltetecService. If a user name is stored in
 * preferences, the saved session is pushed to Global and both are started at once with no server
 * check; otherwise the Ingreso button posts the credentials to login.php. A reply whose
 * "r".success is "true" stores the typed user and returned sessionId in Global and in preferences,
 * then starts the same activity and service. Each step writes a timestamped line to TraceFile.txt.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoginAsignacion extends Activity {
    private String imei = "";
    private String sessionId = "";
    private String usuario = "";
    private String urlBase = "";


    /**
     * Created in onCreate before any click, and read by the login task in its background thread.
     */
    public static DefaultHttpClient httpClient;
    /**
     * urlBase is always taken from this constant; the copy saved to preferences under URLBASE is
     * not read back here.
     */
    final String URLBASE ="http://www.trackservice.example/smart/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_asignacion);
        saveFile("INICIO APLICACION");


        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is read once, sent with the login and published to Global.
        imei = mngr.getDeviceId();

        // Fills usuario, sessionId and urlBase, which the auto-login check right below depends on.
        cargarConfiguracion();

        // A non-empty stored user counts as already logged in; the stored sessionId is reused as
        // is. This activity is not finished, so it stays beneath the main screen.
        if (usuario.length() > 0){
            setGlobal();

            Context context = getApplicationContext();
            Toast.makeText(context, "Ingreso " + usuario, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, ActivityMainAsignacion.class);
            this.startActivity(intent);

            Intent sintent = new Intent(this, EltetecService.class);
            startService(sintent);
        }

        /* para garantizar que se cree */
        httpClient = new DefaultHttpClient();

        final Button botonIngreso = (Button) findViewById(R.id.buttonIngreso);
        final EditText textUsuario = (EditText) findViewById(R.id.editTextUsuario);
        final EditText textClave = (EditText) findViewById(R.id.editTextClave);

        botonIngreso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DefaultHttpClient();
                String urlT;
                saveFile("PASO 1");

                try {
                    // Encoding keeps special characters from splitting the query; a password
                    // "a&b", for example, is sent as "a%26b".
                    String clave = Uri.encode(textClave.getText().toString());
                    // All credentials travel in the query string; the POST itself has no body.
                    urlT = urlBase + "login.php?userId=" + Uri.encode(textUsuario.getText().toString()) + "&password=" + clave  + "&imei=" + imei;
                    // the password is kept out of the trace file
                    saveFile(urlT.replace("&password=" + clave, "&password=***"));

                    // A new task class instance is built per click, and its callbacks reach the
                    // activity's fields and views.
                    class TheTask extends AsyncTask<String, Void, String> {
                        @Override
                        protected String doInBackground(String... urls) {
                            saveFile("PASO 2");
                            //response text of the http request which we'll be returning
                            String text = "";
                            try {
                                HttpPost httppost = new HttpPost(urls[0]);
                                HttpResponse resp = httpClient.execute(httppost);
                                HttpEntity ent = resp.getEntity();
                                // On a network error text stays empty, so the JSONObject
                                // constructor in onPostExecute throws and "ERROR 02" is logged.
                                text = EntityUtils.toString(ent);
                            } catch (Exception e) {
                                saveFile("LOGIN: " + e.toString() );
                                e.printStackTrace();
                            }
                            return text;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            saveFile("RESULT: " + result);

                            try {
                                // Expects {"r":{"success":...,"sessionId":...}}; sessionId is read
                                // before success is checked, so a reply without it ends in the
                                // JSON catch even when login failed.
                                JSONObject cast = new JSONObject(result);
                                JSONObject uniObject = cast.getJSONObject("r");
                                String resultado = uniObject.getString("success");
                                sessionId = uniObject.getString("sessionId");
                                // success is compared as the string "true", not as a JSON boolean.
                                if (resultado.equals("true")) {
                                    EditText textUsuario = (EditText) findViewById(R.id.editTextUsuario);
                                    // The stored user is the raw text from the field, not the
                                    // URL-encoded form that was sent.
                                    usuario = textUsuario.getText().toString();
                                    // Global is filled first, then preferences are saved so the
                                    // next launch takes the auto-login path.
                                    setGlobal();
                                    guardarConfiguracion();
                                    Intent intent = new Intent(ActivityLoginAsignacion.this, ActivityMainAsignacion.class);
                                    ActivityLoginAsignacion.this.startActivity(intent);
                                    Intent sintent = new Intent(ActivityLoginAsignacion.this, EltetecService.class);
                                    ActivityLoginAsignacion.this.startService(sintent);

                                }else{
                                    saveFile("ERROR INGRESO");
                                    // A rejected login clears both fields.
                                    textClave.setText("");
                                    textUsuario.setText("");
                                }
                            } catch (JSONException e) {
                                saveFile("ERROR 02");
                                e.printStackTrace();
                            }
                        }

                    }
                    TheTask task = new TheTask();
                    task.execute(new String[] { urlT });

                } catch (Exception e) {
                    saveFile(e.toString());
                    EditText campoError = (EditText) findViewById(R.id.editText);
                    Toast.makeText(getApplicationContext(),"Error " + e.toString(),Toast.LENGTH_SHORT).show();
                    campoError.setText("ERROR 01");
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Publishes the four login values that other screens read back from Global.
     */
    public void setGlobal(){
        final Global globalVariable = (Global) getApplicationContext();
        EditText text= (EditText) findViewById(R.id.editTextUsuario);

        globalVariable.setSession(sessionId);
        globalVariable.setUsuario(usuario);
        globalVariable.setImei(imei);
        globalVariable.setUrlBase(urlBase);

    }

    public void getGlobal(){
        final Global globalVariable = (Global) getApplicationContext();

    }

    /**
     * commit writes synchronously; the three keys are the ones cargarConfiguracion and later
     * launches rely on.
     */
    public void guardarConfiguracion() {

        SharedPreferences shareprefer = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareprefer.edit();
        editor.putString("SESSION", sessionId);
        editor.putString("USUARIO", usuario);
        editor.putString("URLBASE", URLBASE);
        editor.commit();

    }

    /**
     * Missing keys default to the empty string, so on a first launch usuario is empty and
     * auto-login is skipped.
     */
    public void cargarConfiguracion() {
        SharedPreferences shareprefer = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
        usuario = shareprefer.getString("USUARIO", "");
        Toast.makeText(getApplicationContext(), usuario, Toast.LENGTH_SHORT).show();
        sessionId = shareprefer.getString("SESSION", "");
        urlBase = URLBASE;
    }



    /**
     * Prefixes each line with a timestamp of pattern yyyyMMdd_HHmmss written directly before the
     * text, with no separator.
     */
    private void saveFile(String texto) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());

            File traceFile = new File(this.getExternalFilesDir(null), "TraceFile.txt");

            if (!traceFile.exists())
                traceFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, true));

            writer.write(currentDateandTime  + texto + "\r\n") ;
            writer.close();

            // Refresh the data so it can be seen when the device is plugged in a
            // computer.
            MediaScannerConnection.scanFile(this, new String[]{ traceFile.toString() }, null, null);

        } catch (final IOException e) {
            // also called from the login task's background thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            });
            Log.e("com.example.tracewriter.FileTest", "Unable to write to the TraceFile.txt file.");
        }

    }

}
