package rastreo.servicio_rastreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

import eltetec.tablas.ConsultasAsignacion;

public class ServiceRastreoTest extends VCarCase {

    @Test
    public void rastreoStoresAFixAndSendsItOverTcp() throws Exception {
        ActivityMainVCar main = mainVCar();
        // The battery level is sent as a sticky broadcast before the service is created, so a
        // receiver registered when the service starts still gets it; a level of 45 on a scale of
        // 50 is the 90.0 later asserted for bateria.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        final ServiceRastreo rastreo = create(ServiceRastreo.class);
        final ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // the service opens its GPS window 15 s after it starts
        idleUntil(25, () -> gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(rastreo.gpsLocationListener));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.6097);
        fix.setLongitude(-74.0817);
        fix.setSpeed(12.5f);
        fix.setBearing(90f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        final JSONArray posiciones = server.table("posiciones");
        // The server table can already hold rows, so the uploaded row is counted from this
        // starting size and read at index seeded rather than at 0.
        final int seeded = posiciones.length();
        gps.simulateLocation(fix);
        final ConsultasAsignacion consultas = new ConsultasAsignacion(main);
        idleUntil(() -> consultas.cantidadRegistrosRastreo() == 1);
        // the end of the window (30 s) finds the same fix as the last one and stores nothing more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Still one row after the window closes: a fix equal to the last stored one is not stored
        // a second time.
        assertEquals(1, consultas.cantidadRegistrosRastreo());

        // Waiting also for zero unsent rows checks that the local row was marked as uploaded, not
        // only that the server received it.
        idleUntil(45, () -> posiciones.length() == seeded + 1 && consultas.cantidadRegistrosRastreoSinSubir() == 0);
        JSONObject posicion = posiciones.getJSONObject(seeded);
        assertEquals(IMEI, posicion.getString("imei"));
        assertEquals("4.6097", posicion.getString("latitud"));
        assertEquals("-74.0817", posicion.getString("longitud"));
        assertEquals("12.5", posicion.getString("velocidad"));
        assertEquals("90.0", posicion.getString("bateria"));

        // the tracking server closes the connection: the service sees it is down
        Field client = ServiceRastreo.class.getDeclaredField("mTcpClient");
        client.setAccessible(true);
        final TCPClient tcp = (TCPClient) client.get(rastreo);
        server.closeTracking();
        idleUntil(5, () -> !tcp.isRun);
    }

    @Test
    public void rastreoRunsWithoutADeviceIdAndLetsTheGpsGoWhenStopped() throws Exception {
        ActivityMainVCar main = mainVCar();
        // a device that gives no id (Android 10+ to this app)
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        final ServiceRastreo rastreo = create(ServiceRastreo.class);
        final ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        idleUntil(25, () -> gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(rastreo.gpsLocationListener));
        // stopped while its GPS window is open
        stop(rastreo);
        // After stop the listener must no longer be registered with the GPS provider, so stopping
        // during the window releases location updates.
        assertFalse(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(rastreo.gpsLocationListener));
    }
}
