/*
 * Exercises EltetecService against rows written straight into the local database through
 * `ConsultasAsignacion`, with no screen flow involved. The first test queues an assignment, an
 * inspection, a recovered plate and photos, some of them aged two months with SQLite's `datetime`
 * modifiers. It starts the service, waits for the server tables to fill, and then checks the
 * payloads, the local status changes and the cleanup of old rows. The second test runs a service
 * that has no device id and no reachable server, so the signature stays queued. It then restores
 * the URL and checks that a fresh service sends the signature. `db`, `main` and `server` come from
 * the base classes.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.eltetec.instalacion.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import eltetec.tablas.TAsignacion;
import eltetec.tablas.TFirmas;
import eltetec.tablas.TImagenes;
import eltetec.tablas.TInspecciones;

public class EltetecServiceTest extends AsignacionCase {

    @After
    public void detener() {
        detenerServicio();
    }

    /**
     * Inserts one assignment with fixed driver, plate and cab color, so the server-side check can
     * compare a single joined string; only the container, trip and estado vary.
     */
    private void contenedor(String contenedor, String idviaje, int estado) {
        TAsignacion asignacion = new TAsignacion();
        asignacion.setContenedor(contenedor);
        asignacion.setIdviaje(idviaje);
        asignacion.setConductor("Rosa Vélez");
        asignacion.setPlaca("SXT123");
        asignacion.setColor_cabina("Azul");
        asignacion.setEstado(estado);
        db.insertVerificando(asignacion, 0);
    }

    @Test
    public void serviceSendsEachQueuedKindOnceAndSyncsTheContainers() throws Exception {
        // Although the inspecciones tile is used, `modulo` still builds a `ConsultasAsignacion`
        // over the app's database, which the rows below go into.
        modulo(R.id.linearLayoutInspecciones);
        // what the module's screens queue, and rows stored earlier: a container whose trip ended,
        // a container and a sent photo from two months ago
        contenedor("MSKU1234565", "7001", 1);
        // Two more containers, both at estado 0, on trips 6990 and 5000; the final list check
        // shows which of them survive the download pass.
        contenedor("CMAU5550001", "6990", 0);
        contenedor("OLDU0000001", "5000", 0);
        // Backdates this container by two months so that it falls on the side of the cleanup that
        // removes old rows.
        db.getWritableDatabase().execSQL("UPDATE asignacion SET fecha = datetime('now', '-2 months') WHERE contenedor = 'OLDU0000001'");
        TInspecciones inspeccion = new TInspecciones();
        inspeccion.setContenedor("MSKU1234565");
        inspeccion.setEstado(1);
        inspeccion.setTipoinspeccion("ENTREGA");
        inspeccion.setJson("{\"PUERTAS\":\"puertas.jpg\"}");
        db.insertInspeccionVerificando(inspeccion, 0);
        db.insertRecuperados("U-201");
        String foto = main.getExternalFilesDir(null) + "/MSKU1234565_1.jpg";
        // A 16×16 JPEG is written first because the upload reads the real file.
        jpeg(foto);
        TImagenes imagen = new TImagenes();
        imagen.setContenedor("MSKU1234565");
        imagen.setIdviaje("7001");
        imagen.setTipo("CONTENEDOR");
        imagen.setImagen(foto);
        // The fresh photo goes in with flag 0; the second row reuses the same object with another
        // path and flag 1, and is then aged, so only the fresh row should remain at the end.
        db.insertImagen(imagen, 0);
        imagen.setImagen("/sdcard/vieja.jpg");
        db.insertImagen(imagen, 1);
        db.getWritableDatabase().execSQL("UPDATE imagenes SET fecha = datetime('now', '-2 months') WHERE imagen = '/sdcard/vieja.jpg'");

        Thread.sleep(1500);
        iniciarServicio();
        // A one-element array is used because a lambda can only capture effectively final locals;
        // `|=` latches that the status text was seen once, since later ticks may overwrite it.
        final boolean[] mostrada = {false};
        idleUntil(120, () -> {
            mostrada[0] |= estado().equals("Inspecciones\nInspección enviada: 5001");
            // Waits for three rows in total across the three server tables and for the recovered
            // plate to be marked 1 locally.
            return mostrada[0] && filas("asignaciones") + filas("inspecciones") + filas("recuperados") == 3
                    && columna("SELECT estado FROM recuperados").equals(Arrays.asList("1"));
        });

        JSONObject asignacion = server.table("asignaciones").getJSONObject(0);
        assertEquals("MSKU1234565 7001 Rosa Vélez SXT123 Azul", asignacion.getString("contenedor") + " " + asignacion.getString("idviaje")
                + " " + asignacion.getString("conductor") + " " + asignacion.getString("placa") + " " + asignacion.getString("colorcabina"));
        // The sent assignment no longer counts as pending.
        assertEquals(0, db.getCantidadAsignacionSinSincronizacion());
        JSONObject enviada = server.table("inspecciones").getJSONObject(0);
        assertEquals("MSKU1234565 ENTREGA {\"PUERTAS\":\"puertas.jpg\"}", enviada.getString("contenedor") + " "
                + enviada.getString("tipoinspeccion") + " " + enviada.getString("json"));
        // The inspection takes the id the server gave it, 5001 (the same number the status text
        // showed), and moves to estado 2.
        assertEquals(Arrays.asList("5001 2"), columna("SELECT idinspeccion || ' ' || estado FROM inspecciones"));
        assertEquals("U-201", server.table("recuperados").getJSONObject(0).getString("placa"));
        assertEquals(1, filas("sinrecuperar"));
        assertEquals(1, filas("imagenesrecibidas"));
        // The upload name is again trip id plus file name: "7001" + "MSKU1234565_1.jpg".
        assertTrue(new File("target/standin-uploads/7001MSKU1234565_1.jpg").length() > 0);
        // The sent photo is now at estado 1, and the aged row with the other path has been
        // removed.
        assertEquals(Arrays.asList(foto + " 1"), columna("SELECT imagen || ' ' || estado FROM imagenes"));
        // the download pass: containers in process added, the ended one and the old one removed
        assertEquals(Arrays.asList("MSKU1234565", "TGHU7654321"), db.getListaContenedores());
    }

    /**
     * A signature whose send failed must stay pending and go out on a later run.
     */
    @Test
    public void serviceWithoutDeviceIdKeepsASignatureItCouldNotSendUntilItGoesUp() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        String png = main.getExternalFilesDir(null) + "/firma_8.png";
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(png));
        TFirmas firma = new TFirmas();
        firma.setPath_firma(png);
        firma.setIdsincro(8);
        db.insertFirmas(firma);
        // a device without an id, and no way to the server
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        SharedPreferences prefs = main.getSharedPreferences("PrefEltetec", Context.MODE_PRIVATE);
        // The real base URL is kept so it can be restored before the second service run.
        String urlBase = prefs.getString("URLBASE", "");
        // Points every request at a loopback port where the test expects no server, so each
        // request fails.
        prefs.edit().putString("URLBASE", "http://127.0.0.1:9/").commit();
        // Built separately from `iniciarServicio` so that this service is destroyed in the
        // `finally` block and not by the `@After` method.
        ServiceController<EltetecService> sinRed = Robolectric.buildService(EltetecService.class).create().startCommand(0, 1);
        try {
            long fin = System.currentTimeMillis() + 60000;
            // Polls wall-clock time for up to 60 s, because the service's timer fires on its own
            // thread; the flag rising to 1 shows an upload has begun.
            while (sinRed.get().continuarUploadImagen == 0 && System.currentTimeMillis() < fin) {
                Thread.sleep(50);  // the first tick starts the upload
            }
            assertEquals(1, sinRed.get().continuarUploadImagen);
            // The failed upload then has to bring the flag back to 0, which needs the main looper
            // idled.
            idleUntil(() -> sinRed.get().continuarUploadImagen == 0);  // and it ends
        } finally {
            sinRed.destroy();
        }
        // The signature is still counted as not synchronised.
        assertEquals(1, db.getCantidadFirmasSinSincronizacion());

        prefs.edit().putString("URLBASE", urlBase).commit();
        iniciarServicio();
        // With the real URL back, a new service must send the signature: one row on the server and
        // none pending locally.
        idleUntil(60, () -> filas("firmas") == 1 && db.getCantidadFirmasSinSincronizacion() == 0);
    }
}
