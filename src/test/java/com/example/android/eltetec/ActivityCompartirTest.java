/*
 * Exercises the screen that other apps share images to. Each test logs in, seeds the local
 * database as a download or catalog sync would, and opens the share screen with an intent built
 * like a system share. It walks the screen's pickers by feeding each picker's result back by hand,
 * then reads the rows queued in the imagenes table. Queuing finishes the screen.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TAsignacion;
import eltetec.tablas.TTipoNovedades_asignacion;
import harness.StandInCase;

public class ActivityCompartirTest extends StandInCase {

    /** A photo of the gallery, as another app shares it. */
    static Uri galeria(String nombre) throws Exception {
        // Writes a real 40 by 30 JPEG into the external cache, so the shared Uri points at a file
        // that exists.
        File jpeg = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), nombre);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // A file Uri, whose path the queued row must store in its imagen column.
        return Uri.fromFile(jpeg);
    }

    static Intent compartir(String accion) {
        // The explicit component sends the share straight to ActivityCompartir rather than
        // resolving it among apps.
        return new Intent(accion).setType("image/jpeg")
                .setClassName("com.eltetec.instalacion", ActivityCompartir.class.getName());
    }

    /** The row i of the picker the screen opened answers it, as the system delivers results. */
    static void escoger(Activity pantalla, int boton, int lista, int i) throws Exception {
        // The picker is opened by hand and its result is handed back with receiveResult, because
        // the test environment neither starts the requested activity nor delivers its result on
        // its own.
        pantalla.findViewById(boton).performClick();
        Intent pedido = shadowOf(pantalla).getNextStartedActivity();
        Activity picker = open(pedido);
        shadowOf((ListView) picker.findViewById(lista)).performItemClick(i);
        shadowOf(pantalla).receiveResult(pedido, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void compartirQueuesSharedImagesOnContainerTrip() throws Exception {
        login(R.id.linearLayoutAsignacion, "operador", "clave123");
        ConsultasAsignacion consultas = new ConsultasAsignacion(RuntimeEnvironment.getApplication());
        TAsignacion viaje = new TAsignacion();  // a container as the containers download stores it
        viaje.setContenedor("MSKU1234567");
        viaje.setIdviaje("4401");
        viaje.setEstado(0);
        // Stores the trip with state 0; it is the only container the search below can find.
        consultas.insertVerificando(viaje, 0);
        ArrayList<Uri> fotos = new ArrayList<Uri>();
        fotos.add(galeria("a.jpg"));
        fotos.add(galeria("b.jpg"));
        Activity pantalla = open(compartir(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, fotos));

        // Sending before a report type and container are chosen only shows a toast and queues
        // nothing, as the count of two rows below confirms.
        pantalla.findViewById(R.id.buttonEnviarImagenes).performClick();
        assertEquals("No se encontró el viaje", ShadowToast.getTextOfLatestToast());
        // Row 2 of the report types is the one the queued rows later show as CARGUE.
        escoger(pantalla, R.id.imageButtonTipoReporte, R.id.listViewOpciones, 2);
        pantalla.findViewById(R.id.buttonBuscar).performClick();
        Intent pedido = shadowOf(pantalla).getNextStartedActivity();
        Activity listado = open(pedido);
        ((EditText) listado.findViewById(R.id.editTextBuscar)).setText("MSKU");
        // Lets the search text filter the list before row 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) listado.findViewById(R.id.listView)).performItemClick(0);
        // The listing's result fills the container field of the share screen.
        shadowOf(pantalla).receiveResult(pedido, shadowOf(listado).getResultCode(), shadowOf(listado).getResultIntent());
        assertEquals("MSKU1234567", ((EditText) pantalla.findViewById(R.id.editTextContenedor)).getText().toString());
        pantalla.findViewById(R.id.buttonEnviarImagenes).performClick();

        List<ContentValues> cola = ActivityFormularioTest.filas(consultas, "SELECT * FROM imagenes ORDER BY _id");
        assertEquals(2, cola.size());
        // Rows come back in _id order, matching the order of the shared Uris, and each carries the
        // chosen trip and type with state 0.
        for (int i = 0; i < 2; i++) {
            assertEquals(fotos.get(i).getPath(), cola.get(i).getAsString("imagen"));
            assertEquals("MSKU1234567", cola.get(i).getAsString("contenedor"));
            assertEquals("4401", cola.get(i).getAsString("idviaje"));
            assertEquals("CARGUE", cola.get(i).getAsString("tipo"));
            assertEquals("0", cola.get(i).getAsString("estado"));
        }
        assertTrue(pantalla.isFinishing());

        // a text share brings no image: sending to a known container queues nothing
        Activity texto = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hola")
                .setClassName("com.eltetec.instalacion", ActivityCompartir.class.getName()));
        ((EditText) texto.findViewById(R.id.editTextContenedor)).setText("MSKU1234567");
        // A text share carries no stream, so sending to a known container leaves the queue at the
        // two earlier rows.
        texto.findViewById(R.id.buttonEnviarImagenes).performClick();
        assertEquals(2, ActivityFormularioTest.filas(consultas, "SELECT * FROM imagenes").size());
    }

    @Test
    public void seguimientoAlPasoQueuesNovedadOnRadarVehicle() throws Exception {
        login(R.id.linearLayoutAsignacion, "operador", "clave123");
        ConsultasAsignacion consultas = new ConsultasAsignacion(RuntimeEnvironment.getApplication());
        TTipoNovedades_asignacion novedad = new TTipoNovedades_asignacion();  // as the catalog sync stores it
        // Id 31 is the one the queued novedad detail must reference.
        novedad.setIdnovedad(31);
        novedad.setNovedad("SEGUIMIENTO AL PASO");
        novedad.setSubtipo(0);
        consultas.insertNovedadAsignacion(novedad);
        Uri foto = galeria("c.jpg");
        Activity pantalla = open(compartir(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, foto));

        // Syncs the radar data from the server; the trip 5502 and container MSCU1112223 asserted
        // below come from that sync, not from the test.
        pantalla.findViewById(R.id.imageButtonSincroSeg).performClick();
        idleUntil(() -> "Sincronizacion Radar 2".equals(ShadowToast.getTextOfLatestToast()));
        pantalla.findViewById(R.id.buttonSeguimientoAlPaso).performClick();
        // Picks entry 1 through the helper the form tests use.
        ActivityFormularioTest.elegir(1);

        // The novedad detail is queued unsent, with state 0 and a fixed observation.
        ContentValues seguimiento = ActivityFormularioTest.filas(consultas, "SELECT * FROM detnovedadasignacion").get(0);
        assertEquals("5502", seguimiento.getAsString("idviaje"));
        assertEquals("31", seguimiento.getAsString("idnovedad"));
        assertEquals("0", seguimiento.getAsString("estado"));
        assertEquals("Seguimiento al paso", seguimiento.getAsString("observacion"));
        List<ContentValues> cola = ActivityFormularioTest.filas(consultas, "SELECT * FROM imagenes");
        assertEquals(1, cola.size());
        assertEquals(foto.getPath(), cola.get(0).getAsString("imagen"));
        assertEquals("MSCU1112223", cola.get(0).getAsString("contenedor"));
        assertEquals("5502", cola.get(0).getAsString("idviaje"));
        assertEquals("Seguimiento al paso", cola.get(0).getAsString("tipo"));
        // The image row points back to the detail it belongs to through idsincro.
        assertEquals(seguimiento.getAsString("iddetnovedadasignacion"), cola.get(0).getAsString("idsincro"));
        assertTrue(pantalla.isFinishing());
    }
}
