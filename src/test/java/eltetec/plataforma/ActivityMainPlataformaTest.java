/*
 * Drives the Plataforma module end to end under Robolectric. Each test logs in from the launcher
 * as the consulta user and waits until the three seeded trips and the summary have loaded. The
 * tests then cover search, the summary panel, refresh, logout, the per-trip action dialog and the
 * offline map download. Most steps change a view or a server table, trigger a click or menu item,
 * and then poll with idleUntil, because replies arrive on background threads. The after-method
 * removes the map, its temporary file and the folders above them, so each test starts with no map
 * on disk.
 */
package eltetec.plataforma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.instalacion.R;
import com.example.android.eltetec.ActivityEltetec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import harness.StandInCase;

public class ActivityMainPlataformaTest extends StandInCase {
    /** Where the app saves the offline map (a plain path of the host under Robolectric). */
    private static final File MAPA = new File("/sdcard/mapsforge/colombia.map");

    /**
     * Runs after every test. Files go first and then folders, child before parent, because
     * File.delete removes a directory only when it is empty; failed deletes just return false, so
     * this also works when nothing was downloaded.
     */
    @After
    public void borrarMapa() {
        MAPA.delete();
        new File(MAPA.getParentFile(), "tmp.dw").delete();
        MAPA.getParentFile().delete();
        MAPA.getParentFile().getParentFile().delete();
    }

    /** From the launcher to Plataforma, until its trips and summary are shown. */
    private static Activity plataforma() throws Exception {
        // login polls until the login screen has started its next activity, then builds that
        // activity.
        final Activity plataforma = login(R.id.linearLayoutPlataforma, "consulta", "clave789");
        final ListView lista = plataforma.findViewById(R.id.listViewPlataforma);
        final TextView resumen = plataforma.findViewById(R.id.editTextResumen);
        // Waiting for both the row count and the summary text means the first load has finished
        // before any test reads rows.
        idleUntil(() -> lista.getCount() == 3 && resumen.length() > 0);
        return plataforma;
    }

    private static String campo(ListView lista, int fila, int id) {
        // Asks the adapter for a fresh row view at that position, so the value can be read whether
        // or not the row is on screen.
        return ((TextView) lista.getAdapter().getView(fila, null, lista).findViewById(id)).getText().toString();
    }

    private static int buscar(Activity plataforma, String texto) {
        ((EditText) plataforma.findViewById(R.id.editTextBuscar)).setText(texto);
        // The count is read right after the click with no idling, so this relies on the filter
        // updating the list inside performClick.
        plataforma.findViewById(R.id.imageButtonBuscar).performClick();
        return ((ListView) plataforma.findViewById(R.id.listViewPlataforma)).getCount();
    }

