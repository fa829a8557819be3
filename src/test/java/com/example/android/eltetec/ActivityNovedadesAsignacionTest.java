/*
 * Drives the novedades screen of the asignación module end to end and then checks that the service
 * sends what it stored. The test logs in, syncs the catalog and picks a container through the base
 * class. It then opens the novedades screen from `main`, confirms the third option, takes a photo
 * and saves an observation. After checking the local rows, it starts the service through the base
 * class and waits until the server holds the novelty and its image. The `@After` method destroys
 * that service so it does not outlive the test.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

public class ActivityNovedadesAsignacionTest extends AsignacionCase {

    /**
     * Runs after every test; `detenerServicio` only destroys a service when `iniciarServicio` was
     * called, so a test that fails early still tears down cleanly.
     */
    @After
    public void detener() {
        detenerServicio();
    }

    @Test
    public void novedadWithPhotoIsSentThenClosed() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        sincronizar();
        elegirContenedor("MSKU1234565");
        main.findViewById(R.id.buttonNovedades).performClick();
        // The novedades screen is rebuilt from the intent that the button click queued on the main
        // screen.
        ActivityNovedadesAsignacion novedades = open(shadowOf(main).getNextStartedActivity());
        ListView lista = novedades.findViewById(R.id.listViewOpciones);
        // Three options are listed; position 2 is the third one, which is why the item click below
        // uses 2.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Sello roto", lista.getAdapter().getItem(2));
        lista.performItemClick(null, 2, 0);
        // Picking an option asks for confirmation first; the positive button accepts it.
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the screen's looper lets the work posted by the confirmation run before
        // `textViewNovedad` is read.
        shadowOf(novedades.getMainLooper()).idle();
        assertEquals("Sello roto", ((TextView) novedades.findViewById(R.id.textViewNovedad)).getText().toString());

        novedades.findViewById(R.id.buttonFoto).performClick();
        // Peeking leaves the camera intent queued, so `fotografiar` can still take the same intent
        // with `getNextStartedActivity`.
        Intent foto = shadowOf(novedades).peekNextStartedActivity();
        assertEquals("NOV_1", foto.getStringExtra("nombre_imagen"));
        String path = fotografiar(novedades);
        ((EditText) novedades.findViewById(R.id.editTextObservacion)).setText("Sello 88 partido");
        novedades.findViewById(R.id.buttonGuardarObservacion).performClick();
        // SQLite's `||` joins several columns into one string per row, so a single `columna` call
        // checks them together: novelty 1, trip 7001, estado 0 and the observation, all before any
        // sending.
        assertEquals(Arrays.asList("1 7001 0 Sello 88 partido"),
                columna("SELECT idnovedad || ' ' || idviaje || ' ' || estado || ' ' || observacion FROM detnovedadasignacion"));
        // The photo is queued in `imagenes` under the same idsincro 1, typed NOVEDAD with the
        // option text as its detail, still at estado 0.
        assertEquals(Arrays.asList("1 NOVEDAD Sello roto 0"), columna("SELECT idsincro || ' ' || tipo || ' ' || dettipo || ' ' || estado FROM imagenes"));

        Thread.sleep(1500);
        iniciarServicio();
        // Waits until the service has moved the local novelty row from estado 0 to 3.
        idleUntil(100, () -> columna("SELECT estado FROM detnovedadasignacion").equals(Arrays.asList("3")));
        JSONObject enviada = server.table("novedadesreportadas").getJSONObject(0);
        assertEquals(1, filas("novedadesreportadas"));
        // The server receives idsincro 1, trip 7001, novelty id 1, the observation and `fotos` set
        // to "completas".
        assertEquals("1 7001 1 Sello 88 partido completas", enviada.getString("idsincro") + " " + enviada.getString("idviaje") + " "
                + enviada.getString("idnovedad") + " " + enviada.getString("observacion") + " " + enviada.getString("fotos"));
        JSONObject imagen = server.table("imagenesrecibidas").getJSONObject(0);
        assertEquals("1 NOVEDAD MSKU1234565", imagen.getString("idsincro") + " " + imagen.getString("tipo") + " " + imagen.getString("contenedor"));
        // The uploaded file name is the trip id prefixed to the local file name, for example
        // "7001" followed by the name of `path`.
        assertEquals("7001" + new File(path).getName(), imagen.getString("ImageName"));
        // After the upload, the image row has moved from estado 0 to 1.
        assertEquals(Arrays.asList("1"), columna("SELECT estado FROM imagenes"));
    }
}
