/*
 * Runs as a sticky background service that keeps one socket.io connection to a tracking server and
 * one repeating timer. Every 30 seconds, after a first delay of 20 seconds, the timer reads
 * vehicle data from ConsultasVcar and posts its state and plate through TaskReturn. postResult
 * marks that plate as synchronized on success and frees the single in-flight slot. Socket events
 * bring notifications, which are acknowledged, stored, shown, spoken, or rebroadcast locally, and
 * a local "vcar" broadcast sends acceptances back over the socket. The user, session and device id
 * loaded from preferences are shared by the timer and the socket callbacks.
 */
package rastreo.servicio_rastreo;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.example.android.eltetec.ActivityCitas;
import com.example.android.eltetec.ActivityEltetec;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import eltetec.pushnot.ActivityNotificaciones;
import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TNotificaciones;

import elnorex.TaskReturn;

public class ServiceVCar extends Service implements TaskReturn.IApiAccessResponse {
	/**
	 * Operation code handed to TaskReturn; it comes back as opcion in postResult to pick the
	 * handling branch.
	 */
	final static int SINCRONIZAR_VCAR = 8;
	/**
	 * Value put under the "opcion" extra when an alert notification opens ActivityNotificaciones.
	 */
	final static int ALERTA = 10;

	static final String TAG = "ServiceVCar ";
	static final String TAGERROR = "ERROR ServiceVCar ";

	private String session = "";
	private String usuario = "";
	private String imei = "";
	private String urlAdd = "";
	private String urlBase = "";
	private String mensaje = "";
	private String salida = "";
	private UrlEncodedFormEntity entity;
	/**
	 * Static, but replaced with new instances in every onCreate.
	 */
	private static ConsultasVcar consultasVCar;
	private static ConsultasAsignacion consultasAsignacion;
	private Integer contadorTimer = 32;
	/**
	 * Shared by the periodic sync task and each one-shot request for missed notifications, so the
	 * single cancel in onDestroy stops both.
	 */
	private Timer timer = new Timer();
	private Timer timerSync = new Timer();
	private String upLoadServerUri;
	private String ba1;
	private String file;
	private TextToSpeech convertToSpeech;
	/**
	 * Sync slot: 0 means no request is in flight, 1 means one was just sent, and higher values
	 * count the ticks skipped while it was busy. postResult resets it to 0.
	 */
	public int continuarTask2 = 0;
	public int continuarUploadImagen = 0;
	/**
	 * Besides holding the connection, a non-null value tells onStartCommand that setup already
	 * ran.
	 */
	private Socket socket;

	@Override
	public void onCreate() {
		saveLog("Service onCreate VCAR");
		consultasVCar = new ConsultasVcar(this);
		consultasAsignacion = new ConsultasAsignacion(this);
		cargarConfiguracion();
		// Built once, so a later reload of the configuration from the timer does not change it.
		urlAdd = "&imei=" + imei + "&session=" + session + "&usuario="
				+ usuario;
		saveLog("URL SERVICE : " + upLoadServerUri);

	}

	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so clients interact only by starting the service and
		// through local broadcasts.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start for the running service keeps its socket, timer and receiver.
		if (socket != null) {
			return START_STICKY;
		}
		// The socket is assigned first, so a repeated start returns early before a second timer
		// task or receiver is added.
		runSocket();
		iniciar_timer();
		saveLog("Service VCAR onStartCommand");
		
		// The receiver listens for the local "vcar" action, whose extra carries a notification id
		// to accept.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("vcar"));

