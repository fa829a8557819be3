/*
 * Runs as a sticky background service that, on a java.util.Timer thread, sends a local queue of
 * station control records to the server, handling at most one row per step. On each tick, and only
 * when a network is connected, it posts one pending data row through TaskReturn and handles the
 * reply in postResult. It then uploads one firma image and one vehicle image as Base64 JPEG forms
 * through the inner uploadToServer task, and deletes the image files of rows the queries hand back
 * for removal. ConsultasControlEstaciones supplies the rows and records each state change. The int
 * fields continuarTask2 and continuarUploadImagen act as busy flags shared by the timer thread and
 * the callbacks, and every step appends a line to TraceFile.txt.
 */
package eltetec.estaciones;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import elnorex.TaskReturn;

public class ServicioControlEstaciones extends Service implements TaskReturn.IApiAccessResponse {

    /**
     * Option code handed to TaskReturn with each data post and matched in postResult's switch; any
     * other code that comes back there is ignored.
     */
    static final int SINCRONIZAR_CONTROL_ESTACIONES = 8;
    /**
     * Prefix for trace lines written by catch blocks, followed by a code such as "10", "12" or
     * "13" that tells which catch wrote the line.
     */
    static final String TAG = "ERROR ServiceControlEstaciones ";
    /**
     * Static, so every instance of the service shares it; onCreate replaces it each time the
     * service is created.
     */
    private static ConsultasControlEstaciones consultas;
    /**
     * All three start empty and are filled by cargarConfiguracion; while usuario is empty, each
     * tick retries the load.
     */
    private String session = "",usuario= "",imei = "";
    private String urlServidor;
    private UrlEncodedFormEntity entity;
    private String base64Imagen;
    /**
     * Written by upload2 on the timer thread and read later by uploadToServer.onPreExecute, so it
     * holds the name of the most recent upload.
     */
    private String nombreArchivo;
    TimerTask simpleRunnable;
    /**
     * Query suffix carrying the device id, session and user; upload2 appends it to every image
     * upload URL.
     */
    private String urlAdd = "";
    /**
     * Server root read from preferences; upload2 puts it in front of the upload script name.
     */
    private String urlBase = "";
    private String mensaje = "";
    private String salida = "";

    private Integer contadorTimer=32;
    private Timer timer = new Timer();
    private Timer timerSync = new Timer();
    /**
     * Busy flags: 0 means free, and any other value means a request is in flight or busy ticks are
     * being counted. postResult resets continuarTask2, which covers the data post;
     * uploadToServer.onPostExecute resets continuarUploadImagen, which covers both image kinds.
     */
    public int continuarTask2=0,continuarUploadImagen=0;
    /**
     * Counts the start commands handled; only the first one schedules the timer.
     */
    private int inicio = 0;

    @Override
    public void onCreate() {
        saveLog("Service onCreate CONTROL ESTACIONES");
        consultas=new ConsultasControlEstaciones(this);
        cargarConfiguracion();
        // Built from the configuration loaded in onCreate, and again when the timer reloads it.
        urlAdd = "&imei=" + imei + "&session=" + session + "&usuario=" + usuario;
        saveLog("URL SERVICE : " + urlServidor);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Timer throws IllegalStateException when the same TimerTask is scheduled twice, and the
        // system may call onStartCommand many times, so only the first call builds and starts the
        // task.
        if (inicio < 1) {
            setTimerTask();
            iniciar_timer();
            saveLog("Service Control Estaciones onStartCommand");
            inicio++;
        }
        // START_STICKY asks the system to recreate the service after killing it; the new instance
        // runs onCreate again with inicio back at 0, so it schedules the timer anew.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling stops later ticks, and a tick that is already running finishes first.
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            saveLog("Fin Servicio");
        }catch (Exception e){

        }

