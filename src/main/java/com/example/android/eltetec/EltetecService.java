/*
 * Runs as a started background service that pushes records queued in the local database to an HTTP
 * server and pulls assignment data back. Two java.util.Timer tasks drive it. timerTask2 runs every
 * 30 s and, while a network is up, walks a fixed chain of senders for assignments, inspections,
 * forms, appointments, recovered units, novelties, photos and signatures. timerTask1 runs every 60
 * s for downloads, old-row cleanup and log truncation. Each sender reads the next pending row
 * through ConsultasAsignacion and posts it in an AsyncTask. A reply whose "r" object has success
 * "true" marks that row synchronized. The counters continuarTask2 and continuarUploadImagen work
 * as busy flags shared across these calls, and progress and errors go out as local "my-integer"
 * broadcasts.
 */
package com.example.android.eltetec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TAsignacion;
import eltetec.tablas.TCitasUp;
import eltetec.tablas.TDetNovedadAsignacion;
import eltetec.tablas.TFirmas;
import eltetec.tablas.TFormularios;
import eltetec.tablas.TImagenes;
import eltetec.tablas.TInspecciones;

import elnorex.TaskReturn2;

import belvilia.AlbumStorageDirFactoryEntregas;
import belvilia.FroyoAlbumDirFactoryEntregas;

/**
 * Implements TaskReturn2.IApiAccessResponse so that each TaskReturn2 it starts, with its delegate
 * set to this service, reports back through postResult or postError.
 */
public class EltetecService extends Service implements TaskReturn2.IApiAccessResponse{
    private static final String TAG = "com.eltetec.serviceexample";

    /**
     * Session token read from preferences; together with usuario and imei it is appended to server
     * URLs through urlAdd.
     */
    private String session = "";
    private String usuario = "";
    private String imei = "";


    /**
     * Static database helper used by every sender and callback; it is created in onCreate, so no
     * timer or upload may run before onCreate has completed.
     */
    private static ConsultasAsignacion consultasAsignacion;
    /**
     * Option codes passed to TaskReturn2 and matched in postResult's switch; the inspection,
     * appointment and form senders pass the literals 0, 1 and 13 instead.
     */
    static final int UPLOAD_RECUPERADOS = 10;
    static final int UPLOAD_NOVEDADES = 11;
    static final int UPLOAD_FINAL_CON_FOTOS = 12;
    /**
     * Photo upload endpoint, built once in onCreate; later reloads of the preferences by the
     * timers do not rebuild it.
     */
    private String upLoadServerUri;

    /**
     * Query suffix built once in onCreate and appended to the full URLs built in this class.
     */
    private String urlAdd = "";
    private String urlBase = "";
    /**
     * Last connection error text from an upload task; uploadToServer.onPostExecute writes it to
     * the trace log.
     */
    private String mensaje = "";
    /**
     * Outcome of the current photo upload: "" while pending, "OK" after a 200/201 reply, "ERROR"
     * after an exception; uploadToServer.onPostExecute decides by this value rather than by the
     * task's return string.
     */
    private String salida = "";
    /**
     * Encoded image filled in by upload2 or upload3 just before the matching upload task starts;
     * that task reads it.
     */
    private String base64Image;
    /**
     * Bare file name of the image being uploaded; it is logged by the tasks and sent as part of
     * ImageName.
     */
    private String file;

    /**
     * Starts above 5 so the very first timerTask1 run performs the downloads instead of waiting
     * six runs.
     */
    private Integer contadorTimer = 32;

    private UrlEncodedFormEntity enty;
    /**
     * Photo row being uploaded; timerTask2 loads it, uploadToServer reads its fields, and
     * onPostExecute blanks it afterwards.
     */
    private TImagenes imagenes = new TImagenes();

    /**
     * Id of the assignment row sent by TheTask2; its onPostExecute marks this id synchronized and
     * sets it back to -1.
     */
    private int id_asignacion;
    /**
     * Id of the inspection row last read; postResult case 0 sets it back to -1 on success.
     */
    private int id_inspeccion = -1;

    /**
     * Request parameters for the assignment upload; timerTask2 replaces it and
     * TheTask2.doInBackground reads it, so it must be assigned before that task is executed.
     */
    Uri.Builder builder = new Uri.Builder();

    /**
     * Timer for timerTask2, the upload chain.
     */
    private Timer timer = new Timer();
    /**
     * Timer for timerTask1, downloads and cleanup.
     */
    private Timer timerSync = new Timer();
    /**
     * Busy flag shared by the record senders: 0 lets a sender start a request and set it to 1; any
     * other value makes a sender skip and add 1, and above 10 it falls back to 0. postResult and
     * TheTask2 clear it when a reply arrives.
     */
    public int continuarTask2 = 0;
    /**
     * Busy flag shared by photo and signature uploads; it is set to 1 when an upload starts and
     * cleared in each upload task's onPostExecute, or by the busy counter after more than 20.
     */
    public int continuarUploadImagen = 0;
    /**
     * Counts timerTask1 runs between truncations of the trace log.
     */
    public int contadorBorrarLog = 0;
    

    /**
     * Loads the configuration before the URL parts are assembled; the fields below copy the
     * preference values of that moment, so an empty preference gives empty parameters in every
     * later request.
     */
    @Override
    public void onCreate() {
        saveLog("Service onCreate");
        consultasAsignacion = new ConsultasAsignacion(this);
        
        cargarConfiguracion();
        
    // With usuario "u1", session "s9" and imei "123", this gives
    // "&imei=123&session=s9&usuario=u1".
    urlAdd="&imei="+imei+"&session="+session+"&usuario="+usuario;
    
    // urlBase is joined with no separator, so it must end with a slash for the path to follow it
    // correctly.
    upLoadServerUri = urlBase+"uploadimagemovil5.php?op=1"+urlAdd;
    
    saveLog("URL SERVICE : "+urlBase+"uploadimagemovil5.php?op=1");
        
    }
    