		return START_STICKY;
	}

	/** Cargar informacion del usuario conectado */
	public void cargarConfiguracion() {
		// Called from onCreate and again from the timer thread whenever the user name is still
		// empty.
		SharedPreferences prefs = getSharedPreferences("PrefEltetec",
				Context.MODE_PRIVATE);
		usuario = prefs.getString("USUARIO", "");
		// The timer's thread has no looper: the toast is shown on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), usuario, Toast.LENGTH_SHORT)
						.show();
			}
		});
		session = prefs.getString("SESSION", "");
		urlBase = prefs.getString("URLBASE", "");
		TelephonyManager mngr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; from the timer, any exception here is
		// swallowed by the task's catch.
		imei = mngr.getDeviceId();
	}

	public void notificaciones_sin_recibir_timer(){
		// One-shot request, 10 s after each connect, asking the server for notifications not yet
		// received. The catch matters because an exception escaping a TimerTask ends the timer
		// thread and with it the periodic sync.
		timer.schedule(new TimerTask() {

					@Override
					public void run() {
						saveLog("Notificacion sin recibir");
						try{
							socket.emit("notif_ant");
						}catch(Exception ex){
							
						}
						
					}

				}, 10000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every task on this timer, periodic and pending alike.
		timer.cancel();
		socket.close();
	}

	public void iniciar_timer() {
		// With a 20000 ms delay and a 30000 ms period, the task runs at 20 s, 50 s, 80 s and so on
		// after start.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The catch-all keeps one failing tick from ending the timer thread.
				try {
					if (usuario.length() == 0) {
						cargarConfiguracion();
						if (usuario.length() == 0) {
							// stopSelf only requests a stop, so this tick still runs the update
							// below; later ticks end when onDestroy cancels the timer.
							stopSelf();
						}
					}
					actualizar_estado_vcar();
				} catch (Exception ex) {
				}

			}
		}, 20000, 30000);
	}

	/**
	 * Builds a UTF-8 form body with idestado and placa and posts it to the relative URL with
	 * op=13. At most one request is outstanding at a time.
	 */
	private void actualizar_estado_vcar() {
		try {
			TVcar datosVcar = new TVcar();
			datosVcar = consultasVCar.getDatosVCarSincronizacion();
			Integer idestado = datosVcar.getIdestado();
			if (datosVcar.getPlaca().length() > -2) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("idestado", String
						.valueOf(datosVcar.getIdestado())));
				nameValuePairs.add(new BasicNameValuePair("placa", datosVcar
						.getPlaca()));
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				String urlT = "savejsonss.php?op=13";
				// Single-flight guard. If a request is sent at tick T and never answered, the busy
				// ticks T+1 to T+10 raise the counter from 2 to 11. At 11 it is reset, so tick
				// T+11, about 330 s later, sends again.
				if (continuarTask2 == 0) {
					continuarTask2 = 1;
					saveLog(urlT);
					// The operation code, idestado and plate travel with the task; postResult
					// receives the plate back to know which row to update.
					TaskReturn task = new TaskReturn(urlT, entity,
							SINCRONIZAR_VCAR, getApplicationContext(),
							idestado, datosVcar.getPlaca());
					// Without this delegate, postResult would never be called for this request.
					task.delegate = this;
					task.execute(task.getUrl());
				} else {
					continuarTask2++;
					saveLog("OCUPADO Upload Datos Contenedor "
							+ Integer.toString(continuarTask2));
					if (continuarTask2 > 10) {
						continuarTask2 = 0;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void postResult(String result, Integer opcion, int id, String placa) {
		try {
			saveLog("RTA SRV VCAR OP:" + opcion + " " + result);
			// Expects a body of the form {"r":{"success":...,"msg":...}}. A missing key throws
			// before the slot below is reset.
			JSONObject jObject = new JSONObject(result);
			JSONObject uniObject = jObject.getJSONObject("r");
			String resultado = uniObject.getString("success");
			String warningMsj = uniObject.getString("msg");
			// success is compared as the string "true", so a boolean true in the JSON also passes,
			// because getString converts it.
			if (result != null && resultado.equals("true")) {
				switch (opcion) {
				case SINCRONIZAR_VCAR:
					// The plate is marked as synchronized only on a successful response.
					String respuesta = consultasVCar.updateEstadoVCarPlacaSincronizado(placa);
					saveLog(respuesta + placa);
					break;
				}
			}
			// Runs for any response that parsed, successful or not. If parsing failed, the slot is
			// freed only by the 10-tick limit in actualizar_estado_vcar.
			continuarTask2 = 0;
		} catch (Exception ex) {
			saveLog("ERROR 11 " + ex.toString());
		}
	}
	
	// Conecta al servidor socket.io y registra los eventos
	void runSocket(){  
        try {
        	saveLog("INICIO IOSOCKET");
        	IO.Options opts = new IO.Options();
        	// forceNew builds a fresh connection manager instead of reusing a cached one for the
        	// same URL.
        	opts.forceNew = true; 
        	opts.reconnection = true;
        	// Connection timeout of 6,000,000 ms, that is 100 minutes.
        	opts.timeout = 6000000;
        	String url = "http://www.tracking-server.example:5033";
            socket = IO.socket(url,opts);

        // Fires on every connect, including automatic reconnections, so adduser and start are sent
        // again and another notif_ant task is scheduled each time.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            	try{
            		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = mngr.getDeviceId();
            		socket.emit("adduser","{\"usuario\":\""+usuario+"\",\"imei\":\""+imei+"\"}");
            		socket.emit("start");
            		notificaciones_sin_recibir_timer();
            	}catch(final Exception ex){
            		// The socket's event thread has no looper: the toast is shown on the main thread.
            		new Handler(Looper.getMainLooper()).post(new Runnable() {
            			public void run() {
            				Toast.makeText(getBaseContext(),ex.toString(), Toast.LENGTH_LONG).show();
            			}
            		});
            	}
            	
            }

        }).on("event", new Emitter.Listener() {

            @Override
            public void call(Object... args) {}

        }).on("rsta_notif", new Emitter.Listener() {

            @Override
            public void call(Object... args) { 
            	// The payload is cast to String and forwarded on the local "notificaciones" action
            	// under the key "rsta".
            	String result = (String) args[0];
            	sendMessageBroadcast("rsta", result);
            }
            
        }).on("transdata", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            	saveLog("NOTIFICACION " +args[0]);
            } 

        }).on("notificacion", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            	JSONObject data = null;
            	String tipo_notif = "";
            	saveLog("NOTIFICACION: "+ args[0]);
             
            	String result = (String) args[0];
            	String notificacion = "";
            	String voz="";
            	Integer idnotificacion = 0 , idtransaccion=0 ;
            	try {
            		data = new JSONObject(result); 
            	} catch (JSONException e1) {
            		// a payload that is not JSON carries nothing to store or show
            		e1.printStackTrace();
            		return;
            	}
            	// Fields are read in order. If "voz" is missing, the acknowledgement and the
            	// insert are skipped, yet a notification is still posted with the text, id and
            	// type already read.
            	try {
    				notificacion = data.getString("notificacion");
    				idnotificacion = data.getInt("idnotificacion");
    				tipo_notif = data.getString("tipo_notif");
    				idtransaccion = data.getInt("idtransaccion");
    				voz = data.getString("voz");
    				// Acknowledges receipt with the id as a string before the notification is
    				// stored or shown.
    				socket.emit("rec_notif",String.valueOf(idnotificacion));
    				// Only VCAR and ALERTA types are stored locally.
    				if (tipo_notif.contains("VCAR") || tipo_notif.contains("ALERTA")) {
    					TNotificaciones tNotificaciones = new TNotificaciones();
    					tNotificaciones.setId(idnotificacion);
    					tNotificaciones.setIdtransaccion(idtransaccion);
    					tNotificaciones.setNotificacion(notificacion);
    					tNotificaciones.setTipo_notificacion(tipo_notif);
    					consultasAsignacion.insertNotificacion(tNotificaciones);
    				}
                } catch (JSONException e) {
    				e.printStackTrace();
    			}
            	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            	Intent notificationIntent = null;
            	// Substring tests, first match wins: a type containing both VCAR and CITA opens
            	// ActivityNotificaciones. Radar types get no intent and take the broadcast branch
            	// below.
            	if (tipo_notif.contains("VCAR")){
            		notificationIntent = new Intent(getApplicationContext(), ActivityNotificaciones.class);
            	} else if (tipo_notif.contains("CITA")) { 
                	notificationIntent = new Intent(getApplicationContext(), ActivityCitas.class);
                } else if (tipo_notif.contains("ALERTA")) {
                	notificationIntent = new Intent(getApplicationContext(), ActivityNotificaciones.class);	
                	notificationIntent.putExtra("opcion",ALERTA);
                } else if (!tipo_notif.contains("Radar")) { 
            		notificationIntent = new Intent(getApplicationContext(),
							ActivityEltetec.class);
				} 
                if (!tipo_notif.contains("Radar")){
                	NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                	textStyle.bigText(notificacion);
                	textStyle.setBigContentTitle("TRACKAPP "+tipo_notif);
                	// Using idnotificacion as the request code keeps one pending intent per
                	// notification. notify with the same id replaces an earlier notification that
                	// has that id.
                	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), idnotificacion,
                    	notificationIntent, 0);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
                		.setSmallIcon(R.drawable.ic_launcher)
                    	.setContentTitle("TRACKAPP "+tipo_notif)
                    	.setContentIntent(contentIntent)
                    	.setColor(Color.RED) 
                    	.setLights(255, 500, 100).setStyle(textStyle)
                    	.setContentText(notificacion);
                    // Pattern: wait 5000 ms, vibrate 500 ms, then pause 5000 ms.
                    notificationBuilder.setVibrate(new long[] { 5000, 500, 5000 });
                    Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					notificationBuilder.setSound(defaultRingtoneUri);
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationManager.notify(idnotificacion, notificationBuilder.build());
                	if (voz.length()>0){
						// NOTIFICACION POR VOZ SOLO SI ESTA CONECTADO EL MANOLIBRES
                		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// The text is spoken only while a wired headset is plugged in.
						if (audioManager.isWiredHeadsetOn()) {
							final String textoVoz = tipo_notif+" "+voz; 
							// A new engine is created for each spoken notification; speaking waits
							// for onInit because the engine is not ready before then.
							convertToSpeech = new TextToSpeech(getApplicationContext(),
									new TextToSpeech.OnInitListener() {
										@TargetApi(Build.VERSION_CODES.LOLLIPOP)
										public void onInit(int status) {
											if (status != TextToSpeech.ERROR) {
												convertToSpeech.setLanguage(Locale.forLanguageTag("es_US"));
												// QUEUE_FLUSH drops anything still queued on this
												// engine. This four-argument speak exists from
												// Lollipop on, hence the TargetApi annotation.
												convertToSpeech.speak(textoVoz, TextToSpeech.QUEUE_FLUSH,null,null);
											}
										}
									});
						}
					}
                } else { 
                	// Radar types skip the system notification and send the text on the local
                	// "radar" action under the key "radar".
                	sendMessageBroadcastRadar("radar",notificacion);
                	saveLog("Notificacion Radar" +notificacion);
              }  
               } 
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {}

        });
        //SERVICIO DE SOCKET 
        socket.connect();
        } catch (URISyntaxException e) {
        	// Reached only for a malformed URL. This runs on the main thread from onStartCommand,
        	// so the toast needs no handler.
        	Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

	/**
	 * Appends one timestamped line to TraceFile.txt in the app's external files folder, opening
	 * and closing the writer on every call. The media scan makes the file visible to other apps.
	 * IOExceptions are ignored so logging never interrupts a caller.
	 */
	private void saveLog(String texto) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
			Date date = new Date();
			String currentDateandTime = dateFormat.format(date);
			File traceFile = new File(getExternalFilesDir(null), "TraceFile.txt");
			if (!traceFile.exists())
				traceFile.createNewFile();
			BufferedWriter bW = new BufferedWriter(new FileWriter(traceFile,true));
			bW.write(currentDateandTime + " " + texto + "\r\n");
			bW.close();
			MediaScannerConnection.scanFile(this,new String[] { traceFile.toString() }, null, null);
		} catch (IOException e) {
		}
	}
	
	
	    private void sendMessageBroadcast(String variable,String valor) {
	    	Intent intent = new Intent("notificaciones");
	    	intent.putExtra(variable, valor);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	    }
	    
	    private void sendMessageBroadcastRadar(String variable,String valor) {
	    	Intent intent = new Intent("radar");
	    	intent.putExtra(variable, valor);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	    }
	    
	    /**
	     * Reads a notification id from the "vcar" extra and forwards it as "aceptar_notif"; a null
	     * extra sends nothing, and failures are only logged.
	     */
	    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	try{
	        		saveLog(TAG+"BROADCARS");
	        		String idnotificacion = intent.getStringExtra("vcar");
		        	if (idnotificacion != null){
		        		socket.emit("aceptar_notif", idnotificacion);
		        	}
		        	
	        	} catch (Exception ex){ 
	        		saveLog(TAGERROR+ex.toString());
	        	}
	          }
	    };
}
