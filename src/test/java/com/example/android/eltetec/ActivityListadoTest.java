/*
 * Exercises the container list screen opened from the Asignacion module. Containers are downloaded
 * from the menu and then synced with nothing new. Verificar and Limpiar are checked next. A
 * container is reloaded by a search prefix, then filtered and refreshed from its own row,
 * including once after the server stops listing it. Picking a row closes the list and returns the
 * container number as the result's data.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ActivityListadoTest extends AsignacionCase {

    @Test
    public void listadoDownloadsSearchesRefreshesAndPicks() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        main.findViewById(R.id.buttonContenedor).performClick();
        final ActivityListado listado = open(shadowOf(main).getNextStartedActivity());
        final EditText error = listado.findViewById(R.id.editTextError2);
        ListView lista = listado.findViewById(R.id.listView);
        EditText buscar = listado.findViewById(R.id.editTextBuscar);

        // menu: op 2 by fecha, the containers in process
        shadowOf(listado).clickMenuItem(R.id.action_settings);
        // The menu download is asynchronous, so the test waits until two local rows exist before
        // reading the list.
        idleUntil(() -> db.cantidadRegistrosAsignacion() == 2);
        assertEquals("MSKU1234565 7001", lista.getAdapter().getItem(0));
        // Sincronizar: op 3 since that download, nothing new
        listado.findViewById(R.id.buttonSincronizar).performClick();
        // Sincronizar is done once the error field reads PASO 3; the row count stays 2 because
        // nothing new came.
        idleUntil(() -> error.getText().toString().equals("PASO 3"));
        assertEquals(2, db.cantidadRegistrosAsignacion());

        listado.findViewById(R.id.buttonVerificar).performClick();
        assertEquals("0", error.getText().toString());
        shadowOf(listado).clickMenuItem(R.id.action_limpiar);
        assertEquals(0, db.cantidadRegistrosAsignacion());

        // Recargar: op 2 by contenedor, also a container whose trip ended
        buscar.setText("CMAU");
        listado.findViewById(R.id.imageButtonRecargar).performClick();
        idleUntil(() -> db.verificarContenedor("CMAU5550001") == 1);
        assertEquals("Contenedor Actualizado", ShadowToast.getTextOfLatestToast());

        buscar.setText("5550");
        // The search box filters the list as the text changes; 5550 leaves only CMAU5550001.
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Placa: WPL789", ((TextView) fila.findViewById(R.id.textViewPlacaVehiculo)).getText().toString());
        ShadowToast.reset();
        fila.findViewById(R.id.imgeButtonRefrescar).performClick();
        idleUntil(() -> "Contenedor Actualizado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, db.verificarContenedor("CMAU5550001"));
        // the server no longer lists it (its trip ended): the refresh keeps the local row
        server.table("contenedores").remove(2);
        fila.findViewById(R.id.imgeButtonRefrescar).performClick();
        CountDownLatch respondido = new CountDownLatch(1);  // runs once the refresh's request is done
        // Queued on the serial executor behind the refresh, this countDown runs only after the
        // refresh's earlier background task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(respondido::countDown);
        respondido.await(15, TimeUnit.SECONDS);
        // Idling runs the refresh's main-thread step before the local row is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.verificarContenedor("CMAU5550001"));

        // Picking the row finishes the list, with the container number as the result intent's data
        // string.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        assertTrue(listado.isFinishing());
        assertEquals("CMAU5550001", shadowOf(listado).getResultIntent().getDataString());
    }
}
