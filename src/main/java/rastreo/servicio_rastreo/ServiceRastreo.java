/*
 * Runs a background service that turns the GPS on in short windows, stores each fix with the
 * battery level through ConsultasAsignacion, and sends stored tracking data to a server through a
 * TCP client. The first start command launches two timers. One opens a GPS window every
 * tiemporastreo milliseconds while none is open. The other, every 15 seconds, reads pending
 * tracking data, sends it and marks it synchronized. A window closes on the first fix that
 * gpsLocationListener receives, or after 30 seconds, when the last known GPS location is stored if
 * it moved; estado_start_stop and location_ant are shared between the timer threads and the
 * main-looper handlers.
 */
package rastreo.servicio_rastreo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.android.eltetec.Global;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import eltetec.tablas.ConsultasAsignacion;

import belvilia.tablas_entregas.ConsultasEntregas;

public class ServiceRastreo extends Service implements LocationListener
{

    /**
     * Obtained in onCreate and used by locateHandler and onDestroy to start and stop GPS updates.
     */
    private LocationManager locationManager;

    private static final String TAG = "servicioRastreo";
    private String session = "";
    private String usuario = "";
    private String imei = "";
    private String urlAdd = "";
    private String urlBase = "";
    /**
     * Period in milliseconds between GPS windows, read as text and parsed with Integer.valueOf in
     * start_stop_gps; for example "60000" opens a window every 60 s.
     */
    private String tiemporastreo = "";


    private String mensaje = "";
    private String salida = "";

    /**
     * Runs the 15-second upload task on its own thread; once cancelled in onDestroy, a
     * java.util.Timer cannot be scheduled again.
     */
    private Timer timerSync = new Timer();

    /**
     * Runs the GPS-window trigger on a thread separate from timerSync.
     */
    private Timer timerStartStop = new Timer();
    /** Set by the first onStartCommand: a later start of the running service schedules nothing more. */
    private boolean iniciado = false;
    /**
     * 0 means no GPS window is open, so the next timer tick may open one; 1 means a window is
     * open. The timer sets it to 1, and guardarUbicacion or the 30-second runnable sets it back to
     * 0.
     */
    private Integer estado_start_stop = 0;
    /**
     * Last stored coordinates, seeded with 0,0 in onCreate so that a first real fix normally
     * counts as a move.
     */
    private Location_ant location_ant = new Location_ant();

    private String upLoadServerUri;

    private String ba1;
    private String file;


    /**
     * Listener that is registered for GPS updates during a window; its status and provider
     * callbacks do nothing.
     */
    public final LocationListener gpsLocationListener = new LocationListener()
    {
        public void onStatusChanged(String provider, int status, Bundle extras){
            switch (status){
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.AVAILABLE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE: break;
            }
        }

        public void onProviderEnabled(String provider){

        }

        public void onProviderDisabled(String provider){
        }

        // A fix ends the window at once, because guardarUbicacion sends message 0, which removes
        // these updates.
        public void onLocationChanged(Location location){
            guardarUbicacion(location);
            // kept as the last stored pair, so the end of the window does not store it again
            location_ant.setLatitud(location.getLatitude());
            location_ant.setLongitud(location.getLongitude());
        }
    };

    /**
     * Captured when the service object is built on the main thread, so both handlers and the GPS
     * callbacks run on the main looper.
     */
    Looper myLooper = Looper.myLooper( );
    final Handler myHandler = new Handler( myLooper );
    /**
     * Counts 30-second checks where the latitude changed but the longitude equalled the stored
     * one; on the sixth such check the fix is stored anyway and the count restarts.
     */
    Integer cont_loc = 0;

