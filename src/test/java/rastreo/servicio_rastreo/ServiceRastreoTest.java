package rastreo.servicio_rastreo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Timer;

import eltetec.tablas.ConsultasAsignacion;

public class ServiceRastreoTest extends VCarCase {
    private ServiceRastreo rastreo;

    @Test
    public void rastreoStoresAFixAndSendsItOverTcp() throws Exception {
        ActivityMainVCar main = mainVCar();
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        rastreo = create(ServiceRastreo.class);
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
        final int seeded = posiciones.length();
        gps.simulateLocation(fix);
        final ConsultasAsignacion consultas = new ConsultasAsignacion(main);
        idleUntil(() -> consultas.cantidadRegistrosRastreo() == 1);

        idleUntil(45, () -> posiciones.length() == seeded + 1 && consultas.cantidadRegistrosRastreoSinSubir() == 0);
        JSONObject posicion = posiciones.getJSONObject(seeded);
        assertEquals(IMEI, posicion.getString("imei"));
        assertEquals("4.6097", posicion.getString("latitud"));
        assertEquals("-74.0817", posicion.getString("longitud"));
        assertEquals("12.5", posicion.getString("velocidad"));
        assertEquals("90.0", posicion.getString("bateria"));
    }

    /** The service's onDestroy leaves its timers running: stop them so they do not outlive the test. */
    @After
    public void stopTimers() throws Exception {
        if (rastreo == null) {
            return;
        }
        for (String name : new String[] {"timerSync", "timerStartStop"}) {
            Field timer = ServiceRastreo.class.getDeclaredField(name);
            timer.setAccessible(true);
            ((Timer) timer.get(rastreo)).cancel();
        }
        Field client = ServiceRastreo.class.getDeclaredField("mTcpClient");
        client.setAccessible(true);
        if (client.get(rastreo) != null) {
            ((TCPClient) client.get(rastreo)).stopClient();
        }
    }
}
