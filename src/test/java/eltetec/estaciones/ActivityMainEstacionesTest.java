package eltetec.estaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eltetec.instalacion.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import harness.StandInCase;
import rastreo.servicio_rastreo.ServiceVCar;

public class ActivityMainEstacionesTest extends StandInCase {

    /**
     * Logs in through the estaciones tile and returns the main screen of that module.
     */
    private static Activity main() throws Exception {
        return login(R.id.linearLayoutCEstaciones, "operador", "clave123");
    }

    private static void sincronizar(Activity main) throws Exception {
        // The helper opens its own database handle to poll the catalog counts.
        final ConsultasControlEstaciones db = new ConsultasControlEstaciones(main);
        shadowOf(main).clickMenuItem(R.id.action_sincronizar);
        // Sync is done once three vehicles and three drivers are stored locally; every caller
        // relies on those counts.
        idleUntil(() -> db.cantidadRegistrosVehiculos() == 3 && db.cantidadRegistrosConductores() == 3);
    }

    private static void texto(Activity a, int id, String valor) {
        ((EditText) a.findViewById(id)).setText(valor);
    }

    /** Picks from a list screen: types the filter, clicks the only row, returns the result. */
    private static void elegir(Activity main, int boton, String filtro) throws Exception {
        // The list screen is rebuilt from the intent queued by the search button.
        main.findViewById(boton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity lista = open(started);
        texto(lista, R.id.editTextBuscar, filtro);
        ListView list = lista.findViewById(R.id.listViewOpciones);
        // The filter must narrow the list to exactly one row; a filter matching zero or several
        // rows fails here rather than picking the wrong entry.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(lista.isFinishing());
        // The picked value is delivered through `onActivityResult` of the main screen, using the
        // result the list screen set before finishing.
        shadowOf(main).receiveResult(started, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
    }

    /** Nuevo, vehicle TRK456, driver 102, data, Guardar. */
    private static void controlGuardado(Activity main) throws Exception {
        sincronizar(main);
        shadowOf(main).clickMenuItem(R.id.action_nuevo);
        // On an empty table, Nuevo proposes id 1.
        assertEquals("1", ((EditText) main.findViewById(R.id.editTextIdControl)).getText().toString());
        // "TRK" selects vehicle TRK456 and "Luis" selects driver 102, the values the tests later
        // find in the saved row and on the server.
        elegir(main, R.id.imageButtonBuscarVehiculoEstacion, "TRK");
        elegir(main, R.id.imageButtonBuscarConductor, "Luis");
        texto(main, R.id.editTextGalones, "12.5");
        texto(main, R.id.editTextKilometraje, "15000");
        texto(main, R.id.editTextHorometro, "320");
        // Saves control 1; the calling tests check the toast, the database rows and the signature
        // button.
        main.findViewById(R.id.imageButtonGuardarControlEstacion).performClick();
    }

    /** Firma: a stroke on the pad and Guardar; Foto: the camera writes its JPEG. */
    private static void firmaYFoto(Activity main) throws Exception {
        main.findViewById(R.id.imageButtonFirmaControlEstacion).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The signature screen receives the control id, 1, as `iddetremision`.
        assertEquals("1", started.getStringExtra("iddetremision"));
        Activity firma = open(started);
        // Runs pending main-thread work before the pad receives touches.
        shadowOf(Looper.getMainLooper()).idle();
        View pad = firma.findViewById(R.id.signature);
        // The three events share the down time `t`, with event times 0, 50 and 100 ms later, so
        // they form a single stroke from (10,10) through (80,60) to (150,90).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 90, 0));
        firma.findViewById(R.id.buttonGuardarFirma).performClick();
        // The signature screen's result goes back to the main screen, which records the signature
        // file.
        shadowOf(main).receiveResult(started, shadowOf(firma).getResultCode(), shadowOf(firma).getResultIntent());

        main.findViewById(R.id.imageButtonFotoControlEstacion).performClick();
        started = shadowOf(main).getNextStartedActivity();
        Activity fotos = open(started);
        camara(fotos);
        // The photo result is handed back the same way, so the main screen stores the vehicle
        // image path.
        shadowOf(main).receiveResult(started, shadowOf(fotos).getResultCode(), shadowOf(fotos).getResultIntent());
    }

    @Test
    public void controlIsSyncedPickedSavedSignedAndPhotographed() throws Exception {
        Activity main = main();
        controlGuardado(main);
        // This is the exact toast text the app shows after the insert, including its double space.
        assertEquals("OK Control  INSERT ", ShadowToast.getTextOfLatestToast());
        // The signature button shows only once the control is saved; after Nuevo it is hidden
        // again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButtonFirmaControlEstacion).getVisibility());
        firmaYFoto(main);

        ConsultasControlEstaciones db = new ConsultasControlEstaciones(main);
        TControlEstaciones control = db.getDatosControlSincronizacion();
        assertEquals(1, control.getId().intValue());
        assertEquals("TRK456", control.getPlaca());
        assertEquals(102, control.getIdconductor().intValue());
        assertEquals(12.5, control.getGalones(), 0);
        assertEquals(15000, control.getKilometraje().intValue());
        assertEquals(320, control.getHorometro().intValue());
        // Both file names carry the control id: `firma_1...` for the signature and `CNT_1_...` for
        // the photo.
        assertTrue(new File(control.getFirma()).getName().startsWith("firma_1"));
        assertTrue(new File(control.getFirma()).length() > 0);
        assertTrue(new File(control.getImagen_vehiculo()).getName().startsWith("CNT_1_"));
        // Signature and photo each count as one pending item.
        assertEquals(1, db.getCantidadSinSincronizacionFirmas());
        assertEquals(1, db.getCantidadSinSincronizacionImagenVehiculo());
    }

    @Test
    public void serviceSendsControlThenSignatureAndPhoto() throws Exception {
        Activity main = main();
        controlGuardado(main);
        firmaYFoto(main);
        final ConsultasControlEstaciones db = new ConsultasControlEstaciones(main);
        final TControlEstaciones local = db.getDatosControlSincronizacion();

        // The main screen queued a start of its service; the same intent is reused so the service
        // receives the same extras.
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(ServicioControlEstaciones.class.getName(), intent.getComponent().getClassName());
        ServiceController<ServicioControlEstaciones> service = Robolectric.buildService(ServicioControlEstaciones.class, intent).create().startCommand(0, 1);
        // The loop runs in real time for up to 110 s, idling the main looper every 200 ms so that
        // callbacks posted by the timer thread run. It stops as soon as the photo file is gone.
        try { // ticks at 20, 50 and 80 s: control and signature, then photo, then the photo's file removed
            for (long end = System.currentTimeMillis() + 110000; System.currentTimeMillis() < end
                    && new File(local.getImagen_vehiculo()).exists(); Thread.sleep(200)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            service.destroy();
        }
        // Both local files are deleted once sent, and all three pending counts reach 0.
        assertFalse(new File(local.getFirma()).exists());
        assertFalse(new File(local.getImagen_vehiculo()).exists());
        assertEquals(0, db.getCantidadSinSincronizacion() + db.getCantidadSinSincronizacionFirmas()
                + db.getCantidadSinSincronizacionImagenVehiculo());

        JSONArray controles = server.table("controlestaciones");
        assertEquals(1, controles.length());
        JSONObject control = controles.getJSONObject(0);
        // The control is sent with the device id the harness sets up as `IMEI`.
        assertEquals(IMEI, control.getString("imei"));
        assertEquals("1", control.getString("id"));
        assertEquals("TRK456", control.getString("placa"));
        assertEquals("102", control.getString("idconductor"));
        assertEquals("12.5", control.getString("galones"));
        assertEquals("15000", control.getString("kilometraje"));
        assertEquals("320", control.getString("horometro"));
        // The `firma` field carries the local path of the signature file.
        assertEquals(local.getFirma(), control.getString("firma"));
        JSONArray imagenes = server.table("imagenescontrol");
        // Two uploads arrive, in order, with opcion 1 and 2; each stored file must begin with 0xFF
        // 0xD8, the JPEG start-of-image marker.
        assertEquals(2, imagenes.length());
        for (int i = 0; i < 2; i++) {
            JSONObject imagen = imagenes.getJSONObject(i);
            assertEquals("1", imagen.getString("idcontrol"));
            assertEquals(String.valueOf(i + 1), imagen.getString("opcion"));
            byte[] jpeg = Files.readAllBytes(new File(imagen.getString("archivo")).toPath());
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    /** One tick of the service's timer, on a thread without a looper as the Timer's; waits for its requests. */
    private static void tick(final ServicioControlEstaciones servicio) throws Exception {
        // `setTimerTask` prepares `simpleRunnable`. Running it on a plain new thread reproduces
        // the Timer's thread, which has no looper. `join` waits for the tick body, and `idleUntil`
        // then waits until both request flags are back at 0.
        servicio.setTimerTask();
        Thread timer = new Thread(servicio.simpleRunnable);
        timer.start();
        timer.join();
        idleUntil(() -> servicio.continuarTask2 == 0 && servicio.continuarUploadImagen == 0);
    }

    @Test
    public void serviceKeepsImagesItCouldNotSendAndTakesALaterLogin() throws Exception {
        Activity main = main();
        controlGuardado(main);
        firmaYFoto(main);
        ConsultasControlEstaciones db = new ConsultasControlEstaciones(main);
        TControlEstaciones local = db.getDatosControlSincronizacion();
        SharedPreferences prefs = main.getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
        // The three preferences are saved so the test can blank and restore them.
        String urlBase = prefs.getString("URLBASE", ""), usuario = prefs.getString("USUARIO", ""), session = prefs.getString("SESSION", "");

        // no server within reach: the signature stays queued and its file stays
        prefs.edit().putString("URLBASE", "http://127.0.0.1:9/").commit();
        // Created without a start command, so nothing runs until `tick` drives it by hand.
        ServiceController<ServicioControlEstaciones> service = Robolectric.buildService(ServicioControlEstaciones.class).create();
        tick(service.get());
        service.destroy();
        // The signature that failed to send is still pending and its file is kept.
        assertEquals(1, db.getCantidadSinSincronizacionFirmas());
        assertTrue(new File(local.getFirma()).exists());

        // started with nobody logged in (as after Salir); the login comes before the first tick
        prefs.edit().putString("URLBASE", urlBase).putString("USUARIO", "").putString("SESSION", "").commit();
        // The service is created while USUARIO and SESSION are empty, and they are filled only
        // afterwards. The assertion on the session can pass only if the tick reads the credentials
        // when it runs, not when the service was created.
        service = Robolectric.buildService(ServicioControlEstaciones.class).create();
        prefs.edit().putString("USUARIO", usuario).putString("SESSION", session).commit();
        File traza = new File(main.getExternalFilesDir(null), "TraceFile.txt");
        // The trace file is deleted so that only this tick's lines are read back.
        traza.delete();
        tick(service.get());
        service.destroy();
        assertEquals(0, db.getCantidadSinSincronizacion() + db.getCantidadSinSincronizacionFirmas());
        JSONObject firma = server.table("imagenescontrol").getJSONObject(0);
        // The signature upload carries opcion 1, the device id and the restored session.
        assertEquals("1 " + IMEI + " " + session, firma.getString("opcion") + " " + firma.getString("imei") + " " + firma.getString("session"));
        // the trace file names the upload, but not the session or the device id
        String trazado = new String(Files.readAllBytes(traza.toPath()), "UTF-8");
        // The trace text is passed as the failure message, so a failing assertion prints what was
        // logged.
        assertTrue(trazado, trazado.contains("URL TASK IMAGEN: " + urlBase + "uploadimagemovil_control_combustible.php?op=1"));
        assertFalse(trazado, trazado.contains(session) || trazado.contains(IMEI));
    }

    @Test
    public void guardarRefusesZeroOrMissingDataThenNuevoGivesNextId() throws Exception {
        Activity main = main();
        sincronizar(main);
        shadowOf(main).clickMenuItem(R.id.action_nuevo);
        View guardar = main.findViewById(R.id.imageButtonGuardarControlEstacion);
        // With every field empty, Guardar refuses with the zero-data message; once only the
        // gallons are set, it refuses with the missing-fields message.
        guardar.performClick();
        assertEquals("Los datos estan en Cero", ShadowToast.getTextOfLatestToast());
        texto(main, R.id.editTextGalones, "8");
        guardar.performClick();
        assertEquals("Ingresar valor de Vehiculo, Kilometraje , Galones y Conductor", ShadowToast.getTextOfLatestToast());
        ConsultasControlEstaciones db = new ConsultasControlEstaciones(main);
        // `maxControl` staying 0 shows that none of the refused attempts stored a row.
        assertEquals(0, db.maxControl());
        elegir(main, R.id.imageButtonBuscarVehiculoEstacion, "ABC");
        elegir(main, R.id.imageButtonBuscarConductor, "Ana");
        // An empty kilometre field is refused even with the vehicle and driver picked.
        texto(main, R.id.editTextKilometraje, "");
        guardar.performClick();
        assertEquals("Ingresar valor de Vehiculo, Kilometraje , Galones y Conductor", ShadowToast.getTextOfLatestToast());
        texto(main, R.id.editTextKilometraje, "900");
        // An empty hour-meter field is also refused, but "0" is accepted below.
        texto(main, R.id.editTextHorometro, "");
        guardar.performClick();
        assertEquals("Ingresar valor de Vehiculo, Kilometraje , Galones y Conductor", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.maxControl());
        texto(main, R.id.editTextHorometro, "0");
        guardar.performClick();
        // The accepted save stores control 1, with the driver picked by "Ana", id 103.
        assertEquals(1, db.maxControl());
        assertEquals(103, db.getDatosControlSincronizacion().getIdconductor().intValue());
        shadowOf(main).clickMenuItem(R.id.action_nuevo);
        // The next Nuevo proposes max + 1 = 2, clears the plate and hides the signature button
        // again.
        assertEquals("2", ((EditText) main.findViewById(R.id.editTextIdControl)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.editTextPlacaEstacion)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.imageButtonFirmaControlEstacion).getVisibility());
    }

    @Test
    public void listsFilterByPlateOrCompanyAndByNameAfterEachSync() throws Exception {
        Activity main = main();
        sincronizar(main);
        // again on a device that gives no id (Android 10+ to this app)
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        sincronizar(main);
        // The list screens are built directly, without the main screen, and read the synced
        // tables.
        Activity vehiculos = Robolectric.buildActivity(ListaVehiculosControlEstaciones.class).setup().get();
        ListView lista = vehiculos.findViewById(R.id.listViewOpciones);
        assertEquals(3, lista.getAdapter().getCount());
        // "EMP01" keeps two of the three vehicles; row 1 of the filtered list returns XYZ789 as
        // the result's data string.
        texto(vehiculos, R.id.editTextBuscar, "EMP01");
        assertEquals(2, lista.getAdapter().getCount());
        lista.performItemClick(null, 1, 1);
        assertEquals("XYZ789", shadowOf(vehiculos).getResultIntent().getDataString());
        Activity conductores = Robolectric.buildActivity(ListaConductoresControlEstaciones.class).setup().get();
        lista = conductores.findViewById(R.id.listViewOpciones);
        assertEquals(3, lista.getAdapter().getCount());
        // "roj" keeps one driver, whose id 103 comes back as the result's data string.
        texto(conductores, R.id.editTextBuscar, "roj");
        assertEquals(1, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0);
        assertEquals("103", shadowOf(conductores).getResultIntent().getDataString());
    }

    /**
     * Reports exactly one running service, of the given class, to the activity manager, builds the
     * main screen, and counts the service starts it queued. Each queued start must be for
     * `ServicioControlEstaciones`.
     */
    private static int arranques(Class<?> corriendo) throws Exception {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName("com.eltetec.instalacion", corriendo.getName());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
        Activity main = Robolectric.buildActivity(ActivityMainEstaciones.class).setup().get();
        int n = 0;
        // The loop drains the queue of started services until none is left.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; n++) {
            assertEquals(ServicioControlEstaciones.class.getName(), i.getComponent().getClassName());
        }
        return n;
    }

    @Test
    public void mainScreenStartsItsServiceUnlessItRuns() throws Exception {
        // With only ServiceVCar reported running, the screen queues two starts of its service;
        // with its own service reported running, it queues none.
        assertEquals(2, arranques(ServiceVCar.class));
        assertEquals(0, arranques(ServicioControlEstaciones.class));
    }
}
