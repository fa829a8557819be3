/*
 * Runs in the background and pushes delivery data kept on the device to a web server. Once the
 * service is started, a Timer task runs every 30 seconds after a 20-second delay. Each run reads
 * pending rows through ConsultasEntregas: a remision, a QR code, a signature, document or novedad
 * image, a novedad and a devolucion. It posts each as a form-encoded HTTP POST to a page under
 * urlBase, with imei, session and usuario appended. The response handlers in TheTask2 and
 * uploadToServer mark rows as synced, and the QR, novedad and devolucion posts are handed to
 * Task4. The tick and the handlers share the enty and iddetremision fields and the
 * continuarUploadImagen counter, which allows one image upload at a time.
 */
package belvilia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TCodigosQR;
import belvilia.tablas_entregas.TDetNovedadRemision_entregas;
import belvilia.tablas_entregas.TDetRemision_entregas;
import belvilia.tablas_entregas.TDevolucion_entregas;
import belvilia.tablas_entregas.TImagenesNovedad;

import elnorex.Task4;

public class EltetecServiceEntregas extends Service {
    private static final String TAG = "com.eltetec.serviceexample";
    /**
     * cargarConfiguracion fills session, usuario, imei and urlBase. urlAdd is the query suffix
     * added to every request URL. An upload that fails writes mensaje and salida.
     */
    private String session = "", usuario = "", imei = "", urlAdd = "", urlBase = "", mensaje = "", salida = "";
    /**
     * The field is static, so every instance of the service shares it, and each onCreate replaces
     * it. The timer reads it on every tick.
     */
    private static ConsultasEntregas consultasEntregas;
    private Integer contadorTimer = 32;

    /**
     * Name of the image chosen for upload, without its directory. upload2 and upload3 set it only
     * while no upload is running, and uploadToServer.onPreExecute prints it.
     */
    private String file;
    private String base64Image;
    private String upLoadServerUri;
    /**
     * Id of the remision row sent by the latest tick. TheTask2 reads it when the server answers
     * and sets it to -1 after a confirmed sync.
     */
    private int iddetremision;
    /**
     * Each block in a tick reassigns this field. uploadToServer and Task4 receive their entity as
     * a constructor argument, and TheTask2 copies it when it is created.
     */
    private UrlEncodedFormEntity enty;
    /**
     * Doubles as an upload lock and an age counter. 0 means free, and upload2 or upload3 set it to
     * 1 when they start a POST. Each upload section of a busy tick adds one, uploadToServer resets
     * it to 0 on completion, and a value above 20 is forced back to 0.
     */
    public int continuarUploadImagen = 0;
    /**
     * onDestroy cancels all three timers. A cancelled Timer can't take new tasks.
     */
    private Timer timer = new Timer();
    private Timer timerSync = new Timer();
    private Timer timerSyncRemision = new Timer();
    /**
     * Non-null once the repeating task is scheduled. iniciar_timerSyncRemision checks it so that
     * repeated start commands don't add more tasks.
     */
    private TimerTask tareaSync;


    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");
        saveLog("Service onCreate");

        // Built before the first start command can reach iniciar_timerSyncRemision, because every
        // tick queries through it.
        consultasEntregas = new ConsultasEntregas(this);
        cargarConfiguracion();


        // Built here, and again after the reload inside the timer.
        urlAdd = "&imei=" + imei + "&session=" + session + "&usuario=" + usuario;

