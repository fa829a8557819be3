/*
 * Shows the list of trips in progress that the server returns, with a search box, a summary panel
 * and actions for the tapped row. onCreate reads the session from the Global application object
 * and calls refrescar, which sends two TaskReturn requests; each answer comes back through
 * postResult, which fills plataformaItems and the list adapter (case 0) or the summary text (case
 * 1). Tapping a row stores it in plataformaItemsSeleccionado, and every button, popup and dialog
 * action then reads that shared field to launch the map, external navigation apps or
 * ActivityOpciones. The logout menu item blanks the session in Global and in SharedPreferences
 * before returning to ActivityEltetec.
 */
package eltetec.plataforma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TabStopSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.eltetec.ActivityOpciones;
import com.example.android.eltetec.ActivityEltetec;
import com.example.android.eltetec.Global;
import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import osmnavigator.MapActivity;

import elnorex.TaskDownload;
import elnorex.TaskReturn;

/**
 * Registers itself as the delegate of each TaskReturn it starts, so server answers arrive in
 * postResult on this instance.
 */
public class ActivityMainPlataforma extends Activity implements TaskReturn.IApiAccessResponse  {
    /**
     * Session values copied from Global by getGlobal; they stay empty strings if reading Global
     * fails.
     */
    private String session = "", usuario="", imei = "", urlAdd ="", urlBase="";
    /**
     * Holds the full result of the last trip-list response; filtering builds separate lists and
     * leaves this one whole, so a later search can match rows that an earlier filter hid.
     */
    private	final ArrayList<TPlataforma> plataformaItems = new ArrayList<TPlataforma>();
    /**
     * Starts as a blank TPlataforma, so the image buttons read that blank object's values until a
     * row has been tapped; each row tap replaces it.
     */
    private	TPlataforma plataformaItemsSeleccionado = new TPlataforma();
    private	ListView lvString;
    private AlertDialog.Builder builderSingle;
    private UrlEncodedFormEntity enty;
    private Utils utils ;
    /**
     * Each is sent both as the "opcion" extra and as the request code to ActivityOpciones, which
     * tells it whether to show history or reports.
     */
    private static final int ACTION_TAKE_HISTORICO_PLATAFORMA = 70;
    private static final int ACTION_TAKE_REPORTES_PLATAFORMA = 71;
    private PopupMenu popupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_plataforma);
        // The colour string is an opaque ARGB value applied to the action bar background.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));
        utils = new Utils(getApplicationContext());
        // One try covers setup: if getGlobal, refrescar or a view lookup throws, a long toast
        // shows the error and the listeners below that point are never attached.
        try {
            getGlobal();
            refrescar();
            // The options bar is hidden at start; nothing shown here makes it visible again.
            LinearLayout linearLayoutOpciones = (LinearLayout) findViewById(R.id.linearLayoutOpciones);
            linearLayoutOpciones.setVisibility(View.GONE);
            lvString = (ListView) findViewById(R.id.listViewPlataforma);
            lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    try {
                        // getItemAtPosition reads the adapter currently on the list, so after a
                        // search it returns the item from the filtered list, not the item at the
                        // same index in plataformaItems.
                        plataformaItemsSeleccionado = (TPlataforma) parent.getItemAtPosition(position);
                        // These labels are matched exactly by the switch in popup_list_view;
                        // renaming one here without changing its case there makes that choice do
                        // nothing.
                        String[] children = new String[]{"Localizacion", "Localizacion Google", "Localizacion Waze", "Historico","Reportes"};
                        popup_list_view(children, "Seleccione", ActivityMainPlataforma.this, "0");
                    } catch(Exception e){
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            ImageButton ibotonMapa = (ImageButton) findViewById(R.id.imageButtonMapa);
            ibotonMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Passes only coordinates as strings, unlike the "Localizacion" dialog
                        // action, which also sends container, speed, heading and other details.
                        Intent intent = new Intent(ActivityMainPlataforma.this, MapActivity.class);
                        intent.putExtra("latitud", String.valueOf(plataformaItemsSeleccionado.getLatitud()));
                        intent.putExtra("longitud", String.valueOf(plataformaItemsSeleccionado.getLongitud()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageButton ibotonHistorico = (ImageButton) findViewById(R.id.imageButtonHistorico);
            ibotonHistorico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                         // Same launch as the history entries of the popup menu and dialog: trip
                         // id and container go to ActivityOpciones, with the constant as the
                         // result request code.
                         Intent i = new Intent(ActivityMainPlataforma.this, ActivityOpciones.class);
                        i.putExtra("opcion", ACTION_TAKE_HISTORICO_PLATAFORMA);
                        i.putExtra("idviaje", plataformaItemsSeleccionado.getIdViaje());
                        i.putExtra("contenedor", plataformaItemsSeleccionado.getContenedor());
                        startActivityForResult(i, ACTION_TAKE_HISTORICO_PLATAFORMA);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageButton ibotonReportes = (ImageButton) findViewById(R.id.imageButtonReportes);
            ibotonReportes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(ActivityMainPlataforma.this, ActivityOpciones.class);
                        i.putExtra("opcion", ACTION_TAKE_REPORTES_PLATAFORMA);
                        i.putExtra("idviaje", plataformaItemsSeleccionado.getIdViaje());
                        i.putExtra("contenedor", plataformaItemsSeleccionado.getContenedor());
                        startActivityForResult(i, ACTION_TAKE_REPORTES_PLATAFORMA);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ImageButton ibotonBuscar = (ImageButton) findViewById(R.id.imageButtonBuscar);
            ibotonBuscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The search box is looked up on each click, so the filter uses the text
                        // at click time.
                        EditText textBuscar = (EditText)findViewById(R.id.editTextBuscar);
                        ArrayList<TPlataforma> plataformaItemsFiltrados = new ArrayList<>();
                        // performFiltering returns a new list holding the same TPlataforma
                        // objects, so a row picked from the filtered view is the same object
                        // stored in plataformaItems.
                        plataformaItemsFiltrados = performFiltering(textBuscar.getText().toString(), plataformaItems);

                        // The filtered adapter stays until the next search or until a trip-list
                        // response in postResult installs the full list again.
                        CustomListPlataforma adapter = new CustomListPlataforma(ActivityMainPlataforma.this, plataformaItemsFiltrados);
                        lvString = (ListView) findViewById(R.id.listViewPlataforma);
                        lvString.setAdapter(adapter);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e){
            // Any setup failure ends up here; the activity still shows its layout, but without the
            // listeners that were not reached.
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts two asynchronous requests with the same form body: op=12 for the trip list and op=26
     * for the summary. Their results come back separately through postResult.
     */
    private void refrescar() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        String urlT = "";
        // The form sends a single fixed "placa" parameter, and both requests share the resulting
        // entity.
        nameValuePairs.add(new BasicNameValuePair("placa", "673495"));

        try {
            // Java guarantees UTF-8 support, so this catch is not expected to run; if it did, enty
            // would keep its previous value, which is null on the first call.
            enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        urlT = "traerjsonss.php?op=12";
        // The third argument (0 or 1) is the only difference besides the URL, and 0 and 1 are the
        // values postResult's switch handles.
        TaskReturn task = new TaskReturn(urlT, enty, 0, getApplicationContext());
        task.delegate = this;
        task.execute(task.getUrl());

        urlT = "traerjsonss.php?op=26";
        TaskReturn task2 = new TaskReturn(urlT, enty, 1, getApplicationContext());
        task2.delegate = this;
        task2.execute(task2.getUrl());
    }

    /**
     * Builds a popup menu anchored on v; only tipo 1 inflates items, so any other value leaves the
     * menu empty.
     */
    private void showPopupMenu(View v, Integer tipo){
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.show();
        switch (tipo){
            case 1:
                popupMenu.getMenuInflater().inflate(R.menu.menu_activity_opciones_plataforma, popupMenu.getMenu());
                break;
        }


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                final int id = item.getItemId();
                if (id == R.id.action_localizacion) {
                    try {
                        Intent intent = new Intent(ActivityMainPlataforma.this, MapActivity.class);
                        intent.putExtra("opcion", "1");
                        intent.putExtra("latitud", String.valueOf(plataformaItemsSeleccionado.getLatitud()));
                        intent.putExtra("longitud", String.valueOf(plataformaItemsSeleccionado.getLongitud()));
                        intent.putExtra("contenedor", String.valueOf(plataformaItemsSeleccionado.getContenedor()));
                        intent.putExtra("localizacion", String.valueOf(plataformaItemsSeleccionado.getLocalizacion()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (id == R.id.action_localizacion_google) {
                    try {
                        // This entry opens Street View at the fixed point written in the URI, not
                        // at the selected row's coordinates; setPackage limits the intent to the
                        // Google Maps app.
                        Uri gmmIntentUri = Uri.parse("google.streetview:cbll=46.414382,10.013988");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (id == R.id.action_historico) {
                    try {
                        Intent i = new Intent(ActivityMainPlataforma.this, ActivityOpciones.class);
                        i.putExtra("opcion", ACTION_TAKE_HISTORICO_PLATAFORMA);
                        i.putExtra("idviaje", plataformaItemsSeleccionado.getIdViaje());
                        i.putExtra("contenedor", plataformaItemsSeleccionado.getContenedor());
                        startActivityForResult(i, ACTION_TAKE_HISTORICO_PLATAFORMA);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (id == R.id.action_reportes) {
                    try {
                        Intent i = new Intent(ActivityMainPlataforma.this, ActivityOpciones.class);
                        i.putExtra("opcion", ACTION_TAKE_REPORTES_PLATAFORMA);
                        i.putExtra("idviaje", plataformaItemsSeleccionado.getIdViaje());
                        i.putExtra("contenedor", plataformaItemsSeleccionado.getContenedor());
                        startActivityForResult(i, ACTION_TAKE_REPORTES_PLATAFORMA);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main_plataforma, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        final int id = item.getItemId();
        // Toggles the summary panel filled by postResult case 1 between visible and gone.
        if(id == R.id.action_resumen){
            TextView txtResumen = (TextView)findViewById(R.id.editTextResumen);
            if (txtResumen.getVisibility() == View.GONE){
                txtResumen.setVisibility(View.VISIBLE);
            } else{
                txtResumen.setVisibility(View.GONE);
            }
        }
        // Reloads both the trip list and the summary; the trip list replaces any filtered view
        // when its answer arrives.
        if(id == R.id.action_refresh){
            refrescar();
        }
        // The trailing else is tied only to this if/else-if chain, so action_resumen and
        // action_refresh also reach super.onOptionsItemSelected and return its result after
        // running their own code.
        if (id == R.id.action_salir) {
            try {

                // Clears the session from memory and from the saved preferences before showing
                // ActivityEltetec, so no stored session survives the exit.
                setGlobal();
                guardarConfiguracionSalir();
                Intent intent = new Intent(this, ActivityEltetec.class);
                startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        else if(id == R.id.action_descargar_mapa){
            // The map counts as downloaded if this fixed file path exists; its size and contents
            // are not checked.
            final String path = "/sdcard/mapsforge/colombia.map";
            File file = new File(path);
            if(file.exists()){
                Toast.makeText(getApplicationContext(), "El mapa ya fue descargado", Toast.LENGTH_SHORT).show();
            } else{
                // Replaces the thread policy with one that allows all operations on this thread,
                // including disk and network access, before the download starts.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                Toast.makeText(getApplicationContext(), "Inicio Descarga Mapa", Toast.LENGTH_SHORT).show();
                final ProgressDialog mProgressDialog;
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Descargar Mapa (Dura unos minutos) Preferible Wifi (84K)");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(true);
                // The dialog is indeterminate and cancelable, and TaskDownload receives it
                // together with the target path.
                mProgressDialog.show();

                // execute this when the downloader must be fired
                final TaskDownload downloadTask = new TaskDownload(this, mProgressDialog, path);
                // The download runs as an asynchronous task, so the cancel listener attached just
                // after is in place while it is still running.
                downloadTask.execute("http://www.maps-download.example/mapas/colombia.map");

                // Cancelling the dialog calls cancel(true) on the task, which also interrupts its
                // worker thread.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }
                });
            }
        }
        else{
            // Covers menu ids not handled above, plus action_resumen and action_refresh, because
            // of how the if/else chain is laid out.
            return super.onOptionsItemSelected(item);
        }
       return true;
    }

    /**
     * Copies session data from the Global application object into fields; any exception is
     * ignored, leaving earlier values in place.
     */
    public void getGlobal(){
        try {
            Global globalVariable = (Global) getApplicationContext();
            session = globalVariable.getSession();
            usuario = globalVariable.getUsuario();
            imei = globalVariable.getImei();
            urlBase = globalVariable.getUrlBase();
            // Builds a query-string suffix from imei, session and user, with no URL encoding, so
            // characters such as '&' in a value go into the string as they are.
            urlAdd = "&imei="+imei+"&session="+session+"&usuario="+usuario;
        }
        catch (Exception e ){
        }
    }

    // Unwraps JSON objects that the server sends embedded as escaped strings
    public String convertStandardJSONString(String data_json){
        // Example: {"r":["{\"a\":\"1\"}"]} loses its backslashes, then "{ becomes { and }" becomes
        // }, giving {"r":[{"a":"1"}]}. Every backslash is removed, including ones inside ordinary
        // string values.
        data_json = data_json.replace("\\", "");
        data_json = data_json.replace("\"{","{");
        data_json = data_json.replace("}\",","},");
        data_json = data_json.replace("}\"","}");
        return data_json;
    }

    /**
     * Called once per finished TaskReturn; opcion chooses between the trip-list parser (0) and the
     * summary parser (1), and any other value is ignored.
     */
    @Override
    public void postResult(String asyncresult, Integer opcion, int id, String extra) {
        JSONObject jObj = null;
        JSONArray cast;
        String result = asyncresult;
        // The raw response goes to utils.saveFile before any parsing, so it is recorded even when
        // parsing later fails.
        utils.saveFile(result);

        switch (opcion) {
            case 0:
                try {
                    // The list is emptied before parsing, so a refresh replaces rows instead of
                    // appending to them. If parsing fails partway, the catch empties it again.
                    plataformaItems.clear();
                    // The text is cleaned by convertStandardJSONString first; the rows must be
                    // under the key "r".
                    jObj = new JSONObject(convertStandardJSONString(result));
                    cast = jObj.getJSONArray("r");
                    // Each key is read with getString, so a row missing any field throws
                    // JSONException. That abandons the whole list: the catch shows it empty with
                    // the "no trips" toast.
                    for (int i = 0; i < cast.length(); i++) {
                        JSONObject datos = cast.getJSONObject(i);
                        TPlataforma plataforma = new TPlataforma();
                        plataforma.setFecha(datos.getString("fecha"));
                        plataforma.setContenedor(datos.getString("contenedor"));
                        plataforma.setLocalizacion(datos.getString("localizacion"));
                        plataforma.setCliente(datos.getString("cliente"));
                        plataforma.setIdViaje(datos.getString("idviaje"));
                        plataforma.setEstado(datos.getString("estado"));
                        plataforma.setPlaca(datos.getString("placavehiculo"));
                        plataforma.setRuta(datos.getString("ruta"));
                        plataforma.setLatitud(datos.getString("latitud"));
                        plataforma.setLongitud(datos.getString("longitud"));
                        plataforma.setConductor(datos.getString("conductor"));
                        plataforma.setIdViaje(datos.getString("idviaje"));
                        // Display suffixes are added here, so the stored values are text, not
                        // numbers; for example velocidad "45" becomes "45 Km/h", rumbo "90"
                        // becomes "90 °" and bateria "80" becomes "PBateria: 80%".
                        plataforma.setVelocidad(datos.getString("velocidad") + " Km/h");
                        plataforma.setRumbo(datos.getString("rumbo") + " " + (char)0x00B0);
                        plataforma.setUnidad(datos.getString("unidad"));
                        plataforma.setTransporte("Transportadora: " + datos.getString("transporte"));
                        plataforma.setBateria("PBateria: " + datos.getString("bateria") + "%");
                        plataforma.setpViaje("PViaje: " + datos.getString("pviaje") + "%");
                        plataformaItems.add(plataforma);
                    }

                    // A new adapter is built over plataformaItems on every response, replacing any
                    // filtered adapter from a search.
                    CustomListPlataforma adapter = new CustomListPlataforma(ActivityMainPlataforma.this, plataformaItems);
                    lvString = (ListView) findViewById(R.id.listViewPlataforma);
                    lvString.setAdapter(adapter);

                } catch (JSONException e) {
                    // The exception text is passed to the same saveFile call as the raw response,
                    // and the list is reset to an empty adapter so no partial rows stay on screen.
                    utils.saveFile(e.toString());
                    plataformaItems.clear();
                    lvString.setAdapter(new CustomListPlataforma(ActivityMainPlataforma.this, plataformaItems));
                    Toast.makeText(getApplicationContext(), "No hay viajes en proceso", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    // Parse errors in the summary are swallowed by the empty catch below, so the
                    // panel keeps its previous text.
                    jObj = new JSONObject(convertStandardJSONString(result));
                    cast = jObj.getJSONArray("r");
                    String slt = "";
                    for (int i = 0; i < cast.length(); i++) {
                        JSONObject datos = cast.getJSONObject(i);
                        // Each row becomes "tipo", a tab, then "cantidad"; for example tipo "A"
                        // with cantidad "3" gives "A\t3".
                        SpannableStringBuilder span = new SpannableStringBuilder(datos.getString("tipo") + "\t" + datos.getString("cantidad"));
                        span.setSpan(new TabStopSpan.Standard(400), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // slt is a plain String, so each row's span adds only its characters and
                        // the row-level tab stop is dropped; rows are joined with "\r\n".
                        slt = slt + span + "\r\n";
                    }
                    SpannableStringBuilder span;
                    // A single TabStopSpan of 400 pixels over the whole text lines up every
                    // quantity column after the tab.
                    span = new SpannableStringBuilder(slt);
                    span.setSpan(new TabStopSpan.Standard(400), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView txtResumen = (TextView) findViewById(R.id.editTextResumen);
                    txtResumen.setText(span, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {

                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the rows whose container, plate or client contains the filter text, ignoring case;
     * order follows the input list.
     */
    private ArrayList<TPlataforma> performFiltering(String filtro, ArrayList<TPlataforma> lista) {
        ArrayList<TPlataforma> list  = null;
        try {
            // An empty filter matches every row, because contains("") is always true.
            String filterString = filtro.toLowerCase();
            TPlataforma plataforma;
            int count = lista.size();
            list = new ArrayList<TPlataforma>();
            for (int i = 0; i < count; i++) {
                plataforma = new TPlataforma();
                plataforma = lista.get(i);
                // Example: filter "ab" keeps a row with contenedor "XAB12" even when its placa and
                // cliente do not match.
                if (plataforma.getContenedor().toLowerCase().contains(filterString) || plataforma.getPlaca().toLowerCase().contains(filterString)  || plataforma.getCliente().toLowerCase().contains(filterString)  ) {
                    list.add(plataforma);
                }
            }
        } catch (Exception e) {
            // If any of the three fields is null or anything else throws, the method shows the
            // error and returns null instead of a partial list.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            list = null;
        }
        return list;
    }

    /**
     * Only session and user are blanked; imei and urlBase stay in Global.
     */
    public void setGlobal(){
        Global globalVariable = (Global) getApplicationContext();
        globalVariable.setSession("");
        globalVariable.setUsuario("");
    }

    /**
     * Uses the same preference file and keys that hold the saved session; commit writes them
     * before the next activity is started.
     */
    public void guardarConfiguracionSalir(){
        SharedPreferences prefs = getSharedPreferences("PrefEltetec", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SESSION", "");
        editor.putString("USUARIO", "");
        editor.commit();
    }

    /**
     * Builds a single-choice dialog from children and dispatches on the chosen label text; the
     * builder is stored in builderSingle and rebuilt on each call.
     */
    public void popup_list_view(final String[] children, String titulo, final Context context,final String opcion){
        builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);

        // Uses the platform's single-choice row layout; the items come from children in array
        // order.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,android.R.layout.select_dialog_singlechoice );
        arrayAdapter.addAll(children);
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Picking an item runs its action and closes the dialog; the negative button only
        // dismisses it.
        builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String strName = arrayAdapter.getItem(which);
                // Switching on the label string ties each action to the exact text in children; a
                // label with no case falls to default and does nothing.
                switch (strName){
                    case "Localizacion":
                        try {
                            Intent intent = new Intent(ActivityMainPlataforma.this, MapActivity.class);
                            intent.putExtra("opcion", "1");
                            intent.putExtra("latitud", String.valueOf(plataformaItemsSeleccionado.getLatitud()));
                            intent.putExtra("longitud", String.valueOf(plataformaItemsSeleccionado.getLongitud()));
                            intent.putExtra("contenedor", String.valueOf(plataformaItemsSeleccionado.getContenedor()));
                            intent.putExtra("localizacion", String.valueOf(plataformaItemsSeleccionado.getLocalizacion()));
                            intent.putExtra("velocidad", String.valueOf(plataformaItemsSeleccionado.getVelocidad()));
                            intent.putExtra("rumbo", String.valueOf(plataformaItemsSeleccionado.getRumbo()));
                            intent.putExtra("unidad", String.valueOf(plataformaItemsSeleccionado.getUnidad()));
                            intent.putExtra("bateria", String.valueOf(plataformaItemsSeleccionado.getBateria()));
                            intent.putExtra("fecha", String.valueOf(plataformaItemsSeleccionado.getFecha()));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "Localizacion Google":
                        try {
                            // Builds a geo URI with the coordinates twice, once as the centre and
                            // once in q with the container in parentheses as the pin label; if the
                            // Google Maps app is missing, the generic catch shows the error.
                            Uri gmmIntentUri = Uri.parse("geo:"+plataformaItemsSeleccionado.getLatitud()+","+plataformaItemsSeleccionado.getLongitud()+"?q="+plataformaItemsSeleccionado.getLatitud()+","+plataformaItemsSeleccionado.getLongitud()+"("+plataformaItemsSeleccionado.getContenedor()+")");

                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Localizacion Waze":
                        try {
                            // Opens Waze at the selected coordinates with zoom 10 through its own
                            // URI scheme.
                            String url = "waze://?ll="+plataformaItemsSeleccionado.getLatitud()+","+plataformaItemsSeleccionado.getLongitud()+"&z=10";
                            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex  ) {
                            // Only ActivityNotFoundException is handled here: when nothing handles
                            // the Waze scheme, the store listing for Waze opens instead, and this
                            // second start is not wrapped in a try.
                            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=com.waze" ) );
                            startActivity(intent);
                        }
                        break;
                    case "Historico":
                        try {
                            Intent i = new Intent(ActivityMainPlataforma.this, ActivityOpciones.class);
                            i.putExtra("opcion", ACTION_TAKE_HISTORICO_PLATAFORMA);
                            i.putExtra("idviaje", plataformaItemsSeleccionado.getIdViaje());
                            i.putExtra("contenedor", plataformaItemsSeleccionado.getContenedor());
                            startActivityForResult(i, ACTION_TAKE_HISTORICO_PLATAFORMA);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Reportes":
                        try {
                            Intent i = new Intent(ActivityMainPlataforma.this, ActivityOpciones.class);
                            i.putExtra("opcion", ACTION_TAKE_REPORTES_PLATAFORMA);
                            i.putExtra("idviaje", plataformaItemsSeleccionado.getIdViaje());
                            i.putExtra("contenedor", plataformaItemsSeleccionado.getContenedor());
                            startActivityForResult(i, ACTION_TAKE_REPORTES_PLATAFORMA);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        // show() creates and displays the dialog; the dispatch above runs later, on the user's
        // choice.
        builderSingle.show();
    }
}