        super.onDestroy();
    }


    /**
     * Builds the periodic job but does not schedule it, so iniciar_timer must run afterwards. Each
     * tick runs its steps in a fixed order: data post, firma upload, firma file deletion, vehicle
     * image upload, vehicle file deletion. Each step handles at most one row, and the whole tick
     * is skipped while no network is connected.
     */
    public void setTimerTask() {
        this.simpleRunnable = new TimerTask() {
            public void run() {
                if (isNetworkAvailable() == true) {
                    try{
                        // An empty usuario triggers a reload from preferences, so values saved
                        // after the service started are picked up on a later tick.
                        if(usuario.length()==0){
                            cargarConfiguracion();
                            urlAdd = "&imei=" + imei + "&session=" + session + "&usuario=" + usuario;
                            if(usuario.length()==0){
                                // stopSelf only asks the system to stop the service; the rest of
                                // this tick still runs, and onDestroy then cancels the timer.
                                stopSelf();
                            }
                        }
                        // Sends at most one pending data row; its reply is handled later in
                        // postResult, not during this tick.
                        actualizar_control_estaciones();

                        if (consultas.getCantidadSinSincronizacionFirmas() > 0) {
                            saveLog("Sin sincronizar Firmas " + consultas.getCantidadSinSincronizacionFirmas() + " " + continuarUploadImagen);
                            try {
                                // The vehicle block below shares this flag: once upload2 sets it
                                // to 1 here, the vehicle block in the same tick counts a busy tick
                                // instead of starting a second upload.
                                if (continuarUploadImagen == 0) {
                                    TControlEstaciones controlImagen = new TControlEstaciones();
                                    controlImagen = consultas.getDatosControlFirmaSincronizacion();
                                    if (controlImagen != null) {
                                        saveLog("SUBIR FIRMA  " + controlImagen.getFirma() + " " + controlImagen.getId());
                                        // A null path marks the row as synced without any upload;
                                        // an empty path leaves the row as it is.
                                        if (controlImagen.getFirma() != null) {
                                            if (controlImagen.getFirma().length() > 0) {
                                                saveLog("IMAGEN FIRMA PARA SUBIR " + controlImagen.getFirma());
                                                upload2(controlImagen.getFirma(), controlImagen, 1);
                                            }
                                        } else {
                                            saveLog("SIN IMAGEN FIRMA PARA SUBIR ");
                                            consultas.updateControlFirmaSincronizado(controlImagen.getId());

                                        }
                                    }
                                } else {
                                    // subida en curso: tras varios ciclos ocupados se libera el bloqueo
                                    continuarUploadImagen++;
                                    saveLog("OCUPADO IMAGEN " + Integer.toString(continuarUploadImagen));
                                    // Example: upload2 sets the flag to 1 and each busy tick adds
                                    // one, so the 20th increment reaches 21 and frees the flag.
                                    // With only this kind pending that takes 20 ticks, about ten
                                    // minutes; when the vehicle block also counts, it takes half
                                    // as many ticks.
                                    if (continuarUploadImagen > 20) {
                                        continuarUploadImagen = 0;
                                    }
                                }
                            } catch (Exception e) {
                                saveLog(TAG + "13" + e.toString());
                            }
                        }

                        // Removes one local firma file per tick. A file that is already missing is
                        // marked as removed in the same way as one deleted here, and any error in
                        // this step is swallowed so the tick goes on.
                        if (consultas.getCantidadSinBorrarFirmas() > 0) {

                            try {
                                TControlEstaciones controlImagen = new TControlEstaciones();
                                controlImagen = consultas.getDatosFirmasSinBorrar();
                                if (controlImagen != null) {
                                    if (controlImagen.getFirma() != null) {
                                        if (controlImagen.getFirma().length() > 0) {
                                            saveLog("BORRANDO " + controlImagen.getFirma());
                                            File f = new File(controlImagen.getFirma());
                                            if (f.exists()) {
                                                File file = new File(controlImagen.getFirma());
                                                file.delete();
                                                consultas.updateFirmaBorrada(controlImagen.getId());
                                            } else {
                                                consultas.updateFirmaBorrada(controlImagen.getId());
                                            }
                                        }

                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        // Follows the same single-upload logic as the firma block, using option 2
                        // and the vehicle image path, and it increments the same busy flag.
                        if (consultas.getCantidadSinSincronizacionImagenVehiculo() > 0) {
                            saveLog("Sin sincronizar Imagen Vehiculo " + consultas.getCantidadSinSincronizacionImagenVehiculo() + " " + continuarUploadImagen);
                            try {
                                if (continuarUploadImagen == 0) {
                                    TControlEstaciones controlImagen = new TControlEstaciones();
                                    controlImagen = consultas.getDatosControlImagenVehiculoSincronizacion();
                                    if (controlImagen != null) {
                                        saveLog("SUBIR IMAGEN  " + controlImagen.getImagen_vehiculo() + " " + controlImagen.getId());
                                        if (controlImagen.getImagen_vehiculo() != null) {
                                            if (controlImagen.getImagen_vehiculo().length() > 0) {
                                                saveLog("IMAGEN VEHICULO PARA SUBIR " + controlImagen.getImagen_vehiculo());
                                                upload2(controlImagen.getImagen_vehiculo(), controlImagen, 2);
                                            }
                                        } else {
                                            saveLog("SIN IMAGEN VEHICULO PARA SUBIR ");
                                            consultas.updateControlImagenVehiculoSincronizado(controlImagen.getId());
                                        }

                                    }
                                }else{
                                    continuarUploadImagen++;
                                    saveLog("OCUPADO IMAGEN " + Integer.toString(continuarUploadImagen));
                                    if(continuarUploadImagen>20){
                                        continuarUploadImagen=0;
                                    }
                                }
                            }catch (Exception e){
                                saveLog(TAG+"13"+e.toString());
                            }
                        }

                        // Removes one vehicle image file per tick, as the firma step does. This
                        // step has no try of its own: an error goes to the outer catch, which
                        // drops it silently, and since this is the last step nothing else is
                        // skipped.
                        if(consultas.getCantidadImagenSubidaVehiculo()>0){
                            TControlEstaciones controlImagen=new TControlEstaciones();
                            controlImagen = consultas.getDatosImagenesVehiculoYaSincronizadas();
                            if(controlImagen!=null){
                                if(controlImagen.getImagen_vehiculo()!=null){
                                    if(controlImagen.getImagen_vehiculo().length()>0){

                                        File f = new File(controlImagen.getImagen_vehiculo());
                                        if (f.exists()) {
                                            File file = new File(controlImagen.getImagen_vehiculo());
                                            file.delete();
                                            consultas.updateControlImagenVehiculoBorrado(controlImagen.getId());
                                        } else {
                                            consultas.updateControlImagenVehiculoBorrado(controlImagen.getId());
                                        }
                                    }
                                }
                            }
                        }

                    }catch (Exception e){

                    }
                }
            }
        };
    }

    public void iniciar_timer() {
        // The first run comes 20 seconds after this call and later runs come every 30 seconds.
        // schedule uses fixed-delay timing, so each run is timed from when the previous one
        // actually started and a late tick pushes the later ones back.
        timer.schedule(simpleRunnable, 20 * 1000, 30 * 1000);
    }

    /**
     * Reads one pending row and posts its nine fields as a UTF-8 form to savejsonss.php?op=14
     * through TaskReturn. The row stays pending until postResult sees success, and a row with an
     * empty placa is not sent.
     */
    private void actualizar_control_estaciones() {
        Integer id_control;

        TControlEstaciones control_estaciones=new TControlEstaciones();
        try {
            if (consultas.getCantidadSinSincronizacion() > 0) {
                saveLog("Sin sincronizar " + consultas.getCantidadSinSincronizacion());
                control_estaciones=new TControlEstaciones();
                control_estaciones=consultas.getDatosControlSincronizacion();
                saveLog("Placa "+control_estaciones.getPlaca());
                // A null row or a null placa throws here and ends in the catch, which writes TAG
                // plus "10" to the trace.
                if(control_estaciones.getPlaca().length()>0){
                    saveLog("Actualizar estado Control Estaciones");
                    id_control=control_estaciones.getId();
                    saveLog("ID VEHICULO "+control_estaciones.getPlaca());
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
                    nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(control_estaciones.getId())));
                    nameValuePairs.add(new BasicNameValuePair("placa",control_estaciones.getPlaca()));
                    nameValuePairs.add(new BasicNameValuePair("imagen_vehiculo",control_estaciones.getImagen_vehiculo()));
                    nameValuePairs.add(new BasicNameValuePair("firma",control_estaciones.getFirma()));
                    nameValuePairs.add(new BasicNameValuePair("fecha",control_estaciones.getFecha()));
                    nameValuePairs.add(new BasicNameValuePair("kilometraje",String.valueOf(control_estaciones.getKilometraje())));
                    nameValuePairs.add(new BasicNameValuePair("galones",String.valueOf(control_estaciones.getGalones())));
                    nameValuePairs.add(new BasicNameValuePair("horometro",String.valueOf(control_estaciones.getHorometro())));
                    nameValuePairs.add(new BasicNameValuePair("idconductor",String.valueOf(control_estaciones.getIdconductor())));

                    entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    String urlT = "savejsonss.php?op=14";
                    // The flag is set before execute, so later ticks see the post as busy until
                    // postResult clears it. If no reply comes, the busy branch counts up: 1
                    // becomes 11 after ten busy ticks and the flag resets, about five minutes at
                    // 30-second ticks.
                    if (continuarTask2 == 0) {
                        continuarTask2 = 1;
                        saveLog(urlT);
                        // TaskReturn receives the relative path, the option code, the application
                        // context, the row id and the placa; delegate is set to this service,
                        // which implements the callback interface.
                        TaskReturn taskreturn = new TaskReturn(urlT, entity, SINCRONIZAR_CONTROL_ESTACIONES, getApplicationContext(), id_control,control_estaciones.getPlaca());
                        taskreturn.delegate = this;
                        taskreturn.execute(taskreturn.getUrl());
                    } else {
                        continuarTask2++;
                        saveLog("OCUPADO Upload Datos Contenedor " + Integer.toString(continuarTask2));
                        if(continuarTask2>10){
                            continuarTask2=0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            saveLog(TAG+"10 "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Clears continuarTask2 before parsing, so any reply, even a malformed one, frees the data
     * post slot. Only a reply shaped like {"r":{"success":"true","msg":...}} marks the row as
     * synced, and a missing "msg" key throws before the check and leaves the row pending.
     * JSONObject.getString turns a boolean true into "true", so both forms pass.
     */
    @Override
    public void postResult(String asyncresult, Integer opcion, int id,String extra) {
        try{
        String result = asyncresult;
        continuarTask2=0;
        String resultado = "";

        switch (opcion) {
            case SINCRONIZAR_CONTROL_ESTACIONES:
                try {
                    JSONObject object;
                    object = new JSONObject(result);
                    JSONObject uniObject = object.getJSONObject("r");
                    resultado = uniObject.getString("success");
                    uniObject.getString("msg");
                    if(resultado.equals("true")) {
                        saveLog(consultas.updateControlSincronizado(id));
                    }
                } catch (Exception e) {
                    saveLog("ERR SERV " + e.toString());
                }
                break;
        }

        }catch (Exception e){
            saveLog(TAG+"12 "+e.toString());
        }
    }

    /**
     * No binder is offered, so the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
         return null;
    }


    /**
     * Uploads one image file for a row, with opcion 1 for the firma path and 2 for the vehicle
     * image path, matching the timer blocks that call it. It checks the busy flag again itself, so
     * a call made while an upload is running only writes a log line.
     */
    private void upload2(String picturePath, TControlEstaciones control, Integer opcion) {
        try {
            if (continuarUploadImagen == 0) {
                File f = new File(picturePath);
                nombreArchivo = f.getName();
                if (f.exists()) {
                    // The flag is set before decoding. If decodeFile returns null for an
                    // unreadable file, compress throws into the catch with the flag still at 1,
                    // and then only the timer's busy counter frees it.
                    continuarUploadImagen = 1;
                    saveLog("ARCHIVO SI EXISTE: " + picturePath);
                    Bitmap bm = BitmapFactory.decodeFile(picturePath);
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // JPEG quality 15 out of 100 keeps the form field small at a large cost in
                    // image quality. Base64.DEFAULT inserts line breaks, which the form encoding
                    // sends as %0A.
                    bm.compress(Bitmap.CompressFormat.JPEG, 15, bao);
                    byte[] ba = bao.toByteArray();
                    base64Imagen = Base64.encodeToString(ba, Base64.DEFAULT);
                    Log.e("base64", "-----" + base64Imagen);

                    salida = "";


                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                    nameValuePairs.add(new BasicNameValuePair("base64", base64Imagen));
                    nameValuePairs.add(new BasicNameValuePair("ImageName", nombreArchivo));
                    nameValuePairs.add(new BasicNameValuePair("opcion", String.valueOf(opcion)));
                    nameValuePairs.add(new BasicNameValuePair("idcontrol", String.valueOf(control.getId())));
                    nameValuePairs.add(new BasicNameValuePair("fecha", String.valueOf(control.getFecha())));
                    nameValuePairs.add(new BasicNameValuePair("usuario", usuario));
                    entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    // Example: with opcion 1 the URL is urlBase, then
                    // uploadimagemovil_control_combustible.php?op=1, then urlAdd, so the option
                    // appears both in the query and in the opcion form field.
                    String urlT = urlBase + "uploadimagemovil_control_combustible.php?op=" + opcion.toString() + urlAdd;

                    // Traced without urlAdd: the trace file must not hold the session or the device id.
                    saveLog("URL TASK IMAGEN: "+urlT.replace(urlAdd, ""));
                    new uploadToServer(urlT, entity, opcion, this,control.getId() ).execute(urlT);


                } else {
                    // A missing file cannot be sent, so the row is marked as uploaded right away
                    // and no request is made.
                    if(opcion==1){
                        consultas.updateControlFirmaSincronizado(control.getId());
                    }
                    if(opcion==2){
                        consultas.updateControlImagenVehiculoSincronizado(control.getId());
                    }
                    saveLog("ARCHIVO NO EXISTE");
                }
            } else {
                saveLog("OCUPADO Upload Imagen");
            }

        }catch (Exception e){
            saveLog("ERROR UPLOAD IMAGEN ESTACIONES");
            saveLog("UPLOAD 2 "+ e.toString());
        }
    }

    /**
     * Posts one prepared form on a background thread and updates the row state on the main thread
     * when the post ends. As an inner class it reads and writes the service's fields.
     */
    class uploadToServer extends AsyncTask<String, Void, String> {
        private UrlEncodedFormEntity entity;
        private String url;
        private int opcion;
        private int id;
        private String f;
        private Context context;

        public uploadToServer(String url, UrlEncodedFormEntity entity, int opcion, Context context, int id) {
            this.url = url;
            this.entity = entity;
            this.opcion = opcion;
            this.context = context;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // nombreArchivo is read here on the main thread, after upload2 set it.
            saveLog("Wait image uploading! "+nombreArchivo);


        }

        @Override
        protected String doInBackground(String... params) {

            // Stays "ERROR" when connecting or reading fails. Any HTTP status, even an error page,
            // returns its body instead and counts as uploaded.
            String result = "ERROR";
            try {
                HttpPost httppost = new HttpPost(params[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httppost.setEntity(entity);

                HttpResponse resp = httpClient.execute(httppost);
                HttpEntity ent = resp.getEntity();
                result = EntityUtils.toString(ent);


            } catch (Exception e) {
                Log.v("log_tag", "Error in http connection " + e.toString());
                // mensaje and salida are service fields, and they are written here on the worker
                // thread.
                mensaje = "Error in http connection " + e.toString();
                salida = "ERROR";
            }

            return result;
        }

        /**
         * The row is marked synced whatever the server answered, except the "ERROR" default of a
         * failed connection, which leaves the image queued for the next tick.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                if (opcion == 1 && !s.equals("ERROR")) {
                    consultas.updateControlFirmaSincronizado(id);
                }
                if (opcion == 2 && !s.equals("ERROR")) {
                    consultas.updateControlImagenVehiculoSincronizado(id);
                }

                // Reached for every finished upload, including "ERROR", so the flag is freed and
                // the next tick may try again. A body that is literally ERROR also counts as
                // failed.
                continuarUploadImagen = 0;


            } catch (Exception e) {

                saveLog(e.toString());
            }

        }
    }


    /**
     * Loads usuario, session and urlBase from PrefEltetec, empty when the keys are absent, then
     * the device id. An exception stops at that point, and fields not yet reached keep their
     * previous values.
     */
    public void cargarConfiguracion() {

        try {
            SharedPreferences prefs = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
            usuario=prefs.getString("USUARIO", "");
            // The timer thread has no looper: the toast is shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), usuario, Toast.LENGTH_SHORT).show();
                }
            });
            session=prefs.getString("SESSION", "");
            urlBase=prefs.getString("URLBASE", "");
            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, which makes toString throw; imei then keeps its earlier
            // value, the empty string on the first load.
            imei = mngr.getDeviceId().toString();

        } catch (Exception e) {
            saveLog(e.toString());
        }
    }

    /**
     * Appends one timestamped line to TraceFile.txt in the app's external files directory, opening
     * and closing the file on each call. A new formatter on each call means the timer thread and
     * the main thread never share one, since SimpleDateFormat is not thread-safe. Only IOException
     * is caught here.
     */
    private void saveLog(String texto) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            File traceFile = new File(getExternalFilesDir(null), "TraceFile.txt");
            if (!traceFile.exists())
                traceFile.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, true));
            writer.write(currentDateandTime + " " + texto + "\r\n");
            writer.close();

            // generas un evento en Android para que el sistema reindexe los
            // ficheros
            // y así se visualicen los cambios en la lectura del fichero desde
            // el PC
            MediaScannerConnection.scanFile(this, new String[]{traceFile.toString()}, null, null);

        } catch (IOException e) {

        }
    }

    /**
     * True only when an active network exists and reports itself connected; any exception counts
     * as no network, so the tick is skipped.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            saveLog(e.toString());
        }
        return result;
    }


}
