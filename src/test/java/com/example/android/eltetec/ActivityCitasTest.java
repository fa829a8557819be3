/*
 * Follows one appointment from the list to the server: a state chosen in the item dialog is first
 * stored locally with send state 0, and only after the service starts does it reach the server,
 * flip to 2 and show in the refreshed list.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.eltetec.instalacion.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import eltetec.tablas.TCustomCitas;

public class ActivityCitasTest extends AsignacionCase {

    @After
    public void detener() {
        // Stops the service that the test starts, even when an assertion fails first.
        detenerServicio();
    }

    @Test
    public void citaStateChangeReachesTheServerAndTheListRefreshes() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        sincronizar();
        main.findViewById(R.id.buttonCitas).performClick();
        ActivityCitas citas = open(shadowOf(main).getNextStartedActivity());
        final ListView lista = citas.findViewById(R.id.listViewCitas);
        // The list fills asynchronously, so the test idles until it holds exactly the one synced
        // appointment.
        idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        String datos = ((TCustomCitas) lista.getAdapter().getItem(0)).getDatos();
        assertTrue(datos, datos.startsWith("IdCita301  IdViaje7001\r\n2024-05-06 07:30:00\r\nCARGUE\r\nMSKU1234565\r\nPROGRAMADA\r\n"));

        lista.performItemClick(null, 0, 0);
        AlertDialog estados = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(estados).getAdapter().getCount());
        assertEquals("ATENDIDA", shadowOf(estados).getAdapter().getItem(0));
        shadowOf(estados).clickOnItem(0);
        // Before the service runs, the change is only queued locally, with send state 0.
        assertEquals(Arrays.asList("301 ATENDIDA 0"), columna("SELECT idcita || ' ' || estadocita || ' ' || estadoenvio FROM citasup"));

        iniciarServicio();
        // The list shows the new state only after the service has sent it.
        idleUntil(40, () -> ((TCustomCitas) lista.getAdapter().getItem(0)).getDatos().contains("\r\nATENDIDA\r\n"));
        assertEquals("ATENDIDA", server.table("citas").getJSONObject(0).getString("estadocita"));
        assertEquals(Arrays.asList("2"), columna("SELECT estadoenvio FROM citasup"));
    }
}
