/*
 * Robolectric tests of ServiceVCar and the notifications list it feeds. After the conductor logs
 * in, the service is created by hand and pulls the offers held in the server's
 * vcar_notificaciones. It stores them locally, they turn entregada on the server, and it posts one
 * status-bar notification per row, whose id matches that row's idnotificacion. The last test
 * drives ActivityNotificaciones through accept, reject, delete and clear, using row and click to
 * reach list items and VCarCase's pick to answer each dialog.
 */
package rastreo.servicio_rastreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import eltetec.pushnot.ActivityNotificaciones;
import eltetec.tablas.ConsultasAsignacion;

public class ServiceVCarTest extends VCarCase {

    /** Main screen, its ServiceVCar created, and the two offers of the conductor received. */
    private ActivityMainVCar offersReceived() throws Exception {
        ActivityMainVCar main = mainVCar();
        // The main screen only records that it asked for ServiceVCar; Robolectric does not run it,
        // so create builds and starts it on the next line.
        assertEquals(ServiceVCar.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        create(ServiceVCar.class);
        ConsultasAsignacion consultas = new ConsultasAsignacion(main);
        // The helper returns only once both offers for the conductor are in the local table, so
        // every test that uses it starts from the same two rows.
        idleUntil(20, () -> consultas.getListaNotificaciones().size() == 2);
        return main;
    }

    @Test
    public void serviceStoresAcknowledgesAndShowsAPushedOffer() throws Exception {
        ActivityMainVCar main = offersReceived();
        JSONArray enServidor = server.table("vcar_notificaciones");
        // Both server rows turn entregada once the service acknowledges them.
        idleUntil(5, () -> enServidor.getJSONObject(0).getBoolean("entregada") && enServidor.getJSONObject(1).getBoolean("entregada"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 9001 is the offer's idnotificacion, as 9003 is for the alert in the next test;
        // tapping this notification opens ActivityNotificaciones.
        Notification barra = shadowOf(manager).getNotification(9001);
        assertEquals("TRACKAPP VCAR", barra.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Carga Bogota - Medellin, 20 t, sale hoy 14:00", barra.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ActivityNotificaciones.class.getName(),
                shadowOf(barra.contentIntent).getSavedIntent().getComponent().getClassName());
        // Index 1 of the local list is the Bogota offer with transaction 701; index 0 is the Cali
        // offer, 702, as the list test shows.
        assertEquals(Integer.valueOf(701), new ConsultasAsignacion(main).getListaNotificaciones().get(1).getIdtransaccion());
    }

    @Test
    public void eachNotificationOpensItsOwnIntent() throws Exception {
        // A third row, an ALERTA with idtransaccion 0, is put on the server before login so the
        // service fetches it along with the two offers.
        server.table("vcar_notificaciones").put(new JSONObject().put("idnotificacion", 9003).put("usuario", "conductor")
                .put("notificacion", "Via cerrada en La Linea").put("tipo_notif", "ALERTA").put("idtransaccion", 0)
                .put("voz", "").put("entregada", false));
        ActivityMainVCar main = mainVCar();
        // on a device that gives no id (Android 10+ to this app)
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        create(ServiceVCar.class);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(20, () -> shadowOf(manager).getNotification(9003) != null);
        // The alert's intent carries opcion 10 while the offer's gives 0, which is getIntExtra's
        // default, so the extra is absent there or 0; the two notifications therefore do not share
        // one intent.
        assertEquals(10, shadowOf(shadowOf(manager).getNotification(9003).contentIntent).getSavedIntent().getIntExtra("opcion", 0));
        assertEquals(0, shadowOf(shadowOf(manager).getNotification(9001).contentIntent).getSavedIntent().getIntExtra("opcion", 0));
    }

    private static String row(ListView list, int position) {
        // Builds the row view at that position from the adapter and reads its second text line,
        // which holds the details separated by \r\n.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The built view is passed along with the position, which is used as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void notificationsAcceptRejectDeleteAndClear() throws Exception {
        ActivityMainVCar main = offersReceived();
        shadowOf(main).clickMenuItem(R.id.action_notificaciones);
        final ActivityNotificaciones lista = next(main);
        final ListView list = lista.findViewById(R.id.listViewNotificaciones);
        assertEquals(2, list.getCount());
        // A row's lines are the offer text, its idtransaccion, a third field that starts at 0, and
        // the state.
        assertTrue(row(list, 0).startsWith("Carga Cali - Buenaventura, 8 t\r\n702\r\n0\r\nRecibido"));

        // Accepting the Cali offer gets the reply Viaje  NO Reservado, with two spaces, and the
        // row stays Recibido.
        click(list, 0);
        pick("Aceptar");
        idleUntil(5, () -> "Viaje  NO Reservado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row(list, 0).endsWith("Recibido"));

        // Rejecting only shows a toast with the choice; the same row can still be accepted right
        // after it.
        click(list, 1);
        pick("Rechazar");
        assertEquals("Rechazar", ShadowToast.getTextOfLatestToast());
        click(list, 1);
        pick("Aceptar");
        idleUntil(5, () -> "Viaje  Reservado".equals(ShadowToast.getTextOfLatestToast()));
        // The list is refreshed before the check so that it shows the stored state: the third
        // field is now 3 and the state Reservado, and the server's vcar_viajes holds a trip for
        // the conductor.
        shadowOf(lista).clickMenuItem(R.id.action_refrescar);
        assertTrue(row(list, 1).endsWith("3\r\nReservado"));
        assertEquals("conductor", server.table("vcar_viajes").getJSONObject(0).getString("usuario"));

        // Long click on row 0 with a null view; deleting it leaves one row, the Bogota offer, and
        // the clear menu item then empties the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        pick("Eliminar");
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).startsWith("Carga Bogota"));
        shadowOf(lista).clickMenuItem(R.id.action_limpiar);
        assertEquals(0, list.getCount());
    }
}