    /**
     * Message 0 stops GPS updates and message 1 opens a window. Messages come from the timer
     * thread and from guardarUbicacion and are handled on the main looper.
     */
    Handler locateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                locationManager.removeUpdates(gpsLocationListener);

            }else if (msg.what==1){
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);

                // Asks only the GPS provider for fixes, at most every 30 s and with no minimum
                // distance, delivered on myLooper.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, gpsLocationListener, myLooper);
                // after 30 s stop the GPS and store the last fix if it moved
                myHandler.postDelayed( new Runnable( ) {
                    public void run( ) {
                        // Marks the window closed first, so the next timer tick can open another
                        // one even if the lookup below finds nothing.
                        estado_start_stop=0;
                        locateHandler.sendEmptyMessage(0);
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location!=null){
                            // Both coordinates must differ from the stored pair for the fix to be
                            // stored at once. If the latitude is unchanged, nothing happens; if
                            // only the longitude is unchanged, cont_loc decides. Example: with
                            // 19.40,-99.10 stored, a fix of 19.41,-99.12 is stored, while
                            // 19.41,-99.10 only increments cont_loc.
                            if (location.getLatitude()!= location_ant.getLatitud()){
                                if (location.getLongitude() != location_ant.getLongitud()){
                                    guardarUbicacion(location);
                                    location_ant.setLatitud(location.getLatitude());
                                    location_ant.setLongitud(location.getLongitude());
                                }else{
                                    cont_loc++;
                                    if (cont_loc>5)   {
                                        guardarUbicacion(location);
                                        cont_loc = 0;
                                    }
                                }
                            }
                        }
                    }
                }, 30000 );
            }
        }
    };

    private static ConsultasEntregas consultasEntregas;
    private static ConsultasAsignacion consultasAsignacion;

    private TCPClient mTcpClient;
    private connectTask mTask;

    @Override
    public void onCreate() {
        // All steps share one try, so a failure skips the remaining steps, including obtaining
        // locationManager, and is only written to the trace file.
        try{
            saveFile("Service onCreate Localizacion");
            consultasEntregas = new ConsultasEntregas(this);
            consultasAsignacion = new ConsultasAsignacion(this);

            location_ant.setLatitud(0.0);
            location_ant.setLongitud(0.0);

            // Must run before the log lines below and before start_stop_gps, which parses
            // tiemporastreo.
            cargarConfiguracion();

            saveFile("LOCALIZACION SERVICE : " + upLoadServerUri);
            saveFile("TIEMPO RASTREO SERVICIO : " + tiemporastreo);

            // Opens the TCP connection in the background; mTcpClient is assigned on that worker
            // thread, not here.
            new connectTask().execute("");
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        }catch(Exception e){
            saveFile(TAG+" "+e.toString());

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            if (!iniciado) {
                iniciado = true;
                iniciar_timerSync_Rastreo();
                start_stop_gps();
            }
            saveFile("Service onStartCommand");
        }catch(Exception e){
            saveFile(TAG + e.toString());
        }
        // Asks the system to recreate the service after it is killed and to deliver the last
        // intent again; the new instance starts with iniciado false and schedules the timers anew.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        return null;
    }

    @Override
    public void onDestroy() {
       // Cancelling the timers stops new windows and uploads; removing myHandler callbacks drops a
       // pending 30-second runnable.
       timerSync.cancel();
       timerStartStop.cancel();
       myHandler.removeCallbacksAndMessages(null);
       if (mTcpClient != null) { mTcpClient.stopClient(); }
       locationManager.removeUpdates(gpsLocationListener);
       Log.i(TAG, "Service onDestroy");
    }

    /**
     * Stores one fix: it closes the current GPS window, reads the battery level, logs the fix and
     * inserts it as a TLocalizacion row. Any exception is shown in a toast and logged rather than
     * thrown.
     */
    private void guardarUbicacion(Location location) {
        try {
            estado_start_stop = 0;
            locateHandler.sendEmptyMessage(0);

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the current sticky battery intent without
            // registering a receiver.
            Intent batteryStatus = registerReceiver(null, ifilter);

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Battery percentage as a float; for example level 45 with scale 100 gives 45.0, and
            // level 3 with scale 5 gives 60.0.
            float batteryPct = (float) (level*100) / scale;

            String msg = "Lat: "+location.getLatitude()+"Lon: "+location.getLongitude()
                         +"Alt: "+location.getAltitude()+"Vel: "+location.getSpeed()
                         +"Rum: "+location.getBearing()+"Precision: "+location.getAccuracy()
                         +"Fecha: "+location.getElapsedRealtimeNanos();
            saveFile(msg);

            TLocalizacion Localizacion = new TLocalizacion();
            Localizacion.latitud = String.valueOf(location.getLatitude());
            Localizacion.longitud = String.valueOf(location.getLongitude());
            Localizacion.altura = String.valueOf(location.getAltitude());
            Localizacion.rumbo = String.valueOf(location.getBearing());
            Localizacion.velocidad = String.valueOf(location.getSpeed());
            Localizacion.precision = String.valueOf(location.getAccuracy());
            // fecha holds nanoseconds since device boot, not wall-clock time.
            Localizacion.fecha = String.valueOf(location.getElapsedRealtimeNanos());
            Localizacion.bateria = String.valueOf(batteryPct);

            // The returned text is only written to the trace file.
            String retorno = consultasAsignacion.insertLocalizacion(Localizacion);

            saveFile(retorno);

        }catch(Exception e){
            Toast.makeText(getBaseContext(), "Servicio Localizacion:" + e.toString(), Toast.LENGTH_LONG).show();
            saveLog("Servicio Localizacion:" + e.toString());
        }
    }

    /**
     * The task first fires 15 s after this call and then every tiemporastreo ms, and it opens a
     * window only when none is open, so ticks that fall inside a window are skipped. An empty or
     * non-numeric tiemporastreo makes Integer.valueOf throw before anything is scheduled; the
     * catch logs it and no window ever opens.
     */
    public void start_stop_gps(){
        try{
            timerStartStop.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (estado_start_stop == 0){
                        estado_start_stop=1;
                        locateHandler.sendEmptyMessage(1);
                    }
                }
            },15*1000,Integer.valueOf(tiemporastreo));

        }catch (Exception e){
            saveFile(e.toString());
        }
    }

    /**
     * After a 15 s delay, and then every 15 s on the timer thread, counts the unsent rows and
     * fetches pending tracking text for this imei.
     */
    public void iniciar_timerSync_Rastreo(){
        try{
            timerSync.schedule(new TimerTask() {
                @Override
                public void run() {

                    Integer cregistros = consultasAsignacion.cantidadRegistrosRastreoSinSubir();

                    saveFile("RASTREO SIN SUBIR : "+ Integer.toString(cregistros));

                    String data = consultasAsignacion.getRastreo(imei,"","","");
                    // Empty data means nothing is pending, so the connection is closed until data
                    // appears.
                    if (data.length()>0){
                        saveFile(data);
                        if ( mTcpClient.isRun){
                            // After a failed send the data is not marked synchronized, so it is
                            // fetched and sent again on a later tick.
                            if (!mTcpClient.sendMessage(data)){
                                mTcpClient.stopClient();
                            }else{
                                // The second comma-separated field identifies what to mark as
                                // synchronized; for example, "A,17,…" is marked by "17" after a
                                // successful send.
                                String[] array = data.split(",");
                                saveFile("DATO: "+array[0]);
                                saveFile(consultasAsignacion.updateRastreoSincronizada(array[1]));
                            }
                        }else{
                            // When the client is not running, a new connectTask is started and
                            // this data waits for a later tick.
                            new connectTask().execute("");
                        }
                    }else{
                        mTcpClient.stopClient();
                    }
                }
            },15 * 1000,15 * 1000);
        }catch (Exception e){
            saveFile(e.toString());
        }
    }

    /**
     * Appends one timestamped line ending in CRLF to TraceFile.txt in the app's external files
     * directory, then asks the media scanner to index the file; I/O errors are ignored.
     */
    private void saveFile(String texto){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());

            java.io.File traceFile = new File(this.getExternalFilesDir(null), "TraceFile.txt");

            if (!traceFile.exists())
                traceFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile,true));

            writer.write( currentDateandTime + " " + texto+"\r\n");

            writer.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(this,
                    new String[]{traceFile.toString()}, null,
                    null);
        } catch (IOException e) {}
    }

    @Override
    public void onLocationChanged(Location location) {
        try{
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = registerReceiver(null, ifilter);

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float batteryPct = (float) (level*100) / scale;

            String msg = "Lat: "+location.getLatitude()+"Lon: "+location.getLongitude()
                    +"Alt: "+location.getAltitude()+"Vel: "+location.getSpeed()
                    +"Rum: "+location.getBearing()+"Precision: "+location.getAccuracy()
                    +"Fecha: "+location.getElapsedRealtimeNanos();
            saveFile(msg);

            TLocalizacion Localizacion = new TLocalizacion();
            Localizacion.latitud = String.valueOf(location.getLatitude());
            Localizacion.longitud = String.valueOf(location.getLongitude());
            Localizacion.altura = String.valueOf(location.getAltitude());
            Localizacion.rumbo = String.valueOf(location.getBearing());
            Localizacion.velocidad = String.valueOf(location.getSpeed());
            Localizacion.precision = String.valueOf(location.getAccuracy());
            Localizacion.fecha = String.valueOf(location.getElapsedRealtimeNanos());
            Localizacion.bateria = String.valueOf(batteryPct);

            consultasAsignacion.insertLocalizacion(Localizacion);

        }catch(Exception e){
            Toast.makeText(getBaseContext(), "Servicio Localizacion:" + e.toString(), Toast.LENGTH_LONG).show();
            saveLog("Servicio Localizacion:" + e.toString());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        try{
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(getBaseContext(), "Gps está apagado ", Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            saveLog("Error Servicio Localizacion "+e.toString());
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        try{
            Toast.makeText(getBaseContext(), "Gps encendido ", Toast.LENGTH_SHORT).show();
        }catch(Exception e){
            saveLog("Error Servicio Localizacion "+e.toString());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    //LISTENER A LOS EVENTOS DEL SOCKET
    public class connectTask extends AsyncTask<String,String,TCPClient> {

        @SuppressLint("NewApi")
        @Override
        protected TCPClient doInBackground(String... message) {
            //we create a TCPClient object and run it
            mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            });
            // Runs the client on this worker thread; doInBackground returns only after run
            // returns, and its result is always null.
            mTcpClient.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            Log.d("Ultracking Mobile",values[0]);

        }

        protected void onPostExecute(String... result){
            Log.d("Ultracking Mobile",result[0]);
        }

        /**
         * Stops the client if it is running when the task is cancelled; exceptions go to the trace
         * file.
         */
        @Override
        protected void onCancelled() {
            try{

                if (mTcpClient!=null && mTcpClient.isRun){ mTcpClient.stopClient(); }
                cancel(true);
            }catch (Exception e){
                saveFile("SERV "+e.toString());
            }
        }
    }

    /**
     * Loads session, user, imei, base URL and tracking period from the Global application object;
     * the cast throws unless Global is the app's Application class.
     */
    public void getGlobal(){
        final Global globalVariable = (Global) getApplicationContext();
        session = globalVariable.getSession();
        usuario  = globalVariable.getUsuario();
        imei = globalVariable.getImei();
        urlBase = globalVariable.getUrlBase();
        tiemporastreo = globalVariable.getTiemporastreo();
    }

    /**
     * Writes to the same trace file, in the same format, as saveFile.
     */
    private void saveLog(String texto){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());

            java.io.File traceFile = new File(this.getExternalFilesDir(null), "TraceFile.txt");

            if (!traceFile.exists())
                traceFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile,true));

            writer.write( currentDateandTime + " " + texto+"\r\n");

            writer.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(this,
                    new String[]{traceFile.toString()}, null,
                    null);
        } catch (IOException e) {}
    }

    /**
     * Loads settings from the private PrefEltetec preferences, each defaulting to an empty string.
     * It also reads the device id, which identifies the data fetched for upload in
     * iniciar_timerSync_Rastreo.
     */
    public void cargarConfiguracion(){
        SharedPreferences prefs = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
        usuario = prefs.getString("USUARIO", "");
        session = prefs.getString("SESSION", "");
        urlBase = prefs.getString("URLBASE", "");
        tiemporastreo = prefs.getString("TIEMPORASTREO","");
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei =  mngr.getDeviceId();
    }
}