        // The image methods build their own URL for each option, so this value is only written to
        // the trace log here.
        upLoadServerUri = urlBase + "uploadimagemovil_entregas.php?op=" + 1 + urlAdd;
        // Removing urlAdd keeps the IMEI, session and user out of the trace file. A null IMEI
        // shows up in urlAdd as the text "null" through string concatenation.
        saveLog("URL SERVICE : " + upLoadServerUri.replace(urlAdd, ""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        iniciar_timerSyncRemision();
        saveLog("Service onStartCommand");
        // START_STICKY makes the system restart the service after it is killed. Only the first
        // start command schedules the repeating task on timerSync.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service onDestroy");
        timer.cancel();
        timerSync.cancel();
        timerSyncRemision.cancel();
    }


    public void iniciar_timerSyncRemision() {
        // A second start command reaches this guard and returns, so only one task ever runs on
        // timerSync.
        if (tareaSync != null) {
            return;
        }
        try {
            // The first run comes 20000 ms after scheduling, then one every 30000 ms with fixed
            // delay. All runs share the timer's single thread, so a slow tick pushes the next one
            // back. Each section below has its own try, so a failure in one still lets the rest
            // run.
            timerSync.schedule(tareaSync = new TimerTask() {
                @Override
                public void run() {

                    // The preferences may not have been filled when onCreate ran, so an empty user
                    // triggers a reload, and urlAdd is rebuilt from the new values.
                    if (usuario.length() == 0) {
                        cargarConfiguracion();
                        urlAdd = "&imei=" + imei + "&session=" + session + "&usuario=" + usuario;
                        if (usuario.length() == 0) {

                            // The rest of this tick still runs, with the empty values. onDestroy
                            // then cancels the timers, so no later tick follows.
                            stopSelf();
                        }
                    }

                    //START ENVIO DATOS REMISION

                    try {
                        TDetRemision_entregas detRemision = new TDetRemision_entregas();
                        // The new object from the line above is replaced at once. A positive id
                        // marks a pending row, and the id is kept in the field so the response
                        // handler can mark that same row.
                        detRemision = consultasEntregas.getDatosDetRemisionSincronizacion();
                        iddetremision = detRemision.getIddetremision();
                        saveLog("ID " + Integer.toString(iddetremision));


                        if (iddetremision > 0) {
                            //Enviamos la Remision si hay datos pendientes

                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                            String urlT = "";

                            // The server receives the id, visit date, amount, delivered state,
                            // remarks, coordinates and the QR that was entered. The last two
                            // fields come from the _val and _ingresado getters.
                            nameValuePairs.add(new BasicNameValuePair("iddetremision", Integer.toString(detRemision.getIddetremision())));
                            nameValuePairs.add(new BasicNameValuePair("fecha_visita", detRemision.getFecha_visita()));
                            nameValuePairs.add(new BasicNameValuePair("valor", Integer.toString(detRemision.getValor())));
                            nameValuePairs.add(new BasicNameValuePair("estadoentregado", Integer.toString(detRemision.getEstadoentregado())));
                            nameValuePairs.add(new BasicNameValuePair("observaciones", detRemision.getObservaciones()));

                            nameValuePairs.add(new BasicNameValuePair("latitud", detRemision.getLatitud_val()));
                            nameValuePairs.add(new BasicNameValuePair("longitud", detRemision.getLongitud_val()));


                            nameValuePairs.add(new BasicNameValuePair("qr", detRemision.getQr_ingresado()));

                            String frase = "rem:" + Integer.toString(detRemision.getIddetremision()) + " fvisita " + detRemision.getFecha_visita() + " observaciones " + detRemision.getObservaciones() +
                                    " latitud " + detRemision.getLatitud_val() + " longitud " + detRemision.getLongitud_val() +
                                    " valor " + Integer.toString(detRemision.getValor()) + " eentregado" + Integer.toString(detRemision.getEstadoentregado()) + " qr" + detRemision.getQr_ingresado();
                            saveLog(frase);

                            // enty is set before TheTask2 is created, because TheTask2 copies the
                            // field in its initializer. The later sections of this tick overwrite
                            // the field.
                            enty = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                            urlT = urlBase + "savejsonss.php?op=2" + urlAdd;
                            saveLog("URL " + urlT.replace(urlAdd, ""));
                            // savejsonss.php with op=2. The row is marked synced only when the
                            // reply reports success.
                            new EltetecServiceEntregas.TheTask2().execute(urlT);


                        }


                    } catch (Exception e) {
                        saveLog("ERROR 8" + e.toString());

                        e.printStackTrace();
                    }


                    //END ENVIO DATOS REMISION

                    //START ENVIO CODIGOS QR

                    try {
                        TCodigosQR codigosQR = new TCodigosQR();

                        codigosQR = consultasEntregas.getDatosQRSinSincronizar();
                        // A positive idqr means there is a QR row not yet synced.
                        Integer idqr = Integer.valueOf(codigosQR.getIdqr());
                        saveLog("IDQR " + Integer.toString(idqr));


                        if (idqr > 0) {
                            //Enviamos la QR si hay datos pendientes

                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                            String urlT = "";

                            nameValuePairs.add(new BasicNameValuePair("iddetremision", Integer.toString(codigosQR.getIddetremision())));
                            nameValuePairs.add(new BasicNameValuePair("datos", codigosQR.getQr()));


                            enty = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                            urlT = urlBase + "savejsonss.php?op=19" + urlAdd;
                            saveLog("URL TASK QR 19: " + urlT.replace(urlAdd, ""));

                            // Sends to savejsonss.php with op=19. Task4 receives the URL, the
                            // entity, the value 4, this service and the QR id.
                            new Task4(urlT, enty, 4, EltetecServiceEntregas.this, idqr).execute(urlT);


                        }


                    } catch (Exception e) {
                        saveLog("ERROR 8" + e.toString());

                        e.printStackTrace();
                    }

                    //END ENVIO CODIGOS QR


                    //START UPLOAD FIRMA
                    try {
                        // The three upload sections below read the lock in turn. If the signature
                        // upload starts, the counter becomes 1, and the document and novedad
                        // sections raise it to 2 and 3. With no reply it goes 6, 9, 12, 15, 18,
                        // and six ticks later it reaches 21, is reset to 0, and the following tick
                        // can start another upload.
                        if (continuarUploadImagen == 0) {
                            TDetRemision_entregas detremisiones = new TDetRemision_entregas();
                            // The second argument matches the opcion passed to upload2: 1 goes
                            // with the signature path, 2 with the document path.
                            detremisiones = consultasEntregas.getDetRemisiones(0, 1);
                            if (detremisiones != null) {
                                // An empty path means no signature image is stored, so nothing is
                                // sent for this row.
                                if (detremisiones.getPath_firma().length() > 0) {
                                    saveLog("IMAGEN FIRMA PARA SUBIR " + detremisiones.getPath_firma());
                                    EltetecServiceEntregas.this.upload2(detremisiones.getPath_firma(), detremisiones.getIddetremision(), 1);
                                }
                            }
                        } else {
                            // This branch only ages a stuck lock. It doesn't start an upload.
                            continuarUploadImagen++;
                            if (continuarUploadImagen > 20) {
                                continuarUploadImagen = 0;
                            }
                        }
                    } catch (Exception e) {
                        saveLog(e.toString());
                    }
                    //END UPLOAD FIRMA

                    //START UPLOAD DOCUMENTO
                    try {
                        // Runs only if the signature section started nothing on this tick, so at
                        // most one image is sent per tick.
                        if (continuarUploadImagen == 0) {
                            TDetRemision_entregas detremisiones = new TDetRemision_entregas();
                            detremisiones = consultasEntregas.getDetRemisiones(0, 2);
                            if (detremisiones != null) {
                                if (detremisiones.getPath_documento().length() > 0) {
                                    saveLog("IMAGEN DOCUMENTO PARA SUBIR " + detremisiones.getPath_documento());
                                    EltetecServiceEntregas.this.upload2(detremisiones.getPath_documento(), detremisiones.getIddetremision(), 2);
                                }
                            }
                        } else {
                            continuarUploadImagen++;
                            if (continuarUploadImagen > 20) {
                                continuarUploadImagen = 0;
                            }
                        }
                    } catch (Exception e) {
                        saveLog(e.toString());
                    }
                    //END UPLOAD DOCUMENTO


                    //START UPLOAD IMAGEN NOVEDAD
                    try {
                        if (continuarUploadImagen == 0) {
                            TImagenesNovedad imagenesNovedad = new TImagenesNovedad();
                            // Novedad images go through upload3, which uses its own page and
                            // reports with opcion 3.
                            imagenesNovedad = consultasEntregas.getImagenUpload();
                            if (imagenesNovedad != null) {
                                if (imagenesNovedad.getImagen().length() > 0) {
                                    saveLog("IMAGEN NOVEDAD PARA SUBIR " + imagenesNovedad.getImagen());
                                    EltetecServiceEntregas.this.upload3(imagenesNovedad);
                                }
                            }
                        } else {
                            continuarUploadImagen++;
                            if (continuarUploadImagen > 20) {
                                continuarUploadImagen = 0;
                            }
                        }
                    } catch (Exception e) {
                        saveLog(e.toString());
                    }
                    //END UPLOAD IMAGEN NOVEDAD

                    //START Task
                    try {




                        TDetNovedadRemision_entregas novedadremision = new TDetNovedadRemision_entregas();
                        novedadremision = consultasEntregas.getDatosDetNovedadRemision();

                        String str;
                        int iddetnovedadremision;
                        // A positive iddetremision means a novedad is waiting. The row's own id,
                        // iddetnovedadremision, is the one passed to Task4.
                        if (novedadremision.getIddetremision() > 0) {

                            str = Integer.toString(novedadremision.getIddetremision());
                            iddetnovedadremision=novedadremision.getIddetnovedadremision();
                            saveLog("IDDETREMISION " + str);

                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                            nameValuePairs.add(new BasicNameValuePair("iddetremision", Integer.toString(novedadremision.getIddetremision())));
                            nameValuePairs.add(new BasicNameValuePair("idnovedad", Integer.toString(novedadremision.getIdnovedad())));
                            nameValuePairs.add(new BasicNameValuePair("fecha", novedadremision.getFecha()));

                            String urlT = "";
                            enty = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                            urlT = urlBase + "savejsonss.php?op=3" + urlAdd;
                            saveLog("URL TASK 3: " + urlT.replace(urlAdd, ""));


                            // Sends to savejsonss.php with op=3. Task4 receives the value 0 and
                            // the novedad row id.
                            new Task4(urlT, enty, 0, EltetecServiceEntregas.this,iddetnovedadremision).execute(urlT);

                        }
                    } catch (Exception e) {
                        // This section and the devolucion section report errors as a toast through
                        // the main looper instead of the trace log.
                        e.printStackTrace();
                        toastPrincipal(e.toString());
                    }
                    //END TASK

                    //START Task Devolucion
                    try {




                        TDevolucion_entregas devolucion = new TDevolucion_entregas();
                        devolucion = consultasEntregas.getDatosDevolucion();

                        String str;
                        // A positive iddetremision means a devolucion is waiting. It is sent with
                        // its quantity, type, product, date and iddevolucion.
                        if (devolucion.getIddetremision() > 0) {

                            str = Integer.toString(devolucion.getIddetremision());
                            saveLog("IDDETREMISION " + str);

                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                            nameValuePairs.add(new BasicNameValuePair("iddetremision", Integer.toString(devolucion.getIddetremision())));
                            nameValuePairs.add(new BasicNameValuePair("idnovedad", Integer.toString(devolucion.getIdnovedad())));
                            nameValuePairs.add(new BasicNameValuePair("cantidad", Integer.toString(devolucion.getCantidad())));
                            nameValuePairs.add(new BasicNameValuePair("tipo", Integer.toString(devolucion.getIdtipo())));
                            nameValuePairs.add(new BasicNameValuePair("idproducto", Integer.toString(devolucion.getIdproducto())));
                            nameValuePairs.add(new BasicNameValuePair("fecha", devolucion.getFecha()));
                            nameValuePairs.add(new BasicNameValuePair("iddevolucion", Integer.toString(devolucion.getIddevolucion())));

                            String urlT = "";
                            enty = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                            urlT = urlBase + "savejsonss.php?op=4" + urlAdd;
                            saveLog("URL TASK 3: " + urlT.replace(urlAdd, ""));


                            // Sends to savejsonss.php with op=4. Task4 receives the value 1 and
                            // iddevolucion.
                            new Task4(urlT, enty, 1, EltetecServiceEntregas.this,devolucion.getIddevolucion()).execute(urlT);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastPrincipal(e.toString());
                    }
                    //END TASK Devolucion

                }
            }, 20000, 30000);
        } catch (Exception e) {
            // Timer.schedule throws IllegalStateException if the timer was already cancelled. In
            // that case no task is scheduled, but tareaSync was already assigned.
            saveLog(e.toString());
        }
    }


    /**
     * Posts one remision and marks it synced when the JSON reply confirms it.
     */
    class TheTask2 extends AsyncTask<String, Void, String> {
        /**
         * The copy is taken when the task is created, so the entity belongs to the remision that
         * created it, even after the tick sets the outer field again.
         */
        private UrlEncodedFormEntity enty = EltetecServiceEntregas.this.enty;
        protected String doInBackground(String... urls) {
            String text = "";

            try {

                // Any failure, network or other, is logged and the method returns an empty string,
                // which onPostExecute then fails to parse.
                HttpPost httppost = new HttpPost(urls[0]);

                DefaultHttpClient httpClient = new DefaultHttpClient();
                httppost.setEntity(enty);
                HttpResponse resp = httpClient.execute(httppost);
                HttpEntity ent = resp.getEntity();
                text = EntityUtils.toString(ent);


            } catch (Exception e) {
                saveLog("ERROR 5" + e.toString());

                e.printStackTrace();
            }
            return text;
        }

        /**
         * Removes every backslash, then unquotes nested objects. For example {"a":"{\"b\":1}"}
         * first loses its backslashes and then its quotes around the braces, which leaves
         * {"a":{"b":1}}.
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
            saveLog(result);
            try {
                // The reply must have the shape {"r":{"success":...,"msg":...}}. An empty or
                // different reply throws JSONException, which is logged, and the row stays pending
                // for a later tick.
                JSONObject jsonResponse = new JSONObject(result);
                JSONObject uniObject = jsonResponse.getJSONObject("r");

                String resultado = uniObject.getString("success");
                String msg = uniObject.getString("msg");

                // getString coerces non-string values, so a boolean true and the string "true"
                // both match here.
                if (resultado.equals("true")) {
                    saveLog(msg.toString());
                    // Uses the field at reply time, which holds the id the latest tick read.
                    saveLog(consultasEntregas.updateEstadoDetRemisionSync(iddetremision));
                    // -1 records that the confirmed row is done until the next tick reads a new
                    // id.
                    iddetremision = -1;

                }


            } catch (JSONException e) {
                saveLog("ERROR SERVICE 2 " + e.toString());
                e.printStackTrace();
            }
        }
    }



    /**
     * Posts one image or record and, if the reply contains OK, marks the matching row through
     * ConsultasEntregas according to opcion.
     */
    class uploadToServer extends AsyncTask<String, Void, String> {

        private int opcion;
        private Context context;
        private int id;
        private String f, url;
        private UrlEncodedFormEntity enty;

        /**
         * The stored context and url are kept but not read. The URL actually posted to comes from
         * execute's argument.
         */
        public uploadToServer(String url, UrlEncodedFormEntity enty, int opcion, Context context, int id) {
            this.url = url;
            this.enty = enty;
            this.opcion = opcion;
            this.context = context;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // file still holds the name upload2 or upload3 set. Those methods took the lock before
            // this task was created, so the name can't change while the upload runs.
            saveLog("Wait image uploading! " + file);
        }

        protected String doInBackground(String... urls) {
            String text = "";

            try {

                HttpPost httppost = new HttpPost(urls[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httppost.setEntity(enty);

                HttpResponse resp = httpClient.execute(httppost);
                HttpEntity ent = resp.getEntity();

                text = EntityUtils.toString(ent);

            } catch (Exception e) {
                Log.v("log_tag", "Error in http connection " + e.toString());
                // On failure the outer mensaje and salida record the error, and the result "ERROR"
                // doesn't contain OK, so no row is marked.
                mensaje = "Error in http connection " + e.toString();
                salida = "ERROR";
                text = "ERROR";
            }


            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            saveLog("RTA SRV OP:" + opcion + " " + result);

            // Any reply containing OK anywhere counts as success. For example, a body of "OK" with
            // opcion 2 marks the document of row id as uploaded.
            if ((result != null) && (result.toString().length() > 0)) {
                if (result.indexOf("OK", 0) > -1) {
                    // 1 is the signature, 2 the document, 3 the novedad image and 4 the QR,
                    // matching the values passed by upload2, upload3 and the tick.
                    if (opcion == 1) {
                        saveLog(consultasEntregas.updateEstadoFirmaDetRemision(id) + " FIRMA " + id);
                    }
                    if (opcion == 2) {
                        saveLog(consultasEntregas.updateEstadoDocumentoDetRemision(id) + " DOCUMENTO " + id);
                    }
                    if (opcion == 3) {
                        saveLog(consultasEntregas.updateNovedadEntregaUpload(id) + " NOVEDAD " + id);
                    }
                    if (opcion == 4) {
                        saveLog(consultasEntregas.updateQRUpload(id) + " QR " + id);
                    }

                }
            }

            // The lock is released whether or not the server accepted the image. A rejected row
            // keeps its state, so a later tick can pick it up again.
            continuarUploadImagen = 0;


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
     * Appends one timestamped line to the trace file. Only IOException is caught, so other
     * exceptions reach the caller.
     */
    private void saveLog(String texto) {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            // Lives in the app's own external files directory and is created on first use.
            File traceFile = new File(getExternalFilesDir(null), "TraceFile.txt");
            if (!traceFile.exists())
                traceFile.createNewFile();
            // FileWriter with append true keeps earlier entries, and each line ends in CRLF.
            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, true));
            writer.write(currentDateandTime + " " + texto + "\r\n");
            writer.close();

            // A media scan makes the updated file visible to tools that browse storage through the
            // media index.
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{traceFile.toString()},
                    null,
                    null);
        } catch (IOException e) {
            Log.e("com.cindypotvin.FileTest", "Unable to write to the TraceFile.txt file.");
        }
    }

    /**
     * Starts an upload of the signature (opcion 1) or document (opcion 2) image for remision row
     * valor, but only when the lock is free.
     */
    private void upload2(String picturePath, Integer valor, Integer opcion) {

        try {
            if (continuarUploadImagen == 0) {

                File f = new File(picturePath);
                // Set before the existence check so the log in uploadToServer can show the name.
                file = f.getName();
                if (f.exists()) {
                    String urlT = "";
                    // The lock is taken before the POST starts, so later sections of the same tick
                    // see it busy.
                    continuarUploadImagen = 1;
                    saveLog("ARCHIVO SI EXISTE: " + picturePath);
                    // decodeFile returns null for a file it can't decode. compress then throws,
                    // and the catch below marks the row while the lock stays at 1 until the tick
                    // ages it back to 0.
                    Bitmap bm = BitmapFactory.decodeFile(picturePath);
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // JPEG at quality 15 shrinks the body for the form post, at the cost of image
                    // quality.
                    bm.compress(Bitmap.CompressFormat.JPEG, 15, bao);
                    byte[] ba = bao.toByteArray();
                    // Base64.DEFAULT inserts line breaks, which the form encoding then escapes
                    // along with the other characters.
                    base64Image = Base64.encodeToString(ba, Base64.DEFAULT);

                    //Upload con Base64
                    Log.e("base64", "-----" + base64Image);

                    salida = "";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

                    nameValuePairs.add(new BasicNameValuePair("base64", base64Image));
                    nameValuePairs.add(new BasicNameValuePair("ImageName", file));
                    nameValuePairs.add(new BasicNameValuePair("opcion", String.valueOf(opcion)));
                    nameValuePairs.add(new BasicNameValuePair("valor", String.valueOf(valor)));

                    enty = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

                    // The page's op parameter repeats opcion, for example
                    // uploadimagemovil_entregas.php?op=2 for a document.
                    urlT = urlBase + "uploadimagemovil_entregas.php?op=" + opcion.toString() + urlAdd;
                    saveLog("URL TASK IMAGEN: " + urlT.replace(urlAdd, ""));

                    new uploadToServer(urlT, enty, opcion, EltetecServiceEntregas.this,valor).execute(urlT);

                } else {
                    // A missing file gets the same update as a successful upload, so the row stops
                    // being offered on each tick.
                    if (opcion == 1) {
                        consultasEntregas.updateEstadoFirmaDetRemision(valor);
                    }
                    if (opcion == 2) {
                        consultasEntregas.updateEstadoDocumentoDetRemision(valor);
                    }
                    saveLog("ARCHIVO NO EXISTE");
                }

            } else {
                saveLog("OCUPADO Upload Imagen");

            }
        } catch (Exception e) {
            // Any failure marks the image as done, so a broken file can't block the queue.
            if (opcion == 1) {
                consultasEntregas.updateEstadoFirmaDetRemision(valor);
            }
            if (opcion == 2) {
                consultasEntregas.updateEstadoDocumentoDetRemision(valor);
            }
            saveLog("ARCHIVO NO EXISTE");
            saveLog("UPLOAD 2 " + e.toString());
        }
    }

    /**
     * Same flow as upload2 for a novedad image, with the image id, novedad and remision sent as
     * form fields.
     */
    private void upload3(TImagenesNovedad imagenesNovedad) {

        try {
            if (continuarUploadImagen == 0) {

                File f = new File(imagenesNovedad.getImagen());
                file = f.getName();
                if (f.exists()) {
                    String urlT = "";
                    continuarUploadImagen = 1;
                    saveLog("ARCHIVO SI EXISTE: " + imagenesNovedad.getImagen());
                    Bitmap bm = BitmapFactory.decodeFile(imagenesNovedad.getImagen());
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 15, bao);
                    byte[] ba = bao.toByteArray();
                    base64Image = Base64.encodeToString(ba, Base64.DEFAULT);

                    //Upload con Base64
                    Log.e("base64", "-----" + base64Image);

                    salida = "";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

                    nameValuePairs.add(new BasicNameValuePair("base64", base64Image));
                    nameValuePairs.add(new BasicNameValuePair("ImageName", file));
                    nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(imagenesNovedad.getId())));
                    nameValuePairs.add(new BasicNameValuePair("idnovedad", String.valueOf(imagenesNovedad.getIdnovedad())));
                    nameValuePairs.add(new BasicNameValuePair("iddetremision", String.valueOf(imagenesNovedad.getIddetremision())));

                    enty = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

                    // A separate page with op=0, and its reply is handled as opcion 3.
                    urlT = urlBase + "uploadimagemovil_entregas_nov.php?op=" + 0 + urlAdd;
                    saveLog("URL TASK IMAGEN: " + urlT.replace(urlAdd, ""));


                    // The image id is the one updateNovedadEntregaUpload marks when the reply
                    // contains OK.
                    new EltetecServiceEntregas.uploadToServer(urlT, enty, 3,EltetecServiceEntregas.this,imagenesNovedad.getId()).execute(urlT);

                } else {
                    // A missing file is marked uploaded so it is skipped from then on.
                    consultasEntregas.updateNovedadEntregaUpload(imagenesNovedad.getId() );
                    saveLog("ARCHIVO NO EXISTE");
                }

            } else {
                saveLog("OCUPADO Upload Imagen");

            }
        } catch (Exception e) {
            // As in upload2, a failure marks the image as done, and the lock may stay taken until
            // the counter ages it out.
            consultasEntregas.updateNovedadEntregaUpload(imagenesNovedad.getId() );
            saveLog("ARCHIVO NO EXISTE");
            saveLog("UPLOAD 2 " + e.toString());
        }
    }

    /**
     * Reloads user, session and base URL from the PrefEltetec preferences, using empty strings
     * when a key is absent. An empty usuario makes the timer stop the service.
     */
    public void cargarConfiguracion() {
        SharedPreferences prefs = getSharedPreferences(
                "PrefEltetec", Context.MODE_PRIVATE);
        usuario = prefs.getString("USUARIO", "");
        // Also called on the timer thread, which has no looper: the toast goes to the main one.
        toastPrincipal(usuario);

        session = prefs.getString("SESSION", "");
        // Every page name is appended directly to urlBase, so the stored value has to end with a
        // path separator.
        urlBase = prefs.getString("URLBASE", "");
        TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission. A device without telephony returns null.
        imei = mngr.getDeviceId();


    }



}
