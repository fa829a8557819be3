/*
 * Shows locally stored container assignments in a list, filters them by a search text, and hands
 * the picked row's container text back to the calling activity as result data. Session, user,
 * device id and base URL are copied from the application-wide Global object in onCreate and
 * appended to each TheTask request URL. Downloads take two routes: TheTask posts to the server and
 * in onPostExecute parses the "r" array, stores each row through ConsultasAsignacion and lists it,
 * while actualizarContenedor hands a single-container request to TaskReturn, whose answer comes
 * back through postResult. Both routes store rows with insertVerificando(formu, 1) and log raw
 * responses to a trace file.
 */
package com.example.android.eltetec;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TAsignacion;

import elnorex.TaskReturn;

/**
 * Implementing the TaskReturn callback lets actualizarContenedor receive its response in
 * postResult; the delegate is set per task, not here.
 */
public class ActivityListado extends Activity implements TaskReturn.IApiAccessResponse {
    private String session = "";
    private String imei = "";
    private String usuario = "";
    /**
     * Query suffix with device id, session and user, built once in onCreate; TheTask URLs end with
     * it, and logging strips it back out by plain string replace.
     */
    private String urlAdd = "";
    private String urlBase = "";
    /**
     * Read by every TheTask at the moment doInBackground runs; onCreate replaces it with a fresh
     * client each time the activity is created.
     */
    public static DefaultHttpClient httpClient;
    private Utils utils;
    private UrlEncodedFormEntity enty;
    /**
     * Local store shared by all listeners and both download routes; it is created in onCreate
     * before any listener is attached, so no handler sees it unset.
     */
    public static ConsultasAsignacion consultasAsignacion;
    private ListView lvString;
    /**
     * Written on the background thread in doInBackground and read inside the runnable posted to
     * the UI thread.
     */
    public String mensajeError;
    private Integer actividadServicioDesdeInicio=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_listado);

        ActionBar actionBar = this.getActionBar();
        /* APP BACKGROUND */
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#fff1582A"));
        actionBar.setBackgroundDrawable(colorDrawable);

        // Must run before urlAdd is built; otherwise the suffix would carry the empty initial
        // values.
        getGlobal();

        // With imei "123", session "abc" and usuario "ana" this yields
        // "&imei=123&session=abc&usuario=ana"; the values are inserted without URL encoding.
        urlAdd = "&imei=" + imei + "&session=" + session + "&usuario=" + usuario;

        utils = new Utils(getApplicationContext());
        httpClient = new DefaultHttpClient();

        consultasAsignacion = new ConsultasAsignacion(this);

        final Button botonBuscar = (Button) findViewById(R.id.buttonBuscar);
        final EditText textError = (EditText) findViewById(R.id.editTextError2);

        lvString = (ListView) findViewById(R.id.listView);
        // Single choice mode; picking a row is handled by the item click listener below, which
        // closes the activity.
        lvString.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        /* BUSQUEDA EDITAR */

        botonBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText textBuscar = (EditText) findViewById(R.id.editTextBuscar);
                    // Reruns the local query with the current search text and replaces the
                    // adapter, so the list always reflects one fresh result set.
                    ArrayList<TAsignacion> listaAsignacion = consultasAsignacion.getDatosAsignacionTodos(textBuscar.getText().toString());

                    CustomListViajes adapter = new
                            CustomListViajes(ActivityListado.this, listaAsignacion);
                    lvString.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        EditText textBuscar = (EditText) findViewById(R.id.editTextBuscar);
        // The same query as the search button runs on every keystroke; unlike the button, a
        // failure here is also written into the error field.
        textBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    ArrayList<TAsignacion> listaAsignacion = consultasAsignacion.getDatosAsignacionTodos(s.toString());

                    CustomListViajes adapter = new
                            CustomListViajes(ActivityListado.this, listaAsignacion);
                    lvString.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    textError.setText(e.toString());
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        /* SINCRONIZAR BUTTON */

        final Button botonSincronizar = (Button) findViewById(R.id.buttonSincronizar);
        botonSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The last sync date kept in the local store decides which assignments the
                    // server sends back.
                    String fecha = consultasAsignacion.getFechaSync();

                    // The date goes in the query string, so Uri.encode is needed; a space in
                    // fecha, for example, becomes %20 and does not break the URL.
                    String urlT = urlBase + "traerjsonss.php?op=3&fecha=" + Uri.encode(fecha) + urlAdd;

                    // Logs the request with the device, session and user suffix removed.
                    saveFile(urlT.replace(urlAdd, ""));

                    // No form entity is given, so the POST carries all its parameters in the URL.
                    TheTask task = new TheTask(urlT,null);
                    task.execute(new String[] { urlT });


                } catch (Exception e) {
                    e.printStackTrace();
                    Context context = getApplicationContext();
                    Toast.makeText(context, "ERROR 7" + e.toString(), Toast.LENGTH_SHORT).show();


                }
            }
        });


        /* VERIFICAR BUTTON */

        final Button botonVer = (Button) findViewById(R.id.buttonVerificar);
        botonVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Shows the stored image count in the error field and swaps the list to a
                    // plain list of image names.
                    Integer cantidad = consultasAsignacion.cantidadImagenes();

                    EditText campoError = (EditText) findViewById(R.id.editTextError2);
                    campoError.setText(cantidad.toString());

                    ListView listView = (ListView)findViewById(R.id.listView);
                    ArrayList<String> items = consultasAsignacion.getListaImagenes();
                    ArrayAdapter adapter = null;
                    adapter = new ArrayAdapter<String>(ActivityListado.this, android.R.layout.simple_list_item_1, items);
                    listView.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    EditText campoError = (EditText) findViewById(R.id.editTextError2);
                    campoError.setText(e.toString());

                }
            }
        });


        // Reads the container from the textViewContenedor view inside the tapped row, returns it
        // as the result Intent's data and closes the screen.
        lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                try {

                    TextView txtContenedor = (TextView) view.findViewById(R.id.textViewContenedor);
                    String contenedor = txtContenedor.getText().toString();

                    Intent resIntent = new Intent();
                    // The caller gets the container back through getData() on the result Intent.
                    resIntent.setData(Uri.parse(contenedor));
                    setResult(RESULT_OK, resIntent);
                    finish();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Refreshes only the container currently typed in the search box, through the TaskReturn
        // route.
        ImageButton imageView = (ImageButton) findViewById(R.id.imageButtonRecargar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EditText contenedor = (EditText) findViewById(R.id.editTextBuscar);
                    actualizarContenedor(contenedor.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public void postResult(String asyncresult, Integer opcion, int id, String extra) {
        try {
            String result = asyncresult;
            utils.saveFile(result);

            result = utils.removeUTFCharacters(result);

            switch (opcion) {

                case 1:
                    JSONObject cast = new JSONObject(result);
                    JSONArray castArray = cast.getJSONArray("r");
                    // Each element of "r" becomes one TAsignacion; note that "placa" feeds the
                    // unit and "placavehiculo" feeds the plate. A missing key throws out of the
                    // loop, so later rows are skipped and only the outer catch logs it.
                    if (castArray.length() > 0) {
                        for (int i = 0; i < castArray.length(); i++) {
                            JSONObject datos = castArray.getJSONObject(i);
                            TAsignacion formu = new TAsignacion();
                            formu.setContenedor(datos.getString("contenedor"));
                            formu.setConductor(datos.getString("conductor"));
                            formu.setUnidad(datos.getString("placa"));
                            formu.setPlaca(datos.getString("placavehiculo"));
                            formu.setTransporte(datos.getString("transporte"));
                            formu.setTamcontenedor(datos.getString("tamcontenedor"));
                            formu.setColor_cabina(datos.getString("colorcabina"));
                            formu.setMarcavehiculo(datos.getString("marcavehiculo"));
                            formu.setCliente(datos.getString("idcliente"));
                            formu.setIdviaje(datos.getString("idviaje"));
                            try {
                                // The inner try lets one failed insert be skipped while the
                                // remaining rows are still stored.
                                String respuesta = consultasAsignacion.insertVerificando(formu,1);
                                utils.saveFile("Actualizar Contenedor " + respuesta);
                                // One toast is shown per stored row.
                                Toast.makeText(getApplicationContext(), "Contenedor Actualizado", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            // Parse and JSON errors are only written to the trace file; the user sees nothing.
            utils.saveFile(e.toString());
        }
    }


    @Override
                public boolean onCreateOptionsMenu(Menu menu) {
                    // Inflate the menu; this adds items to the action bar if it is present.
                    getMenuInflater().inflate(R.menu.menu_activity_listado, menu);
                    return true;
                }

                @Override
                public boolean onOptionsItemSelected(MenuItem item) {
                    // Handle action bar item clicks here.
                    int id = item.getItemId();

                    // Full download: sends op=2 with fecha as a UTF-8 form field in the POST body,
                    // unlike the sync button, which sends op=3 with fecha in the query string.
                    if (id == R.id.action_settings) {


                        try {
                            String fecha =  consultasAsignacion.getFechaSync();
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                            nameValuePairs.add(new BasicNameValuePair("fecha", fecha));
                            enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                            String urlT = urlBase + "traerjsonss.php?op=2" + urlAdd;


                            TheTask task = new TheTask(urlT,enty);
                            task.execute(new String[] { urlT });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                        }



                        return true;
                    }

                    // Deletes every stored assignment and image locally; no server request is
                    // made.
                    if (id == R.id.action_limpiar) {

                        try {

                            consultasAsignacion.delAsignacionTodosViajes();
                            consultasAsignacion.delImagenesTodosViajes();
                            Toast.makeText(getApplicationContext(), "Se borr\u00f3 toda la lista de contenedores para asignar", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }


                        return true;
                    }

                    return super.onOptionsItemSelected(item);
                }


                /**
                 * The cast requires the application object to be a Global; any other application
                 * class makes it throw ClassCastException.
                 */
                private void getGlobal() {
        Global globalVariable = (Global) getApplicationContext();
        session = globalVariable.getSession();
        usuario = globalVariable.getUsuario();
        imei = globalVariable.getImei();
        urlBase = globalVariable.getUrlBase();

        // Records the base URL in the trace file so request paths can be checked later.
        saveFile("URL BASE" + urlBase);


    }

    /**
     * Rows similar to the container are deleted before the request is sent; postResult then
     * inserts whatever the server returns for it.
     */
    private void actualizarContenedor(String contenedor){
        String urlT;
        try {

            consultasAsignacion.delAsignacionContenedorSimilar(contenedor);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("contenedor", contenedor ));

            try{
                enty = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            // Only the path is passed here; neither urlBase nor urlAdd is added, unlike the
            // TheTask requests.
            urlT = "traerjsonss.php?op=2";
            TaskReturn task = new TaskReturn(urlT,enty,1,getApplicationContext());
            // The delegate must be set before execute so the response is delivered to postResult.
            task.delegate=this;
            task.execute(new String[] { task.getUrl() });

        }catch (Exception e){

        }
    }

    /**
     * Posts to the given URL with an optional form entity, then parses, stores and lists the
     * returned assignments on the UI thread.
     */
    class TheTask extends AsyncTask<String, Void, String> {
        private String url;
        private UrlEncodedFormEntity enty;
        /**
         * Looked up once when the task object is built on the UI thread, pointing at the same view
         * as editTextError2 used elsewhere.
         */
        final EditText textError = (EditText) findViewById(R.id.editTextError2);

        TheTask(String url, UrlEncodedFormEntity enty ) {
            this.url = url;
            this.enty = enty;

        }

        @Override
        protected String doInBackground(String... urls) {
            //response text of the http request which we'll be returning
            String text = "";
            try {
                // urls[0] is the URL actually posted; a null entity sends an empty body.
                HttpPost httppost = new HttpPost(urls[0]);
                httppost.setEntity(enty);

                HttpResponse resp = httpClient.execute(httppost);
                HttpEntity ent = resp.getEntity();
                text = EntityUtils.toString(ent);
            } catch (final Exception e) {

                // doInBackground is not on the UI thread, so the error text is posted to the view
                // through runOnUiThread.
                mensajeError = (urls[0]) + " " + text + " " + e.toString();
                runOnUiThread(new Runnable() {
                    public void run() {
                        EditText campoError = (EditText) findViewById(R.id.editTextError2);
                        campoError.setText(mensajeError);
                    }
                });

                e.printStackTrace();
            }
            // On failure this is usually the empty string, which makes onPostExecute skip all
            // parsing.
            return text;
        }
        /**
         * Flattens JSON that the server sent as escaped strings. For {"r":"{\"a\":1}"} removing
         * backslashes gives {"r":"{"a":1}"}, then the quote-brace replacements give {"r":{"a":1}}.
         * Every backslash is removed, including any inside string values.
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
            // The cleaned text is what gets logged and parsed.
            result = utils.removeUTFCharacters(result);

            EditText campoError = (EditText) findViewById(R.id.editTextError2);
            campoError.setText("PASO");
            saveFile(result);
            // textError and campoError are the same view, so this blanks the "PASO" marker just
            // set; "PASO 3" then appears only for a non-empty result.
            textError.setText("");
                    if (result != null && result.toString().length() > 0) {
                        campoError.setText("PASO 3");
                        try {

                            JSONObject cast = new JSONObject(convertStandardJSONString(result));
                            JSONArray castArray = cast.getJSONArray("r");

                            // An empty array changes nothing: the list keeps its contents and the
                            // sync date is not updated.
                            if (castArray.length() > 0) {

                                ListView listView = (ListView)findViewById(R.id.listView);
                                // An empty adapter is attached first and replaced by a new one
                                // over the filled list after the loop.
                                ArrayList<String> items = new ArrayList<String>();
                                ArrayAdapter adapter = null;
                                adapter = new ArrayAdapter<String>(ActivityListado.this, android.R.layout.simple_list_item_1, items);
                                listView.setAdapter(adapter);

                                for (int i = 0; i < castArray.length(); i++) {
                                    JSONObject datos = castArray.getJSONObject(i);
                                    // Each list line shows the container followed by the trip id.
                                    items.add(datos.getString("contenedor") + " " + datos.getString("idviaje")) ;

                                    TAsignacion formu = new TAsignacion();
                                    formu.setContenedor(datos.getString("contenedor"));
                                    formu.setConductor(datos.getString("conductor"));
                                    formu.setUnidad(datos.getString("placa"));
                                    formu.setPlaca(datos.getString("placavehiculo"));
                                    formu.setTransporte(datos.getString("transporte"));
                                    formu.setTamcontenedor(datos.getString("tamcontenedor"));
                                    formu.setColor_cabina(datos.getString("colorcabina"));
                                    formu.setMarcavehiculo(datos.getString("marcavehiculo"));
                                    formu.setCliente(datos.getString("idcliente"));
                                    formu.setIdviaje(datos.getString("idviaje"));

                                    EditText campoErrorFila = (EditText) findViewById(R.id.editTextError2);
                                    try {
                                        // A failed insert is reported but the loop goes on; a
                                        // missing JSON key instead aborts the loop and skips
                                        // updateSyncro.
                                        consultasAsignacion.insertVerificando(formu,1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                                        campoErrorFila.setText(e.toString());
                                    }
                                }

                                adapter = new ArrayAdapter<String>(ActivityListado.this, android.R.layout.simple_list_item_1, items);

                                Toast.makeText(getApplicationContext(), "Descargados :" + Integer.toString(castArray.length()), Toast.LENGTH_SHORT).show();
                                listView.setAdapter(adapter);

                                // The sync date advances only after every row was processed
                                // without a JSON error; the store's returned message is shown.
                                String mensaje = consultasAsignacion.updateSyncro();
                                Toast.makeText(getApplicationContext(),mensaje,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            textError.setText(e.toString());
                            e.printStackTrace();
                        }

                    }

        }



    }

    private AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        TextView txtContenedor = (TextView) view.findViewById(R.id.textViewContenedor);
                        String contenedor = txtContenedor.getText().toString();

                        Toast.makeText(getApplicationContext(),contenedor,Toast.LENGTH_SHORT).show();

                        Intent resIntent = new Intent();
                        resIntent.setData(Uri.parse(contenedor));
                        setResult(RESULT_OK, resIntent);
                        finish();

                    } catch (Exception e) {
                        saveFile("ERROR CLICK " + e.toString() );
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            };
    /**
     * Appends one CRLF-terminated line to TraceFile.txt in the app's external files directory,
     * opening and closing the writer on every call. The media scan makes the file visible over
     * USB, and write errors only go to the log.
     */
    private void saveFile(String texto) {
        try {
            File traceFile = new File(this.getExternalFilesDir(null), "TraceFile.txt");

            if (!traceFile.exists())
                traceFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, true));

            writer.write(texto + "\r\n");
            writer.close();

            // Refresh the data so it can be seen when the device is plugged in a
            // computer.
            MediaScannerConnection.scanFile(this, new String[]{ traceFile.toString() }, null, null);

        } catch (IOException e) {
            Log.e("com.example.tracewriter.FileTest", "Unable to write to the TraceFile.txt file.");
        }

    }

}