    /** A tap on the trip row, then on the dialog's action; returns what the app started. */
    private static Intent elegir(Activity plataforma, int fila, int accion) {
        // The row click opens an AlertDialog of actions, and accion is the item index in it. In
        // these tests 0 is the in-app map, 1 the geo intent, 2 the waze intent, 3 the history and
        // 4 the reports. getNextStartedActivity also removes the intent from the queue.
        shadowOf((ListView) plataforma.findViewById(R.id.listViewPlataforma)).performItemClick(fila);
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialogo).clickOnItem(accion);
        return shadowOf(plataforma).getNextStartedActivity();
    }

    /** A finger dragging the list down (as at its top). */
    private static void arrastrar(View view) {
        // All events share down time t. The finger moves from y 50 to y 250 in ten 20-pixel steps,
        // 50 ms apart, and lifts at 600 ms: a downward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, 50 + 20 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 250, 0));
    }

    private static String texto(Activity activity) {
        // The map screen shows its data as a TextView, the first child of the content frame.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString();
    }

    @Test
    public void plataformaListsTripsInProcessSearchesAndSummarizes() throws Exception {
        Activity plataforma = plataforma();
        ListView lista = plataforma.findViewById(R.id.listViewPlataforma);
        assertEquals("MSKU1234565", campo(lista, 0, R.id.textViewContenedor));
        assertEquals("2024-03-04 13:20:00", campo(lista, 0, R.id.textViewFecha));
        assertEquals("Via Bogota - Honda km 137", campo(lista, 0, R.id.textViewLocalizacion));
        assertEquals("56 Km/h", campo(lista, 0, R.id.textViewVelocidad));
        assertEquals("PBateria: 56%", campo(lista, 0, R.id.textViewBateria));
        assertEquals("TGHU8852140", campo(lista, 2, R.id.textViewContenedor));
        // Matches on a fragment of one container code; the next search matches on a different
        // field.
        assertEquals(1, buscar(plataforma, "hlxu"));
        assertEquals(1, buscar(plataforma, "WMN307"));
        assertEquals(2, buscar(plataforma, "Alpina"));
        // An empty search brings back all three trips.
        assertEquals(3, buscar(plataforma, ""));

        TextView resumen = plataforma.findViewById(R.id.editTextResumen);
        // The summary stays hidden until the menu item shows it.
        assertEquals(View.GONE, resumen.getVisibility());
        shadowOf(plataforma).clickMenuItem(R.id.action_resumen);
        assertEquals(View.VISIBLE, resumen.getVisibility());
        // Each line is status, a tab, the count and CRLF; the counts 2 + 1 add up to the three
        // trips.
        assertEquals("EN TRANSITO\t2\r\nEN CARGUE\t1\r\n", resumen.getText().toString());
    }

    @Test
    public void refrescarReloadsAndSalirClearsTheSession() throws Exception {
        Activity plataforma = plataforma();
        final ListView lista = plataforma.findViewById(R.id.listViewPlataforma);
        // Adds a position for trip 102, which only a real re-fetch can pick up. The row count
        // stays at 3 while the second row takes the new location.
        server.table("posiciones").put(new JSONObject().put("idviaje", "102").put("fecha", "2024-03-04 10:00:00")
                .put("localizacion", "La Pintada, puente").put("eventof", "Posicion").put("velocidad", "40")
                .put("rumbo", "190").put("bateria", "86").put("latitud", "5.74300").put("longitud", "-75.60500"));
        shadowOf(plataforma).clickMenuItem(R.id.action_refresh);
        idleUntil(() -> campo(lista, 1, R.id.textViewLocalizacion).equals("La Pintada, puente"));
        assertEquals(3, lista.getCount());
        // a reply without the trip array: no trips shown, and the toast says so
        JSONArray viajes = server.table("viajesplataforma");
        for (int i = 0; i < viajes.length(); i++) {
            // With ruta removed from every seeded trip, the refresh reply lists no trips, and the
            // old rows must not stay.
            viajes.getJSONObject(i).remove("ruta");
        }
        shadowOf(plataforma).clickMenuItem(R.id.action_refresh);
        idleUntil(() -> "No hay viajes en proceso".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(0, lista.getCount());

        shadowOf(plataforma).clickMenuItem(R.id.action_salir);
        // Logout sets SESSION and USUARIO to empty strings; if the keys were removed, the null
        // default would come back instead.
        assertEquals("", plataforma.getSharedPreferences("PrefEltetec", 0).getString("SESSION", null));
        assertEquals("", plataforma.getSharedPreferences("PrefEltetec", 0).getString("USUARIO", null));
        assertEquals(ActivityEltetec.class.getName(),
                shadowOf(plataforma).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tripOpensMapNavigatorsHistoryAndReports() throws Exception {
        Activity plataforma = plataforma();
        // The lowercase query finds the same 2 rows as the capitalised one, so search ignores
        // case. Row positions passed to elegir are positions in this filtered list.
        assertEquals(2, buscar(plataforma, "alpina"));
        // the second found row is trip 103
        Activity mapa = open(elegir(plataforma, 1, 0));
        String datos = texto(mapa);
        assertTrue(datos, datos.contains("latitud: 3.42160\nlongitud: -76.52250\ncontenedor: TGHU8852140"
                + "\nlocalizacion: Cali, Zona Industrial Acopi\nvelocidad: 0 Km/h"));
        Intent google = elegir(plataforma, 1, 1);
        // The geo URI repeats the coordinates in q and adds the container as a label. setPackage
        // limits the intent to that maps app.
        assertEquals("geo:3.42160,-76.52250?q=3.42160,-76.52250(TGHU8852140)", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());
        // The waze action uses the same coordinates at zoom 10.
        assertEquals("waze://?ll=3.42160,-76.52250&z=10", elegir(plataforma, 1, 2).getDataString());

        // The filter is still active, so row 0 is the other match; action 3 opens its position
        // history.
        final Activity historico = open(elegir(plataforma, 0, 3));
        final ListView posiciones = historico.findViewById(R.id.listViewOpciones);
        // The first page holds 40 positions, newest first.
        idleUntil(() -> posiciones.getCount() == 40);
        assertEquals("2024-03-04 13:20:00\r\nVia Bogota - Honda km 137\r\nPosicion\r\nVel:56 Rum: 312Bat :56",
                posiciones.getItemAtPosition(0));
        // Selecting the last row loads the next page. It has 5 rows, so this trip has 45
        // positions, and its last item is the earliest, the ignition event.
        posiciones.setSelection(39);
        idleUntil(() -> posiciones.getCount() == 5);
        assertEquals("2024-03-04 06:00:00\r\nVia Bogota - Honda km 5\r\nEncendido\r\nVel:48 Rum: 300Bat :100",
                posiciones.getItemAtPosition(4));
        // back a page: a drag at the top, once the page has shown for 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        arrastrar(posiciones);
        // The drag at the top goes back to the previous 40-row page.
        idleUntil(() -> posiciones.getCount() == 40);

        final Activity reportes = open(elegir(plataforma, 0, 4));
        final ListView seguimientos = reportes.findViewById(R.id.listViewOpciones);
        // The reports list has 2 follow-ups, each shown as time, text and type joined by CRLF.
        idleUntil(() -> seguimientos.getCount() == 2);
        assertEquals("2024-03-04 09:20:00\r\nParada en Guaduas por control de policia\r\nNOVEDAD",
                seguimientos.getItemAtPosition(0));
    }

    @Test
    public void descargarMapaSavesColombiaMapOnce() throws Exception {
        Activity plataforma = plataforma();
        // a download cut short earlier left its temporary file; now the server fails: still no map
        File tmp = new File(MAPA.getParentFile(), "tmp.dw");
        tmp.getParentFile().mkdirs();
        // A two-byte leftover temporary file, combined with a failing download, must not turn into
        // a map.
        Files.write(tmp.toPath(), new byte[] {'m', 'a'});
        // Points the mapas route at a folder with no map, so the download fails. The finally block
        // restores the route even if the wait times out.
        server.serveFiles("mapas", "target/sin-mapas");
        try {
            shadowOf(plataforma).clickMenuItem(R.id.action_descargar_mapa);
            // The latest dialog is the one the download shows; the wait ends once it has closed.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.serveFiles("mapas", "stubs/mapas");
        }
        assertFalse(MAPA.exists());

        shadowOf(plataforma).clickMenuItem(R.id.action_descargar_mapa);
        // The toast appears on the click itself, before any bytes arrive.
        assertEquals("Inicio Descarga Mapa", ShadowToast.getTextOfLatestToast());
        idleUntil(MAPA::exists);
        // The byte-for-byte match with the served file shows that the leftover two bytes did not
        // remain in the saved map.
        assertArrayEquals(Files.readAllBytes(new File("stubs/mapas/colombia.map").toPath()), Files.readAllBytes(MAPA.toPath()));
        shadowOf(plataforma).clickMenuItem(R.id.action_descargar_mapa);
        // A third request finds the file and does not download again.
        assertEquals("El mapa ya fue descargado", ShadowToast.getTextOfLatestToast());
    }
}
