/*
 * Lists stored notifications, and the integer extra opcion decides which ones: 0 and 10 load all
 * notifications, 9 loads accepted trips, and any other value gives an empty list. In mode 0 a tap
 * on a notification still in estado 0 opens an accept or reject dialog. In mode 9 a tap returns
 * the item's transaction id to the caller and closes the activity. A long tap offers deletion.
 * Accepting sends a local "vcar" broadcast. A receiver listens for "notificaciones" broadcasts
 * only while the activity is resumed, and on a "SI" reply it marks the notification accepted
 * through consultas. Most errors end up as toasts or in a trace file.
 */
package eltetec.pushnot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.eltetec.Utils;
import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TNotificaciones;

public class ActivityNotificaciones extends Activity {
    /**
     * Mode read from the launching intent; it stays 0 when there are no extras, and refrescar and
     * the tap handler both branch on it.
     */
    private Integer opcion = 0;
    private ListView lvString;

    static final String TAG="ActivityNotificaciones ";
    static final String TAGERROR="Error ActivityNotificaciones ";
    /**
     * Stays null if its constructor throws in onCreate; every later query then fails into its
     * caller's catch block.
     */
    private ConsultasAsignacion consultas;

    private AlertDialog.Builder builderSingle;
    private ArrayAdapter adapter;

    /**
     * ACTION_VCAR and ACTION_DEL_NOTIFICACION are the opcion_popup values checked in
     * popup_list_view. ACTION_VIAJES_ACEPTADOS matches opcion 9.
     */
    static final int ALERTA=10, ACTION_VCAR=0,ACTION_DEL_NOTIFICACION=3,ACTION_VIAJES_ACEPTADOS=9;

    private Utils utils;
    private NotificationManager mNotificationManager;

    /**
     * Al pulsar el primer elemento lanza una notificación de prueba
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    try {
                        notification1(1, R.drawable.ic_launcher, "Ana Ejemplo", ":D \u00a1Ya tengo el nuevo logo!");
                    } catch (Exception e) {
                        saveFile(e.toString());
                        Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_notificaciones);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));

        /*Obtener manipulador de gestor de notificaciones*/
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Used by the dialog and the receiver to write error lines, so it must exist before any
        // listener can fire.
        utils=new Utils(getApplicationContext());

        // getInt returns 0 for a missing key, so an intent that has extras but no "opcion" also
        // gives mode 0.
        Bundle parametros = this.getIntent().getExtras();
        if (parametros !=null){
            opcion=parametros.getInt("opcion");
        }