    /**
     * Schedules both timers on every start command; a repeated call makes Timer.schedule throw
     * IllegalStateException for an already scheduled task, and the start methods catch it, so the
     * first schedule stays in effect.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        iniciar_timer();
        iniciar_timerSync();
        saveLog("Service onStartCommand");
        Log.i(TAG, "Service onStartCommand");
        
        //We are returning START_STICKY, which means, if our service is killed by the system, 
           //system will keep the service in STARTING state and call onStartCommand with a null intent
      return Service.START_STICKY;
    }

    /**
     * Returns null, so clients can only start this service; binding to it is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        return null;
    }

    /**
     * Each timer is cancelled in its own try block, so a failure on one still lets the other stop.
     */
    @Override
    public void onDestroy() {

        Log.i(TAG, "Service onDestroy");
        try {
            timerTask1.cancel();
            timerSync.purge();
            timerSync.cancel();
        }catch (Exception e) {}
        
        try {

            timerTask2.cancel();
            timer.purge();
            timer.cancel();

        }catch (Exception e) {}
    }
    
      
    /**
     * Deletes files in the app's external files directory that were last modified more than 3000
     * minutes ago, which is 50 hours; TraceFile.txt lives in the same directory, and only the log
     * writes keep its modification time recent.
     */
    private void borrar_firmas(){
        
        try{
      String path = getApplicationContext().getExternalFilesDir(null)  + "/";
      
      File f = new File(path);
      // listFiles returns null when the directory is missing, and the loop then throws; the catch
      // below logs it.
      File file[] = f.listFiles();
      for (int i=0; i < file.length; i++)
      {
          File f1 = new File(path + "/" + file[i].getName());
          Date lastModDate = new Date(f1.lastModified());
          
          Date date = new Date();
          
          // Integer division truncates toward zero: a file last modified 3000.9 minutes ago gives
          // 3000 and is kept, while one modified 3001 minutes ago gives 3001 and is deleted.
          Long dif = (date.getTime() - lastModDate.getTime()) / 60000;
          
          //age in minutes
          if(dif>3000){
            f1.delete();
          }
      }
        }catch (Exception e) {
            saveLog(e.toString());
          }
  }
    
    
  /**
   * Same age sweep over the "CamaraEltetec" album directory, with a limit of 6000 minutes, which
   * is 100 hours.
   */
  private void borrar_fotos_camara(){
       
      try{
          
          AlbumStorageDirFactoryEntregas mAlbumStorageDirFactory;
          // Picks the directory factory by API level; from Froyo on, the Froyo factory locates the
          // album directory.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
              mAlbumStorageDirFactory = new FroyoAlbumDirFactoryEntregas();
            } else {
              mAlbumStorageDirFactory = new BaseAlbumDirFactory();
            }
          
          File storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(
              "CamaraEltetec");
          String path=storageDir.getPath();
      
      File f = new File(path);
      File file[] = f.listFiles();
      for (int i=0; i < file.length; i++)
      {
          File f1 = new File(path + "/" + file[i].getName());
          Date lastModDate = new Date(f1.lastModified());
          
          Date date = new Date();
          
          Long dif = (date.getTime() - lastModDate.getTime()) / 60000;
          
          //age in minutes
          if(dif>6000){
            f1.delete();
          }
      }
        }catch (Exception e) {
            saveLog(e.toString());
          }
  }
  
  
  /**
   * Sends a novelty returned by getNovedadSinFotosParaSincronizar, where -1 means none, to op 17.
   * A success reply sets its status to "3" in postResult. Unlike the other senders, it neither
   * checks nor sets continuarTask2, so it sends on every tick that finds such a row.
   */
  private void marcar_enviadas_fotos_novedad() {
      try{
  Integer iddetnovedad=consultasAsignacion.getNovedadSinFotosParaSincronizar();
  
  if(iddetnovedad!=-1){
      
      TDetNovedadAsignacion detnovedad=new TDetNovedadAsignacion();
      
      detnovedad=consultasAsignacion.getDatosNovedad(iddetnovedad);
      
            Uri.Builder builder = new Uri.Builder()
            .appendQueryParameter("idsincro", String.valueOf(detnovedad.getIddetnovedadasignacion()))
            .appendQueryParameter("idviaje", String.valueOf(detnovedad.getIdviaje()))
            .appendQueryParameter("idnovedad", String.valueOf(detnovedad.getIdnovedad()));
            
            String urlT = "savejsonss.php?op=17";
          // The trailing empty string becomes postResult's nombrearchivo; any value other than
          // "ERROR" there selects the normal result handling.
          TaskReturn2 task = new TaskReturn2(urlT, builder, UPLOAD_FINAL_CON_FOTOS,
              getApplicationContext(),iddetnovedad,"");
          task.delegate = this;
          task.execute(new String[]{task.getUrl()});
  }
    }catch (Exception e) {
  }
  } 
    
  
  
  /**
   * Uploads at most one pending signature per tick; it shares continuarUploadImagen with the photo
   * upload, so a running photo upload also holds back signatures, and the reverse.
   */
  private void sincronizar_firmas() {
      saveLog("Sin sincronizar Firmas "+consultasAsignacion.getCantidadFirmasSinSincronizacion()+" "+continuarUploadImagen);
    if(consultasAsignacion.getCantidadFirmasSinSincronizacion()>0){
      try{
        if(continuarUploadImagen==0)
          {
         TFirmas firmas=new TFirmas();
         
         firmas=consultasAsignacion.getDatosFirmasSincronizacion();
         
         if(firmas!=null){
             
             saveLog("SUBIR FIRMA  "+firmas.getPath_firma()+" "+firmas.getId());
             
               // A row with a null path is marked synchronized without any upload, so it leaves
               // the queue; a row with an empty path is neither uploaded nor marked.
               if(firmas.getPath_firma()!=null){
                   
                if(firmas.getPath_firma().length()>0){
                  saveLog("IMAGEN FIRMA PARA SUBIR "+firmas.getPath_firma());
                  upload3(firmas.getPath_firma(),firmas,1);
                }
               }else{
                   saveLog("SIN IMAGEN FIRMA PARA SUBIR ");
                   consultasAsignacion.updateFirmaSincronizada(firmas.getId());
               }
             
         }
            
           }else{
             // timerTask2 also adds 1 in the same tick while busy, so the flag rises by 2 per
             // tick: from 1 it reaches 21 on the tenth busy tick, about 5 minutes at 30 s per
             // tick, and is then released.
             continuarUploadImagen++;
             saveLog("OCUPADO IMAGEN "+Integer.toString(continuarUploadImagen));
             if(continuarUploadImagen>20){
               continuarUploadImagen=0;
             }
           }
       }catch (Exception e) {
           saveLog("com.eltetec.serviceexample13"+e.toString());
       }
    }
    
  }   
  
  /**
   * Sends the next pending novelty to op 16; a success reply sets its status to "1" in postResult.
   */
  private void actualizar_novedad_asignacion() {
      try{
          Integer css = consultasAsignacion.getCantidadNovedadesSinSincronizar();

          if(css>0){

            TDetNovedadAsignacion detnovedad=new TDetNovedadAsignacion();

            detnovedad=consultasAsignacion.getDatosNovedadesSincronizacion();

            // Only a positive id counts as a real pending row.
            int id_detnovedad=detnovedad.getIddetnovedadasignacion();

            if(id_detnovedad>0){

            Uri.Builder builder = new Uri.Builder()
            .appendQueryParameter("idsincro", String.valueOf(detnovedad.getIddetnovedadasignacion()))
            .appendQueryParameter("idviaje", String.valueOf(detnovedad.getIdviaje()))
            .appendQueryParameter("fecha", detnovedad.getFecha())
            .appendQueryParameter("idnovedad", String.valueOf(detnovedad.getIdnovedad()))
            .appendQueryParameter("observacion", detnovedad.getObservacion());

            String urlT = "savejsonss.php?op=16";

          // Example: inspection holds the flag at 1 and form, appointment, recovered-unit and
          // novelty rows are pending; each tick adds 4, and the 10th increment, in the third tick,
          // pushes it past 10 and resets it. Any sender after that point in the same tick then
          // finds 0 and sends.
          if(continuarTask2==0){
            
            continuarTask2=1;
            sendMessage("estado", "Subiendo Novedad Asignacion");
            
            TaskReturn2 task = new TaskReturn2(urlT, builder, UPLOAD_NOVEDADES,
                getApplicationContext(),id_detnovedad,"");
            task.delegate = this;
            task.execute(new String[]{task.getUrl()});
            
          }else{
            
            continuarTask2++;
            if(continuarTask2>10){
              continuarTask2=0;
            }
            
          }
          
        }

        }
      }catch (Exception e) {
        saveLog("ERROR 11 "+e.toString());
        e.printStackTrace();
      }
  }
  
    /**
     * Sends the next pending form to op 18 with option 13; postResult marks it with
     * updateFormularioSincronizada on success.
     */
    private void actualizar_formularios() {
      try{
          saveLog("Formularios sin sincronizar "+consultasAsignacion.getCantidadFormulariosSinSincronizacion());
        // The count query runs twice, once for the log line and once for this test.
        if(consultasAsignacion.getCantidadFormulariosSinSincronizacion()>0){
          TFormularios formularios=new TFormularios();

          formularios=consultasAsignacion.getDatosFormularioSincronizacion();

          Integer idformulario=formularios.getId();

          if(idformulario>0){

          Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("idcontrol", String.valueOf(formularios.getId()))
                .appendQueryParameter("fecha", formularios.getFecha())
                .appendQueryParameter("json", formularios.getJson())
                .appendQueryParameter("contenedor", formularios.getContenedor())
                .appendQueryParameter("idformulario", String.valueOf(formularios.getIdformulario()));


          String urlT = "savejsonss.php?op=18";
          
          if(continuarTask2==0){
            
            continuarTask2=1;
            sendMessage("estado", "Subiendo Inspeccion");
            
            // The id passed here comes back as postResult's id, which selects the row to mark.
            TaskReturn2 task = new TaskReturn2(urlT, builder, 13,
            getApplicationContext(),idformulario,"");
            task.delegate = this;
            task.execute(new String[]{task.getUrl()});
            
          }else{
            
            continuarTask2++;
            if(continuarTask2>10){
              continuarTask2=0;
            }
            
          }
          
        }
        }
      }catch (Exception e) {
        saveLog("ERROR 10 "+e.toString());
        e.printStackTrace();
      }
  }
  
  private void actualizar_asignacion() {
     try{  
       
         TInspecciones inspecciones=new TInspecciones();
         
         inspecciones=consultasAsignacion.getDatosInspeccionesSincronizacion();
         
         id_inspeccion=inspecciones.getId();
         
          if(id_inspeccion>0){
            
            Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("contenedor", inspecciones.getContenedor())
                .appendQueryParameter("fecha", inspecciones.getFecha())
                .appendQueryParameter("json", inspecciones.getJson())
                .appendQueryParameter("fecha_inicial", inspecciones.getFecha_inicial())
                .appendQueryParameter("fecha_final", inspecciones.getFecha_final())
                .appendQueryParameter("tipoinspeccion", inspecciones.getTipoinspeccion())
                .appendQueryParameter("id", String.valueOf(inspecciones.getId()));
                
            
            String urlT = "savejsonss.php?op=11";
              if(continuarTask2==0){
                continuarTask2=1;
                sendMessage("estado", "Subiendo Inspeccion");
                
                TaskReturn2 task = new TaskReturn2(urlT, builder, 0,
                getApplicationContext(),id_inspeccion,"");
                task.delegate = this;
                task.execute(new String[]{task.getUrl()});
                
              }else{
                
                continuarTask2++;
                if(continuarTask2>10){
                  continuarTask2=0;
                }
                
              }
               
          
        }
      }catch (Exception e) {
        saveLog("ERROR 10 "+e.toString());
        e.printStackTrace();
      }
  }
  
  /**
   * First sender in the chain after the assignment block: it posts the pending inspection to op 11
   * with option 0 and keeps its id in id_inspeccion.
   */
  private void actualizar_inspeccion() {
     try{  
       
         TInspecciones inspecciones=new TInspecciones();
         
         inspecciones=consultasAsignacion.getDatosInspeccionesSincronizacion();
         
         id_inspeccion=inspecciones.getId();
         
          // A row id of 0 or less means nothing is pending.
          if(id_inspeccion>0){
            
            Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("contenedor", inspecciones.getContenedor())
                .appendQueryParameter("fecha", inspecciones.getFecha())
                .appendQueryParameter("json", inspecciones.getJson())
                .appendQueryParameter("fecha_inicial", inspecciones.getFecha_inicial())
                .appendQueryParameter("fecha_final", inspecciones.getFecha_final())
                .appendQueryParameter("tipoinspeccion", inspecciones.getTipoinspeccion())
                .appendQueryParameter("id", String.valueOf(inspecciones.getId()));
                
            
            String urlT = "savejsonss.php?op=11";
              if(continuarTask2==0){
                
                continuarTask2=1;
                sendMessage("estado", "Subiendo Inspeccion");
                
                TaskReturn2 task = new TaskReturn2(urlT, builder, 0,
                getApplicationContext(),id_inspeccion,"");
                task.delegate = this;
                task.execute(new String[]{task.getUrl()});
                
              }else{
                
                continuarTask2++;
                if(continuarTask2>10){
                  continuarTask2=0;
                }
                
              }
               
          
        }
      }catch (Exception e) {
        saveLog("ERROR 10 "+e.toString());
        e.printStackTrace();
      }
  }
  
  /**
   * Sends one recovered vehicle plate to op 5; an empty string from the query means nothing is
   * pending.
   */
  private void actualizar_unidades_recuperadas() {
     try{  
       
         String unidad=consultasAsignacion.getDatosRecuperadosSincronizacion();
         
         saveLog("UNIDAD "+unidad);
         
          if(unidad.length()>0){
            
            Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("placa", unidad);
                
            
            String urlT = "savejsonss.php?op=5";
              if(continuarTask2==0){
                
                continuarTask2=1;
                
                // The plate goes in as the last argument and returns as postResult's
                // nombrearchivo, which is how the reply marks that plate synchronized, since no
                // numeric id is sent.
                TaskReturn2 task = new TaskReturn2(urlT, builder, UPLOAD_RECUPERADOS,
                getApplicationContext(),0,unidad);
                task.delegate = this;
                task.execute(new String[]{task.getUrl()});
                
              }else{
                
                continuarTask2++;
                if(continuarTask2>10){
                  continuarTask2=0;
                }
                
              }
               
          
        }
      }catch (Exception e) {
        saveLog("ERROR 10 "+e.toString());
        e.printStackTrace();
      }
  }
  
  /**
   * Posts a pending appointment's id, state and date to op 12 with option 1; postResult calls
   * updateCitaSincronizada on success.
   */
  private void actualizar_citas() {//SINCRONIZAR_CITA
      try{
          
          TCitasUp citas_data = new TCitasUp();
        
        citas_data = consultasAsignacion.getCitasUpSincronizacion();
                
        Integer id_cita = citas_data.getId();
        
        
        // Only a positive id counts as a real pending row.
        if(id_cita > 0){
            
            Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("idcita", String.valueOf(citas_data.getId()))
                .appendQueryParameter("estado", citas_data.getEstado())
                .appendQueryParameter("fecha", citas_data.getFecha());
                
            
            String urlT = "savejsonss.php?op=12";
              if(continuarTask2==0){
                
                continuarTask2=1;
                sendMessage("estado", "Subiendo Cita");
                
                TaskReturn2 task = new TaskReturn2(urlT, builder, 1,
                getApplicationContext(),id_cita,"");
                task.delegate = this;
                task.execute(new String[]{task.getUrl()});
                
              }else{
                
                continuarTask2++;
                saveLog("OCUPADO UploadCita "+Integer.toString(continuarTask2));
                if(continuarTask2>10){
                  continuarTask2=0;
                }
                
              }
          
        }
         
      }catch(Exception e){
          e.printStackTrace();
      }
  }
  
    /**
     * Schedules the download timer. With no user stored even after a reload, it calls stopSelf,
     * which only asks for the stop; execution goes on to schedule, and onDestroy cancels the
     * timers.
     */
    public void iniciar_timerSync() {
        try {
            
            if(usuario.length()==0){
                cargarConfiguracion();
                if(usuario.length()==0){
                    stopSelf();
                }
            }
            
            //purge :  Remove all canceled tasks from the task queue.
            timerSync.purge();
            // First run after 20 s, then 60 s between runs.
            timerSync.schedule(timerTask1, 20000,60000); 
        }catch (Exception e) {
          saveLog(e.toString());
        }
        
    }
    
    /**
     * Schedules the upload chain: first run after 20 s, then 30 s between runs; any exception,
     * including a repeated schedule, is ignored.
     */
    public void iniciar_timer() {
        try {
            
            //purge :  Remove all canceled tasks from the task queue.
            timer.purge();
            timer.schedule(timerTask2, 20000,30000); 
        }catch (Exception e) {}
        
    }
    
    /**
     * Runs on the Timer's own thread, not the main thread; each step is wrapped so that one
     * failing sender does not stop the ones after it.
     */
    private TimerTask timerTask2 = new TimerTask(){
        @Override
        public void run() {

            // With no connected network, the whole chain is skipped for this tick and only the
            // status broadcast below goes out.
            if(isNetworkAvailable()){
                
                try{
                    
                    // Reloads preferences if no user is known yet; with still no user, the service
                    // asks to stop but this tick continues.
                    if(usuario.length()==0){
                        cargarConfiguracion();
                        if(usuario.length()==0){
                            stopSelf();
                        }
                    }//usuario.length()
                    
                try{
                    TAsignacion asignacion = new TAsignacion();
                    
                    asignacion = consultasAsignacion.getDatosAsignacionSincronizacion();
                    
                    id_asignacion=asignacion.getId();
                    
                    saveLog("ID "+Integer.toString(id_asignacion));
                    
                    // The assignment goes first: if it takes the free flag, every record sender
                    // below only counts busy ticks during this run.
                    if(id_asignacion>0){
                        
                      // Assigns the field, not a local variable, because TheTask2 reads the
                      // parameters from the field when it runs.
                      builder = new Uri.Builder()
                      .appendQueryParameter("placa", asignacion.getPlaca())
                      .appendQueryParameter("contenedor",asignacion.getContenedor())
                      .appendQueryParameter("conductor",asignacion.getConductor())
                      .appendQueryParameter("celular",asignacion.getCelular())
                      .appendQueryParameter("sellos_mecanicos",asignacion.getSellosmecanicos())
                      .appendQueryParameter("sello_unidad",asignacion.getSellounidad())
                      .appendQueryParameter("colorcabina",asignacion.getColor_cabina())
                      .appendQueryParameter("colorcontenedor",asignacion.getColor_contenedor())
                      .appendQueryParameter("trailer",asignacion.getTrailer())
                      .appendQueryParameter("unidad",asignacion.getUnidad())
                      .appendQueryParameter("fecha",asignacion.getFecha_instalacion())
                      .appendQueryParameter("tamcontenedor",asignacion.getTamcontenedor())
                      .appendQueryParameter("tiporeporte",asignacion.getTiporeporte())
                      .appendQueryParameter("transporte", asignacion.getTransporte())
                      .appendQueryParameter("marcavehiculo", asignacion.getMarcavehiculo())
                      .appendQueryParameter("idruta", asignacion.getIdruta())
                      .appendQueryParameter("observacion", asignacion.getObservacion())
                      .appendQueryParameter("idviaje",asignacion.getIdviaje())
                      .appendQueryParameter("validacion_sellos", asignacion.getValidacion_sellos());
                     
                      // A full URL is built here; the TaskReturn2 senders pass only the path and
                      // query.
                      String urlT=urlBase+"savejsonss.php?op=1"+urlAdd;
                      saveLog("URL "+urlBase+"savejsonss.php?op=1");
                      
                    if(continuarTask2==0){
                          continuarTask2=1;
                          sendMessage("estado", "Sincronizando asignacion");
                          new TheTask2().execute(urlT);
                    }else{
                          
                          // Busy path: counts skipped ticks and frees the flag after more than 10,
                          // for the case where no reply ever arrives.
                          continuarTask2++;
                          saveLog("OCUPADO Upload Datos Contenedor "+Integer.toString(continuarTask2));
                          if(continuarTask2>10){
                            continuarTask2=0;
                          }
                          
                    }
                  
                    }
                    
    }catch (Exception e) {
          saveLog("ERROR 8 "+e.toString());
          e.printStackTrace();
                   }
                
                    
                    // Fixed order: the first sender that finds continuarTask2 at 0 claims it, so
                    // later senders wait for a following tick.
                    actualizar_inspeccion();
                    
                    actualizar_formularios();
                    
                    actualizar_citas();
                    
                    actualizar_unidades_recuperadas();
                    
                    actualizar_novedad_asignacion();
                    
                    marcar_enviadas_fotos_novedad();
                    
                    try{
                      // Photo upload, gated by its own flag so it can run alongside a record
                      // request.
                      if(continuarUploadImagen==0)
                        {
                       imagenes = consultasAsignacion.getImagenParaSubir();
                       
                       // A missing row or an empty container skips the upload.
                       if(imagenes!=null && imagenes.getContenedor().length()>0){
                         saveLog("IMAGEN "+imagenes.getImagen());
                         upload2(imagenes.getImagen());
                         sendMessage("estado", "Subiendo Imagen");
                       }
                          
                         }else{
                           continuarUploadImagen++;
                           saveLog("OCUPADO IMAGEN "+Integer.toString(continuarUploadImagen));
                           if(continuarUploadImagen>20){
                             continuarUploadImagen=0;
                           }
                         }
                     }catch (Exception e) {
                       saveLog(e.toString());
                     }
                    
                    // Signatures are tried after the photo step; if that step just started an
                    // upload, the shared flag makes sincronizar_firmas count a busy tick instead.
                    sincronizar_firmas();
                    
                    // Both cleanup sweeps run on every online tick, after the uploads have been
                    // attempted.
                    borrar_firmas();
                    
                    borrar_fotos_camara();
                    
    }catch (Exception e) {
  }
            
            }else{
              // Lets the UI show that the device is offline.
              sendMessage("estado", " No esta en red");  
              
            }
        }//run
    };
    
    /**
     * Runs every 60 s on the second timer: it truncates the log now and then and starts the two
     * downloads only on selected runs.
     */
    private TimerTask timerTask1 = new TimerTask(){
        @Override
        public void run() {
            
            //the trace log is restarted every 31 runs
            contadorBorrarLog++;
            // At 60 s per run, the log is truncated about every 31 minutes.
            if(contadorBorrarLog>30){
                contadorBorrarLog=0;
                saveReiniciarLog();
            }
            
            //downloads run on the first pass and then every sixth pass
            if(contadorTimer>5){
                
                try{
                    // Reset to 0 and raised to 1 at the end of the run, so runs valued 1 to 5 skip
                    // and the run that starts at 6 downloads: once every 6 minutes.
                    contadorTimer=0;
                    // The last sync date stored in the database is sent as the "fecha" parameter
                    // of both downloads.
                    String fecha=consultasAsignacion.getFechaSync();
                    saveLog("FECHA: "+fecha);
                    Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("fecha", fecha);
                    String urlT=urlBase+"traerjsonss.php?op=3"+urlAdd;
                    saveLog("URL TASK 3: "+urlBase+"traerjsonss.php?op=3");
                    // Option 0 makes TheTask3 insert the returned assignments into the local
                    // tables.
                    new TheTask3(urlT, builder, 0).execute(urlT);
                }catch (Exception e) {
                    e.printStackTrace();
                    // Toasts go through toastPrincipal because this code runs on the Timer's
                    // thread.
                    toastPrincipal(e.toString());
                }
                
                try{
                    String fecha=consultasAsignacion.getFechaSync();
                    saveLog("FECHA: "+fecha);
                    Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("fecha", fecha);
                    String urlT=urlBase+"traerjsonss.php?op=11"+urlAdd;
                    saveLog("URL TASK 3: "+urlBase+"traerjsonss.php?op=11");
                    // Option 1 makes TheTask3 delete the returned containers' assignments and
                    // images from the local tables.
                    new TheTask3(urlT, builder, 1).execute(urlT);
                }catch (Exception e) {
                    e.printStackTrace();
                    toastPrincipal(e.toString());
                }
                
                try{
                    // Local pruning runs only on download runs, after both download tasks have
                    // been started.
                    consultasAsignacion.delAsignacionViejas();
                    consultasAsignacion.delImagenesViejas();
                }catch (Exception e) {
                    e.printStackTrace();
                    toastPrincipal(e.toString());
                }
                
            }
            
            contadorTimer=contadorTimer+1;
        }//run
    };
    
    /**
     * Replaces the trace log with a single restart line; FileWriter with append false truncates
     * the file.
     */
    private void saveReiniciarLog(){
  
  try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
      String currentDateandTime = sdf.format(new Date());

      File traceFile = new File(this.getExternalFilesDir(null), "TraceFile.txt");
      if(!traceFile.exists())
          traceFile.createNewFile();

      BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, false));
      writer.write(currentDateandTime + " Reiniciando LOG"+"\r\n");
      writer.close();
     
      // Asks the media scanner to index the file so it appears in the media store.
      MediaScannerConnection.scanFile(this, new String[] { traceFile.toString() }, null, null);
      
      } catch (IOException e) {
          Log.e("com.cindypotvin.FileTest", "Unable to write to the TraceFile.txt file.");
      }
  }
    
    /** Shows the toast on the main thread: the timer's thread has no looper. */
    private void toastPrincipal(final String texto) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends one timestamped line per call, in the form year/month/day_hour:minute:second,
     * opening and closing the file each time; IO failures only go to logcat.
     */
    private void saveLog(String texto){
        
        try {
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());

            File traceFile = new File(this.getExternalFilesDir(null), "TraceFile.txt");
            if(!traceFile.exists())
                traceFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, true));
            writer.write(currentDateandTime + " "+texto+"\r\n");
              writer.close();
             
              MediaScannerConnection.scanFile(this, new String[] { traceFile.toString() }, null, null);
              
              } catch (IOException e) {
                  Log.e("com.cindypotvin.FileTest", "Unable to write to the TraceFile.txt file.");
              }
        
    }
    
    
    
    /**
     * Decodes a photo with a power-of-two sample size, chosen so that both sides of the decoded
     * result stay at or above 400 pixels.
     */
    public Bitmap reduceImage(String originalPath){
      //Reduce image fast!!
     
        //decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        options.inPurgeable=true;
        options.inInputShareable=true;
        BitmapFactory.decodeFile(originalPath, options);
        
        //Find the correct scale value. It should be the power of 2.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        // Example: 3264x2448 halves to 1632x1224 (scale 2), then to 816x612 (scale 4); the next
        // halving would give 306 < 400, so scale is 4 and the result is 816x612. Images under 800
        // pixels on either side keep scale 1.
        int scale = 1;
        while(true) {
          if(width_tmp / 2 < 400 || height_tmp / 2 < 400) {
            break;
          }
          width_tmp /= 2;
          height_tmp /= 2;
          scale *= 2;
        }
        
        BitmapFactory.Options option2 = new BitmapFactory.Options(); 
        option2.inPurgeable=true;
        option2.inInputShareable=true;
        // inSampleSize divides each side by this factor during decoding.
        option2.inSampleSize = scale;
        return BitmapFactory.decodeFile(originalPath, option2);
    
    }
    
    /**
     * Starts a photo upload when the image flag is free: it encodes the file as JPEG Base64 in
     * fields that uploadToServer reads. A missing file is marked done with updateImagen so the
     * queue moves on.
     */
    private void upload2(String picturePath) {
      
      try{
        
        if(continuarUploadImagen==0)
        {
          File f=new File(picturePath);
          // The name is kept in a field because uploadToServer builds ImageName from it.
          file = f.getName();
          
          if (f.exists()) {
              
              continuarUploadImagen=1;

              saveLog("ARCHIVO SI EXISTE: "+picturePath);
              
                Bitmap bm = BitmapFactory.decodeFile(picturePath);
                 // The downscaled decode replaces the full-size bitmap decoded just above.
                 bm = reduceImage(picturePath);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // Quality 90 on the downscaled bitmap.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, bao);
                byte[] byteArrayImage = bao.toByteArray();
                // Base64.DEFAULT inserts line breaks every 76 characters; the builder URL-encodes
                // them along with the rest.
                base64Image = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                Log.e("base64", "-----" + base64Image);
                
                salida="";
                
                // salida was cleared just above, so only the task's own outcome can set it to "OK"
                // or "ERROR".
                new uploadToServer().execute();
                
              }else{
                
                consultasAsignacion.updateImagen(imagenes.getImagen());
          
                saveLog("ARCHIVO NO EXISTE");
              }
                }else{
                  saveLog("OCUPADO Upload Imagen");
                }
         
      }catch (Exception e) {
        
        // Any exception, such as a file that cannot be decoded, also marks the image done; if it
        // came after the flag was set, the flag stays at 1 until the busy counter releases it.
        consultasAsignacion.updateImagen(imagenes.getImagen());
        
        saveLog("ARCHIVO NO EXISTE");
          saveLog("UPLOAD 2 " + e.toString());
      }
      
    } 
    
    
    
    /**
     * Uploads a signature image at JPEG quality 15 with no downscaling, as a form-encoded POST to
     * upload_firma.php with op equal to opcion; sincronizar_firmas passes 1.
     */
    private void upload3(String picturePath, TFirmas firmas,Integer opcion) {
      
      try{
        
        if(continuarUploadImagen==0)
        {
          File f=new File(picturePath);
          file = f.getName();
          
          if (f.exists()) {
              
              continuarUploadImagen=1;

              saveLog("ARCHIVO SI EXISTE: "+picturePath);
              
                Bitmap bm = BitmapFactory.decodeFile(picturePath);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 15, bao);
                byte[] byteArrayImage = bao.toByteArray();
                base64Image = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                Log.e("base64", "-----" + base64Image);
                
                salida="";
                
            // Six pairs are added; the ArrayList grows past its initial capacity of 5.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
            
            nameValuePairs.add(new BasicNameValuePair("base64", base64Image));
            
            nameValuePairs.add(new BasicNameValuePair("ImageName", file));
            
            nameValuePairs.add(new BasicNameValuePair("opcion", String.valueOf(opcion)));
            
            nameValuePairs.add(new BasicNameValuePair("idcontrol", String.valueOf(firmas.getId())));
            
            nameValuePairs.add(new BasicNameValuePair("fecha", String.valueOf(firmas.getFecha())));
            
            nameValuePairs.add(new BasicNameValuePair("usuario", usuario));
            
            // Form-encodes the pairs as UTF-8; uploadToServerFirmas gets this entity as its
            // request body.
            enty = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            
          String url = urlBase+"upload_firma.php?op="+opcion.toString()+urlAdd;
          
              saveLog("URL TASK IMAGEN: "+urlBase+"upload_firma.php?op="+opcion.toString());
              
              
            new uploadToServerFirmas(url, enty, opcion, this,firmas.getId()).execute(url);
                
              }else{
                
                // With option 1, a signature whose file is missing is marked synchronized so it is
                // not picked again.
                if(opcion==1){
                    consultasAsignacion.updateFirmaSincronizada(firmas.getId());
          }
                saveLog("ARCHIVO NO EXISTE");
              }
                }else{
                  saveLog("OCUPADO Upload Imagen");
                }
         
      }catch (Exception e) {
        
        saveLog("ERROR UPLOAD IMAGEN ESTACIONES");
          saveLog("UPLOAD 2 " + e.toString());
      }
      
    } 
    
   
    /**
     * Callback from TaskReturn2: a nombrearchivo of "ERROR" means the request failed; otherwise it
     * carries the string given at creation, and the reply is parsed by option code.
     */
    @Override
    public void postResult(String asyncresult, Integer opcion, int id,String nombrearchivo) {
      
        String result = asyncresult;
        if(nombrearchivo.equals("ERROR")){
            sendMessage("error", result);
            // TaskReturn2 reports a failed connection only here: the queue is free for the next tick
            continuarTask2=0;
          }else{
            // Cleared for every result, including option 12 replies from requests that never set
            // the flag.
            continuarTask2=0;
          switch (opcion) {
          case 0://Sincronizar Inspeccion
              
            try{
                // Expected reply shape: {"r":{"success":"true","msg":"..."}}; a missing key throws
                // and the branch only logs.
                JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                
                String resultado=uniObject.getString("success");
                
                String msg=uniObject.getString("msg");
                
                String idinspeccion="";
                
                // success is compared as text, so only the exact string "true" marks the row.
                if(resultado.equals("true")){
                    
                    // idinspeccion is optional; without it, an empty string is stored and
                    // broadcast.
                    try {
                        idinspeccion=uniObject.getString("idinspeccion");
                    }catch (Exception e) {}
                    
                  consultasAsignacion.updateInspeccionSincronizada(id,idinspeccion);
                  
                  sendMessage("idinspeccion", idinspeccion);
                  
                  // Resets the field so it no longer holds the id that was just sent.
                  id_inspeccion=-1;
                  
                  Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                  
                }
            }catch(Exception e){
                    saveLog("ERR SERV 0 " + e.toString());
            }
            break;
            
          // Appointment reply: marks the appointment by the id passed in, then tells listeners
          // with "cita"="OK".
          case 1: //Sincronizar Cita
              
              
            try{
                
                JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                
                 String resultado=uniObject.getString("success");
                
                 String msg=uniObject.getString("msg");
                 
                 if(resultado.equals("true")){
                     
                  String rsta=consultasAsignacion.updateCitaSincronizada(id);
                  
                  sendMessage("cita", "OK");
                  
                  saveLog("RSTA "+rsta);
                }
              
            }catch(Exception e){
                
                saveLog("ERR SERV 1 " + e.toString());
            }
            break;
          
            // Recovered units carry no numeric id; the plate comes back in nombrearchivo and
            // selects the row.
            case UPLOAD_RECUPERADOS:
                
                try{
                    JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                    
                    String resultado=uniObject.getString("success");
                    
                    String msg=uniObject.getString("msg");
                    
                    if(resultado.equals("true")){
                        
                        String rsta=consultasAsignacion.updateRecuperadosSincronizada(nombrearchivo);
                        
                        saveLog("RSTA "+rsta+msg);
                      }
                    
                  }catch(Exception e){
                      
                      saveLog("ERR SERV 10 " + e.toString());
                  }
            
                break;
                
              // Novelty data upload: status "1" is stored on success.
              case UPLOAD_NOVEDADES:
              
            try{
                
                JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                
                 String resultado=uniObject.getString("success");
                
                 String msg=uniObject.getString("msg");
                 
                 if(resultado.equals("true")){
                     
                  String rsta=consultasAsignacion.updateNovedadesSincronizada(String.valueOf(id),"1");
                  
                  saveLog("RSTA "+rsta+msg);
                }
              
            }catch(Exception e){
                
                saveLog("ERR SERV 11 " + e.toString());
            }
            break;
            
              // Novelty photo confirmation from marcar_enviadas_fotos_novedad: status "3" is
              // stored on success.
              case UPLOAD_FINAL_CON_FOTOS:
                  
                  try{
                      
                      JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                      
                       String resultado=uniObject.getString("success");
                      
                       String msg=uniObject.getString("msg");
                       
                       if(resultado.equals("true")){
                           
                        String rsta=consultasAsignacion.updateNovedadesSincronizada(String.valueOf(id),"3");
                        
                        saveLog("RSTA "+rsta+msg);
                      }
                    
                  }catch(Exception e){
                      
                      saveLog("ERR SERV 12 " + e.toString());
                  }
              break;
              
              // Form upload from actualizar_formularios; its log tag matches the one used for
              // option 12.
              case 13:
                  
                  try{
                      
                      JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                      
                       String resultado=uniObject.getString("success");
                      
                       String msg=uniObject.getString("msg");
                       
                       if(resultado.equals("true")){
                           
                        String rsta=consultasAsignacion.updateFormularioSincronizada(id);
                        
                        saveLog("RSTA "+rsta+msg);
              
                      }
                    
                  }catch(Exception e){
                      
                      saveLog("ERR SERV 12 " + e.toString());
                  }
                  
                  
              break;
            }
          }
        
       
    }

    /**
     * Forwards a TaskReturn2 error to listeners; unlike postResult's error path, it leaves
     * continuarTask2 as it is.
     */
    @Override
    public void postError(String error) {
        sendMessage("error", error);
      }
    
    /**
     * Broadcasts inside this app only, using LocalBroadcastManager; receivers must register for
     * action "my-integer", and each intent carries a single extra named by variable.
     */
    private void sendMessage(String variable, String valor) {
        Intent intent = new Intent("my-integer");
        intent.putExtra(variable, valor);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
      }
    
    /**
     * Loads user, session and base URL from the private "PrefEltetec" preferences, with empty
     * defaults, and the device id from TelephonyManager.
     */
    public void cargarConfiguracion() {
        //Preferencias de la aplicación
        SharedPreferences prefs = getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
        
        //Recuperando datos globales
        usuario = prefs.getString("USUARIO", "");
        session = prefs.getString("SESSION", "");
        urlBase = prefs.getString("URLBASE", ""); //URLBASE
        
        // getDeviceId requires the READ_PHONE_STATE permission.
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei=mngr.getDeviceId();
    }
    
    /**
     * True only when an active network reports connected; it does not check that the server can be
     * reached.
     */
    private boolean isNetworkAvailable() {
      
      boolean connected = false;
      
      try{
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        
        
        if(activeNetworkInfo != null){
          connected = activeNetworkInfo.isConnected();
              
            }
      }catch (Exception e) {
        saveLog(e.toString());
      }
      return connected;
    }
    
    /**
     * Download task: posts the builder's query to the given URL and, on the main-thread callback,
     * applies the "r" array according to opcion.
     */
    class TheTask3 extends AsyncTask<String, Void, String> {
        
        private String f;
        private String url;
        private Uri.Builder builder;
        private int opcion;
        
        TheTask3(String url, Uri.Builder builder, int opcion) {
          this.url = url;
          this.builder = builder;
          this.opcion = opcion;
        }
        
        /**
         * Returns the body for 200 or 201, null for any other status, and an empty string when an
         * IOException or other exception occurs.
         */
        @Override
        protected String doInBackground(String... urls) {
            
          String s="";
          
          try{
              
              URL url=null;
              
              try {
                  url = new URL(urls[0]);
                } catch (MalformedURLException e) {
                  e.printStackTrace();
                }
              
              HttpURLConnection conn=null;
              
              try {
                  conn = (HttpURLConnection) url.openConnection();
                  
                } catch (IOException e) {
                  e.printStackTrace();
                }
              
              try {
                  conn.setRequestMethod("POST");
                  conn.setReadTimeout(15000 /* milliseconds */);
                  conn.setConnectTimeout(20000 /* milliseconds */);
                } catch (ProtocolException e) {
                  e.printStackTrace();
                }
              
              conn.setDoInput(true);
              conn.setDoOutput(true);
              
              OutputStream os=null;
              
              try {
                  os = conn.getOutputStream();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              
              BufferedWriter writer=null;
              
              try {
                  writer = new BufferedWriter(
                      new OutputStreamWriter(os, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
             
              String query;
              
              try {
                  
                  // Writes the parameters form-encoded, for example "fecha=..." with URL escaping,
                  // as the POST body.
                  query = builder.build().getEncodedQuery();
                  
                  writer.write(query);
                  
                  writer.flush();
                  
                  writer.close();
                  
                  os.close();
                  
                  conn.connect();
                  
                  int status = conn.getResponseCode();
                  
                  switch (status) {
                    case 200:
                      case 201:
                        
                        BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                        
                        StringBuilder sb = new StringBuilder();
                        
                        String line;
                        
                        while ((line = br.readLine()) != null) {
                          
                          // Each line gets back its newline, so the result is the body with a
                          // trailing newline.
                          sb.append(line + "\n");
                          
                        }
                        
                        br.close();
                        
                        System.out.println(sb.toString());
                        
                        return sb.toString();
                        
                      }
                      
                      if (conn != null) {
                        try {
                            conn.disconnect();
                          }catch (Exception e) {
                            }
                        }
                      
                      return null;
                      
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "";
                      }
              
            } catch (Exception e) {
                return s;
              }
          
        }
        
        /**
         * Unwraps nested JSON sent as strings. Example: {"r":["{\"a\":\"1\"}"]} loses its
         * backslashes, then the quote before { and after } is removed, giving {"r":[{"a":"1"}]}.
         * Every backslash is removed, including escapes inside values.
         */
        public String convertStandardJSONString(String data_json){
  data_json = data_json.replace("\\", "");
  data_json = data_json.replace("\"{","{");
  data_json = data_json.replace("}\",","},");
  data_json = data_json.replace("}\"","}");
  return data_json;
  }
        
        @Override
        protected void onPostExecute(String result)
        {
          
          super.onPostExecute(result);
          
          saveLog(result);
          
          // Null and empty results are only logged; saveLog above records them before this test.
          if(result != null && result.toString().length() > 0){
            
            try{
                
                // The reply must hold an "r" array; a missing key or malformed text jumps to the
                // JSONException handler.
                JSONArray cast = new JSONObject(convertStandardJSONString(result)).getJSONArray("r");
                
                if(cast.length() > 0){
                    
                    // One TAsignacion per element is stored through insertVerificando with flag 1;
                    // per-row failures are toasted and the loop continues.
                    if(opcion == 0){
                        
                        ArrayList<String> items = new ArrayList<String>();
                        
                        new ArrayAdapter<String>(EltetecService.this,
                            android.R.layout.simple_list_item_1, items);
                        
                        for(int i = 0; i < cast.length(); i++){
                            
                            JSONObject datos = cast.getJSONObject(i);
                            
                            items.add(datos.getString("contenedor")+" "+datos.getString("idviaje"));
                            
                            TAsignacion formu = new TAsignacion();
                            formu.setContenedor(datos.getString("contenedor"));
                            formu.setConductor(datos.getString("conductor"));
                            formu.setPlaca(datos.getString("placavehiculo"));
                            formu.setTransporte(datos.getString("transporte"));
                            formu.setTamcontenedor(datos.getString("tamcontenedor"));
                            formu.setColor_cabina(datos.getString("colorcabina"));
                            formu.setMarcavehiculo(datos.getString("marcavehiculo"));
                            formu.setIdviaje(datos.getString("idviaje"));
                            formu.setCliente(datos.getString("idcliente"));
                            
                            try{
                                consultasAsignacion.insertVerificando(formu, 1);
                            }catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        
                        Toast.makeText(getApplicationContext(),
                            "Descargados :"+Integer.toString(cast.length()), Toast.LENGTH_SHORT).show();
                        
                        // Shows the text returned by updateSyncro, which runs after all rows have
                        // been inserted.
                        Toast.makeText(getApplicationContext(),
                            consultasAsignacion.updateSyncro(), Toast.LENGTH_SHORT).show();
                    }
                    
                    // Removal list: each container's assignments and images are deleted
                    // separately, so one bad element does not stop the rest.
                    if(opcion == 1){
                        
                        for(int i = 0; i < cast.length(); i++){
                            try{
                                JSONObject datos = cast.getJSONObject(i);
                                consultasAsignacion.delAsignacionContenedor(datos.getString("contenedor"));
                                consultasAsignacion.delImagenesContenedor(datos.getString("contenedor"));
                            }catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                
            }catch(JSONException e){
                // On unparseable text, the raw reply is broadcast as the error message.
                saveLog(e.toString());
                sendMessage("error", result);
                e.printStackTrace();
            }
          }
        }
    }
    
    /**
     * Posts a prepared form entity with the Apache HttpClient; it always releases
     * continuarUploadImagen when done.
     */
    class uploadToServerFirmas extends AsyncTask<String, Void, String> {
        
        private UrlEncodedFormEntity enty;
        private String url;
        private int opcion;
        private Context context;
        private String f;
        private int id;
        
        public uploadToServerFirmas(String url, UrlEncodedFormEntity enty, int opcion,
            Context context,int id) {

          this.url = url;
          this.enty = enty;
          this.opcion = opcion;
          
          this.context = context;
          this.id=id;

        }
        
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          saveLog("Wait image uploading! " + file);
        }

        /**
         * Any exception returns "ERROR"; an HTTP error status with a body is returned as text and
         * counts as a completed upload.
         */
        @Override
        protected String doInBackground(String... urls) {
          String text = null;
          try {
            
            HttpPost httppost = new HttpPost(urls[0]);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httppost.setEntity(enty);
             
            HttpResponse resp = httpClient.execute(httppost);
            HttpEntity ent = resp.getEntity();
            
            text = EntityUtils.toString(ent);
            
          } catch (Exception e) {
            Log.v("log_tag", "Error in http connection " + e.toString());
            
            mensaje="Error in http connection " + e.toString();
            
            salida="ERROR";
            
            text="ERROR";
            
            }
          
          return text;

        }

        @Override
        protected void onPostExecute(String s) {
          super.onPostExecute(s);
          
          try {
              
              saveLog("Resultado Upload Firma : "+s);
                    
                // a failed upload (ERROR) leaves the signature pending for the next pass
                if(opcion==1 && !"ERROR".equals(s)){
                    consultasAsignacion.updateFirmaSincronizada(id);
              }
              
              // Released whatever the outcome, so the next tick can start another photo or
              // signature upload.
              continuarUploadImagen=0;
            
          } catch (Exception e) {
            saveLog(e.toString());
          }
          
        }
        
  }
    
    /**
     * Assignment upload: posts the field builder to the URL given and parses the reply in
     * onPostExecute to mark id_asignacion.
     */
    class TheTask2 extends AsyncTask<String, Void, String> {
        
        @Override
        protected String doInBackground(String... urls) {
            
            
          // Stays empty unless a 200 or 201 body is read, so every failure reaches onPostExecute
          // as "".
          String s="";
          
          try{
              
              URL url=null;
              
              try {
                  url = new URL(urls[0]);
                } catch (MalformedURLException e) {
                    saveLog("E1 "+e.toString());
                  e.printStackTrace();
                }
              
              HttpURLConnection conn=null;
              
              OutputStream os=null;
              
              try {
                  conn = (HttpURLConnection) url.openConnection();
                  
                } catch (IOException e) {
                    saveLog("E2 "+e.toString());
                  e.printStackTrace();
                }
              
              try {
                  conn.setRequestMethod("POST");
                  conn.setReadTimeout(15000 /* milliseconds */);
                  conn.setConnectTimeout(20000 /* milliseconds */);
                } catch (ProtocolException e) {
                    saveLog("E3 "+e.toString());
                  e.printStackTrace();
                }
              
              conn.setDoInput(true);
              conn.setDoOutput(true);
              
              
              
              try {
                  os = conn.getOutputStream();
                } catch (IOException e) {
                    saveLog("E4 "+e.toString());
                    sendMessage("error","E4 "+e.toString());
                  e.printStackTrace();
                }
              
              
              BufferedWriter writer=null;
              
              try {
                  writer = new BufferedWriter(
                      new OutputStreamWriter(os, "UTF-8"));
                  
                } catch (UnsupportedEncodingException e) {
                    saveLog("E5 "+e.toString());
                }
             
              String query;
              
              try {
                  
                  query = builder.build().getEncodedQuery();
                  
                  writer.write(query);
                  
                  writer.flush();
                  
                  writer.close();
                  
                  os.close();
                  
                  conn.connect();
                  
                  int status = conn.getResponseCode();
                  
                  
                  
                  switch (status) {
                    case 200:
                      case 201:
                        
                        BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                        
                        
                        StringBuilder sb = new StringBuilder();
                        
                        String line;
                        
                        
                        
                        while ((line = br.readLine()) != null) {
                          
                          sb.append(line + "\n");
                          
                        }
                        
                        br.close();
                        
                        System.out.println(sb.toString());
                        
                        // Returns the body, with a newline after each line.
                        s=sb.toString();
                        
                        return s;
                        
                      }
                      
                      if (conn != null) {
                        try {
                            conn.disconnect();
                          }catch (Exception e) {
                              saveLog("E6 "+e.toString());
                            }
                        }
                      
                      //other status codes leave s empty so onPostExecute reports a JSON error
                      
                    } catch (IOException e) {
                        e.printStackTrace();
                        saveLog("E7 "+e.toString());
                        
                      }
              
            } catch (Exception e) {
                saveLog("E11 "+e.toString());
                // Frees the record queue on unexpected errors; onPostExecute clears it again when
                // "" fails to parse.
                continuarTask2=0;
                
              }
          
          return s;
          
        }
        
        public String convertStandardJSONString(String data_json){
  data_json = data_json.replace("\\", "");
  data_json = data_json.replace("\"{","{");
  data_json = data_json.replace("}\",","},");
  data_json = data_json.replace("}\"","}");
  return data_json;
  }
        
        @Override
        protected void onPostExecute(String result)
        {
          
          
          super.onPostExecute(result);
          
          // Status "0" tells listeners that the upload has finished, whether or not it succeeded.
          sendMessage("estado", "0");
         

  saveLog(result);

            try{
              
                JSONObject uniObject = new JSONObject(result).getJSONObject("r");
                
                String resultado=uniObject.getString("success");
                
                String msg=uniObject.getString("msg");
                
                // An optional "add" text in the reply is shown to the user through the error
                // channel.
                try{
                    String add=uniObject.getString("add");
                    sendMessage("error", add);
                }catch (Exception e) {
                }
            
                if(resultado.equals("true")){
                    
                  saveLog(msg.toString());
                  
                  
                    // Marks the row by the field id_asignacion, which timerTask2 set when the
                    // request started.
                    String rsta=consultasAsignacion.updateAsignacionSincronizada(id_asignacion);
                    
                    saveLog(rsta);
                    
                    id_asignacion=-1;
                
                }else{
                    
                    // A reply other than "true" leaves the row pending, to be sent again on a
                    // later tick, and asks the user to leave the session.
                    saveLog("ERROR"+msg.toString());
                    
                    sendMessage("error", "Salga de la sesion "+msg.toString());
                    
                 }
            
                continuarTask2=0;
                

                
        }catch(JSONException e){
                // Covers an empty result, from any failure in doInBackground, and a malformed
                // reply.
                continuarTask2=0;
                saveLog("ERROR SERVICE 2 " + e.toString());
                sendMessage("error", "ERROR SERVICE 2 " + e.toString());
                
              e.printStackTrace();
        }
    }
      }
    
    /**
     * Photo upload: sends the fields filled in by upload2 to upLoadServerUri, reports through
     * salida, and frees continuarUploadImagen in onPostExecute.
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {
        
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          saveLog("Wait image uploading! " + file);
        }

        @Override
        protected String doInBackground(Void... params) {
          

          String s="";
          try {
              
              // ImageName puts the trip id before the file name, so trip "77" and file "a.jpg"
              // give "77a.jpg".
              Uri.Builder builder = new Uri.Builder()
                  .appendQueryParameter("base64", base64Image)
                  .appendQueryParameter("ImageName", imagenes.getIdviaje()+file)
                  .appendQueryParameter("contenedor", imagenes.getContenedor())
                  .appendQueryParameter("idviaje", imagenes.getIdviaje())
                  .appendQueryParameter("tipo", imagenes.getTipo())
                  .appendQueryParameter("dettipo", imagenes.getDettipo())
                  .appendQueryParameter("idsincro", String.valueOf(imagenes.getIdsincro()))
                  .appendQueryParameter("latitud", String.valueOf(imagenes.getLatitud()))
                  .appendQueryParameter("longitud", String.valueOf(imagenes.getLongitud()))
                  .appendQueryParameter("fecha_img", imagenes.getFecha());
                  
                  saveLog("Latitud :"+imagenes.getLatitud()+" Longitud :"+imagenes.getLongitud());
              
              String query;
              
                try {
                     URL url=null;
                     
                     try {
                         url = new URL(upLoadServerUri);
                       } catch (MalformedURLException e) {
                           saveLog("E1 "+e.toString());
                         e.printStackTrace();
                       }
                     
                     HttpURLConnection conn=null;
                     
                     OutputStream os=null;
                     
                     try {
                         conn = (HttpURLConnection) url.openConnection();
                         
                       } catch (IOException e) {
                           saveLog("E2 "+e.toString());
                         e.printStackTrace();
                       }
                     
                     try {
                         conn.setRequestMethod("POST");
                         conn.setReadTimeout(15000 /* milliseconds */);
                         conn.setConnectTimeout(20000 /* milliseconds */);
                       } catch (ProtocolException e) {
                           saveLog("E3 "+e.toString());
                         e.printStackTrace();
                       }
                     
                     conn.setDoInput(true);
                     conn.setDoOutput(true);
                     
                     
                     
                     try {
                         os = conn.getOutputStream();
                       } catch (IOException e) {
                           saveLog("E4 "+e.toString());
                         e.printStackTrace();
                       }
                     
                     
                     BufferedWriter writer=null;
                     
                     try {
                         writer = new BufferedWriter(
                             new OutputStreamWriter(os, "UTF-8"));
                         
                       } catch (UnsupportedEncodingException e) {
                           saveLog("E5 "+e.toString());
                       }
                    
                     try {
                         
                         query = builder.build().getEncodedQuery();
                         
                         writer.write(query);
                         
                         writer.flush();
                         
                         writer.close();
                         
                         os.close();
                         
                         conn.connect();
                         
                         int status = conn.getResponseCode();
                         
                         
                         
                         switch (status) {
                           case 200:
                             case 201:
                               
                               BufferedReader br = new BufferedReader(
                                   new InputStreamReader(conn.getInputStream()));
                               
                               
                               StringBuilder sb = new StringBuilder();
                               
                               String line;
                               
                               
                               
                               while ((line = br.readLine()) != null) {
                                 
                                 sb.append(line + "\n");
                                 
                               }
                               
                               br.close();
                               
                               System.out.println(sb.toString());
                               
                               // Only a 200 or 201 reply sets "OK"; the body is logged to stdout
                               // and not otherwise checked.
                               salida="OK";
                               
                               s="OK";
                               
                               return s;
                               
                             }
                             
                             if (conn != null) {
                               try {
                                   conn.disconnect();
                                 }catch (Exception e) {
                                     saveLog("E6 "+e.toString());
                                   }
                               }
                             
                             // Any other status leaves salida as "", so the image stays pending
                             // and is tried again on a later tick.
                             s=null;
                             
                           } catch (IOException e) {
                               e.printStackTrace();
                               saveLog("E7 "+e.toString());
                               
                             }
                     
                   } catch (Exception e) {
                       saveLog("E11 "+e.toString());
                       // Connection or writing failures mark the attempt as "ERROR"; the row stays
                       // pending.
                       salida="ERROR";
                       s="ERROR";
                       
                     }
            
          } catch (Exception e) {
            saveLog("Error Upload Imagen"+e.toString());
            Log.v("log_tag", "Error in http connection " + e.toString());
            
            mensaje="Error in http connection " + e.toString();
            
            salida="ERROR";
            
            // This path returns "Success" although salida is "ERROR"; onPostExecute decides by
            // salida.
            s="Success";
            
          }
          return s;

        }

        @Override
        protected void onPostExecute(String result) {
          try{
          super.onPostExecute(result);
          
          sendMessage("estado", "0");
          
          saveLog(result);
          
          saveLog(mensaje);
          
              // Only "OK" removes the image from the queue, through updateImagen.
              if(salida.equals("OK")){
                  saveLog("OK Upload Image");
                  consultasAsignacion.updateImagen(imagenes.getImagen());
              }
              
              if(salida.equals("ERROR")){
                  saveLog("ERROR");
              }
              		
              // Cleared so the next upload starts from "".
              salida="";
              
              // Blanks the shared row; the next tick reloads it from getImagenParaSubir.
              imagenes.setImagen("");
              imagenes.setContenedor("");
              
              // Frees the image flag for the next photo or signature, whatever the outcome.
              continuarUploadImagen=0;
              
              }catch (Exception e) {
              
            }
          
        }
        
    }  
}