        // Must be built before refrescar runs below, because refrescar queries it.
        try {
            consultas=new ConsultasAsignacion(this);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(), Toast.LENGTH_SHORT).show();
        }

        // Capturamos el ListView desde el layout
        lvString = (ListView)findViewById(R.id.listViewNotificaciones);
        // Creamos un ListAdapter
        refrescar();

        lvString.setLongClickable(true);

        lvString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                TNotificaciones notificacion=new TNotificaciones();

                // Rows come from the CustomListNotificaciones adapter set in refrescar, so every
                // item is a TNotificaciones.
                notificacion = (TNotificaciones) parent.getItemAtPosition(position);

                // Only notifications not yet answered (estado 0) in mode 0 get the accept or
                // reject choice, and the notification id goes to the popup as valor.
                if(opcion==0 && notificacion.getEstado()==0){
                    String[] children = {"Aceptar", "Rechazar"};
                    popup_list_view(children, "", ActivityNotificaciones.this, notificacion.getId(), ACTION_VCAR);
                }

                // The two checks are independent, but a mode can't be 0 and 9 at once, so at most
                // one of them acts on a tap.
                if(opcion==ACTION_VIAJES_ACEPTADOS){
                    //Devuelve el id de la transacción al activity que la llamó
                    Intent data = new Intent();
                    // The id travels as the result intent's data Uri; for example transaction 57
                    // becomes the Uri "57", which the caller reads back with getData.
                    data.setData(Uri.parse(String.valueOf(notificacion.getIdtransaccion())));
                    setResult(RESULT_OK, data);
                    finish();
                }

            }
        });

        lvString.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {

                TNotificaciones notificacion=new TNotificaciones();
                notificacion = (TNotificaciones) adapterView.getItemAtPosition(position);

                String[] children = {"Eliminar", "Cancelar"};
                popup_list_view(children, "", ActivityNotificaciones.this, notificacion.getId(), ACTION_DEL_NOTIFICACION);

                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

    }/********************************** fin onCreate ***************************************/

    /**
     * Muestra una notificación en la barra de estado
     */
    public void notification1(int id,int iconId, String titulo, String contenido){

        // Any failure while building or posting the notification is written to the trace file and
        // toasted; it is not passed on to the caller.
        try {

            //Codificar la notificación
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(iconId)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.arrow_green))
                    .setContentTitle(titulo)
                    .setContentText(contenido)
                    .setColor(getResources().getColor(R.color.abc_background_cache_hint_selector_material_dark));

            // Posting again with an id already in use replaces that notification instead of adding
            // a second one.
            mNotificationManager.notify(id, mBuilder.build());

        } catch (Exception e) {

            saveFile(e.toString());
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }/********************************* FIN notification1 *******************************************/

    private void saveFile(String texto){
        try {

            // The timestamp is joined straight to the text with no separator.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());

            File traceFile = new File(getExternalFilesDir(null), "TraceFile.txt");

            if (!traceFile.exists())
                traceFile.createNewFile();

            // FileWriter is opened without append, so each call leaves the file holding only this
            // one line.
            BufferedWriter bw = new BufferedWriter(
                    new FileWriter(traceFile));

            bw.write(currentDateandTime  + texto + "\r\n");
            bw.close();

            // The scan registers the file with the media store so other apps and file browsers can
            // see it.
            MediaScannerConnection.scanFile(this,
                    new String[] { traceFile.toString() }, null, null);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void refrescar(){
        try {

            // Starts empty, so a mode other than 0, 10 or 9 shows an empty list and a count of 0
            // instead of throwing.
            ArrayList<TNotificaciones> notificacionesList=new ArrayList<TNotificaciones>();

            if(opcion==0){
                notificacionesList=consultas.getListaNotificaciones();
            }

            if(opcion==ALERTA){
                notificacionesList=consultas.getListaNotificaciones();
            }

            if(opcion==ACTION_VIAJES_ACEPTADOS){
                notificacionesList=consultas.getListaNotificacionesViajesAceptados();
            }

            // Shows how many rows were loaded, for example "Notificaciones 0" when nothing
            // matches.
            Toast.makeText(getApplicationContext(),"Notificaciones "+notificacionesList.size(), Toast.LENGTH_LONG).show();

            // A new adapter is built on each refresh, so the list always shows the latest query
            // result.
            CustomListNotificaciones adapter = new CustomListNotificaciones(ActivityNotificaciones.this, notificacionesList);

            // Creamos un ListAdapter
            lvString =(ListView)findViewById(R.id.listViewNotificaciones);
            lvString.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_notificaciones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true marks the item as handled; any other item is passed to the superclass.
        boolean flag=true;

        int id = item.getItemId();

        if (id == R.id.action_refrescar) {
            refrescar();
        }
        else if(id == R.id.action_limpiar){
            // Deletes every stored notification, then reloads so the list shows the now empty
            // table.
            consultas.delNotificaciones();
            refrescar();
        }
        else{
            flag=super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * Muestra una lista de opciones; opcion_popup indica la acción
     * (0 aceptar o rechazar el viaje, 3 eliminar la notificación)
     */
    public void popup_list_view(String[] children,String titulo, Context  context, final Integer valor, final Integer opcion_popup) {
        // valor is the notification id, and opcion_popup chooses which action the picked label
        // triggers; the builder is kept in a field and replaced on each call.
        builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);

        // Items come only from children, so the switches below match on these exact labels.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

        arrayAdapter.addAll(children);

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Picking an item closes the dialog; a label with no case, such as "Cancelar", does
        // nothing more.
        builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);

                if(opcion_popup==ACTION_VCAR){
                    switch(strName){
                        case "Aceptar" :
                            Toast.makeText(getBaseContext(), strName, Toast.LENGTH_LONG).show();

                            // The notification id is sent as a string extra under the key "vcar";
                            // failures go to the trace file through utils.
                            try {
                                //Notificación interna aceptación viaje
                                sendMessageBroadcast("vcar", String.valueOf(valor));

                            } catch (Exception e) {
                                utils.saveFile(TAGERROR + e.toString());
                            }


                            break;
                        // Rejecting only shows a toast; nothing is broadcast and no stored row
                        // changes.
                        case "Rechazar":
                            Toast.makeText(getBaseContext(), strName, Toast.LENGTH_LONG).show();

                            break;

                    }
                }

                //ACCION PARA ELIMINAR NOTIFICACIÓN
                if(opcion_popup==ACTION_DEL_NOTIFICACION) {
                    switch(strName){
                        case "Eliminar":
                            Toast.makeText(getBaseContext(), strName, Toast.LENGTH_LONG).show();

                            try {

                                // delNotificacion answers with text, and the list reloads only
                                // when that text contains "OK"; any other answer leaves the row in
                                // place.
                                String rsta=consultas.delNotificacion(valor);
                                Toast.makeText(getBaseContext(), rsta, Toast.LENGTH_LONG).show();

                                if(rsta.contains("OK")){
                                    refrescar();
                                }

                            } catch (Exception e) {
                                utils.saveFile(TAGERROR + e.toString());
                            }

                            break;

                    }
                }

            }
        });

        builderSingle.show();

    }


    /**
     * Envía un mensaje interno "vcar" con el valor indicado
     */
    private void sendMessageBroadcast(String variable, String valor) {
        // The action is always "vcar", and variable only names the extra, so
        // sendMessageBroadcast("vcar", "12") puts "12" under the key "vcar".
        Intent intent = new Intent("vcar");
        intent.putExtra(variable, valor);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Recibe mensajes internos con la aceptación del viaje
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // The "rsta" extra holds a JSON object with the string fields idnotificacion and
                // rsta.
                String result = intent.getStringExtra("rsta");
                JSONObject data = null;
                try {
                    data = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both default to empty text. If parsing failed, data is null, the lookup below
                // throws into its catch, and the empty rsta matches no case.
                String idnotificacion="", rsta="";

                try {
                    idnotificacion = data.getString("idnotificacion");
                    rsta = data.getString("rsta");

                } catch (Exception e) {
                    utils.saveFile(TAGERROR + e.toString());
                }

                utils.saveFile(TAG+ " Idnotificacion " + idnotificacion + "rsta "+rsta);

                /**
                 * rsta
                 * SI = Aceptado
                 * NO = Cancelado
                 */
                switch(rsta){
                    // The toast shows first; a non-numeric idnotificacion then makes
                    // Integer.valueOf throw, and that is caught and logged.
                    case "SI":
                        try {
                            Toast.makeText(getBaseContext(), "Viaje  Reservado", Toast.LENGTH_LONG).show();

                            //Marcar reservado en 3
                            consultas.updateNotificacionAceptada(Integer.valueOf(idnotificacion));

                        } catch (Exception e) {
                            utils.saveFile(TAGERROR + e.toString());
                        }

                        break;

                    // A negative reply only tells the user; the stored notification is left
                    // unchanged.
                    case "NO":
                        try {
                            Toast.makeText(getBaseContext(), "Viaje  NO Reservado", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            utils.saveFile(TAGERROR + e.toString());
                        }

                        break;

                }

            }
            catch (Exception e){

            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so replies that arrive while the activity is
        // paused are not handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("notificaciones"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }



}
