/*
 * Exercises the vehicle-tracking module from its main screen. One test runs a full trip: sync, an
 * accepted offer, plate and trip choice, start, a state change and the end of the trip. The others
 * cover the vehicle list with add and edit, and the driver profile with load and save. Each step
 * acts on the UI and then polls local tables through ConsultasVcar and ConsultasAsignacion, or the
 * server's JSON tables, because replies and timer ticks arrive on other threads. Activities a
 * screen starts are opened by hand, and their results are passed back with receiveResult.
 */
package rastreo.servicio_rastreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import eltetec.pushnot.ActivityNotificaciones;
import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TNotificaciones;

public class ActivityMainVCarTest extends VCarCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Scans the local notifications for that id. It returns -1 when the id is absent, a value no
     * assertion expects.
     */
    private static int estado(Activity activity, int idnotificacion) {
        for (TNotificaciones n : new ConsultasAsignacion(activity).getListaNotificaciones()) {
            if (n.getId() == idnotificacion) {
                return n.getEstado();
            }
        }
        return -1;
    }

    /**
     * Linear scan of a server table that returns the first row whose column equals the value, or
     * null when none matches.
     */
    private JSONObject enServidor(String table, String column, String value) throws Exception {
        JSONArray rows = server.table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(column).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void tripRunsFromSyncToEnd() throws Exception {
        final ActivityMainVCar main = mainVCar();
        create(ServiceVCar.class);
        shadowOf(main).clickMenuItem(R.id.action_sincronizar_vcar);
        final ConsultasVcar vcar = new ConsultasVcar(main);
        // After sync the local tables hold 2 vehicles and 3 vehicle states.
        idleUntil(() -> vcar.getCantidadVCar() == 2 && vcar.getCantidadTiposEstadosVcar() == 3);

        // the offer 9001 arrives (notif_ant) and is accepted
        idleUntil(20, () -> new ConsultasAsignacion(main).getListaNotificaciones().size() == 2);
        shadowOf(main).clickMenuItem(R.id.action_notificaciones);
        ActivityNotificaciones notificaciones = next(main);
        ListView list = notificaciones.findViewById(R.id.listViewNotificaciones);
        // Row 1 is the second notification, the offer 9001.
        list.performItemClick(null, 1, 1);
        pick("Aceptar");
        // Accepting sets the offer's state to 3; starting the trip moves it to 4, and ending it
        // moves it to 5.
        idleUntil(5, () -> estado(main, 9001) == 3);

        // the plate picker cancelled and the trip list left with back leave both fields usable
        touch(main.findViewById(R.id.editTextPlaca));
        // The plate picker's negative button closes it; idling lets the dismissal run before the
        // next touch.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(main.findViewById(R.id.editTextViajeSeleccionado));
        // The trip list is answered with a cancelled result and no data, the same as leaving it
        // with back.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        touch(main.findViewById(R.id.editTextPlaca));
        pick("TKR512");
        // Once a plate is chosen, the label shows that vehicle's state.
        assertEquals("Disponible", text(main, R.id.textViewEstadoVCar));

        touch(main.findViewById(R.id.editTextViajeSeleccionado));
        Intent pedido = shadowOf(main).getNextStartedActivity();
        ActivityNotificaciones aceptados = open(pedido);
        ListView viajes = aceptados.findViewById(R.id.listViewNotificaciones);
        // Only the accepted offer is listed as a trip to choose.
        assertEquals(1, viajes.getCount());
        viajes.performItemClick(null, 0, 0);
        // The result of the choice is handed back by hand, and trip 701 fills the field.
        shadowOf(main).receiveResult(pedido, shadowOf(aceptados).getResultCode(), shadowOf(aceptados).getResultIntent());
        assertEquals("701", text(main, R.id.editTextViajeSeleccionado));

        main.findViewById(R.id.buttonnInicioViaje).performClick();
        // Starting waits for the server. Afterwards the end button is visible, the offer is in
        // state 4, the server trip is EN CURSO and IDVIAJE holds 701.
        idleUntil(() -> "701".equals(text(main, R.id.textViewnIdViaje)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonnFinViaje).getVisibility());
        assertEquals(4, estado(main, 9001));
        assertEquals("EN CURSO", enServidor("vcar_viajes", "idviaje", "701").getString("estado"));
        assertEquals("701", main.getSharedPreferences("PrefEltetec", 0).getString("IDVIAJE", ""));

        main.findViewById(R.id.imageButtonCambiarEstado).performClick();
        pick("En ruta");
        assertEquals("En ruta", text(main, R.id.textViewEstadoVCar));
        final JSONObject vehiculo = enServidor("vcar_vehiculos", "placa", "TKR512");
        // Up to 45 s, because the state change reaches the server on the service timer, whose
        // ticks come 15 to 30 s apart. The poll reads the row object returned above.
        idleUntil(45, () -> vehiculo.getInt("idestado") == 2);

        main.findViewById(R.id.buttonnFinViaje).performClick();
        idleUntil(() -> estado(main, 9001) == 5);
        // Ending the trip clears the trip id label and marks the server trip FINALIZADO.
        assertEquals("", text(main, R.id.textViewnIdViaje));
        assertEquals("FINALIZADO", enServidor("vcar_viajes", "idviaje", "701").getString("estado"));

        // Keeps the current dialog so the wait can tell when refresh opens a new one. The new
        // dialog lists the plates in table order.
        final AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(main).clickMenuItem(R.id.action_refresh_vcar);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
        ListAdapter placas = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("TKR512", placas.getItem(0));
        assertEquals("SXT904", placas.getItem(1));

        // the screen left with back takes its GPS listener along
        ActivityController<ActivityMainVCar> otra = Robolectric.buildActivity(ActivityMainVCar.class, main.getIntent()).setup();
        ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // A second instance registers itself as a GPS listener while it runs; back followed by
        // destroy must remove it.
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(otra.get()));
        otra.get().onBackPressed();
        otra.pause().stop().destroy();
        assertFalse(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(otra.get()));
    }

    private static ActivityListadoVCar vehiculos(ActivityMainVCar main, final int placas) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_vehiculos);
        final ActivityListadoVCar listado = next(main);
        // Opens the vehicle list and waits until it shows the expected number of plates.
        idleUntil(() -> ((ListView) listado.findViewById(R.id.listViewVCar)).getCount() == placas);
        return listado;
    }

    private static ActivityDatosVehiculo abrir(ActivityListadoVCar listado, int posicion) throws Exception {
        ((ListView) listado.findViewById(R.id.listViewVCar)).performItemClick(null, posicion, posicion);
        final ActivityDatosVehiculo datos = next(listado);
        // Vehicle data loads asynchronously, so this waits until the plate field is filled.
        idleUntil(() -> text(datos, R.id.editTextvPlaca).length() > 0);
        return datos;
    }

    @Test
    public void vehiclesAreListedAddedAndEdited() throws Exception {
        ActivityMainVCar main = mainVCar();
        ActivityListadoVCar listado = vehiculos(main, 2);
        shadowOf(listado).clickMenuItem(R.id.action_agregar);
        // The add intent is kept so its result can be passed back to the list later.
        Intent agregar = shadowOf(listado).getNextStartedActivity();
        final ActivityDatosVehiculo nuevo = open(agregar);
        type(nuevo, R.id.editTextvIdPropietario, "80123456");
        type(nuevo, R.id.editTextvPlaca, "JKL345");
        type(nuevo, R.id.editTextvNoMotor, "M77001");
        type(nuevo, R.id.editTextvNoChasis, "CH55120");
        type(nuevo, R.id.editTextvSoat, "2027-08-01");
        type(nuevo, R.id.editTextvTecnomecanica, "2027-09-01");
        type(nuevo, R.id.editTextvCapacidad, "7000");
        // the type chooser left with back opens again
        touch(nuevo.findViewById(R.id.editTextvTipo));
        // Cancelling the type chooser and touching the field again must reopen it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        touch(nuevo.findViewById(R.id.editTextvTipo));
        pick("Furgon");
        nuevo.findViewById(R.id.button_vAgregar).performClick();
        // Saving finishes the screen; the toast names the new plate.
        idleUntil(nuevo::isFinishing);
        assertEquals("Vehiculo JKL345 agregado", ShadowToast.getTextOfLatestToast());

        // back on the list, which shows the new plate
        shadowOf(listado).receiveResult(agregar, shadowOf(nuevo).getResultCode(), shadowOf(nuevo).getResultIntent());
        // After the result is handed back, the list reloads with the new vehicle as its third row,
        // position 2.
        idleUntil(() -> ((ListView) listado.findViewById(R.id.listViewVCar)).getCount() == 3);
        ActivityDatosVehiculo editar = abrir(listado, 2);
        assertEquals("JKL345", text(editar, R.id.editTextvPlaca));
        assertEquals("Furgon", text(editar, R.id.editTextvTipo));
        // In edit mode the update button is visible.
        assertEquals(View.VISIBLE, editar.findViewById(R.id.button_vActualizar).getVisibility());
        type(editar, R.id.editTextvCapacidad, "9000");
        editar.findViewById(R.id.button_vActualizar).performClick();
        final ActivityDatosVehiculo editado = editar;
        idleUntil(editado::isFinishing);
        // Reopening row 2 shows the saved capacity, so the update reached the stored data.
        assertEquals("9000", text(abrir(listado, 2), R.id.editTextvCapacidad));
    }

    private static ActivityInfoAdicional perfil(ActivityMainVCar main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_conductor);
        final ActivityInfoAdicional perfil = next(main);
        // The profile loads asynchronously; a non-empty first-name field marks the end of the
        // load.
        idleUntil(() -> text(perfil, R.id.editText_iNombres).length() > 0);
        return perfil;
    }

    @Test
    public void profileLoadsAndSaves() throws Exception {
        ActivityMainVCar main = mainVCar();
        final ActivityInfoAdicional perfil = perfil(main);
        // The driver section is visible for this user.
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.idframe_conductor).getVisibility());
        assertEquals("Camilo", text(perfil, R.id.editText_iNombres));
        assertEquals("2028/06/30", text(perfil, R.id.editTextiVencimientoLicencia));
        type(perfil, R.id.editTextiTelefono, "3201112233");
        perfil.findViewById(R.id.buttoniFecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 is written as 01 in the yyyy/MM/dd
        // field.
        fecha.updateDate(2029, 0, 5);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2029/01/05", text(perfil, R.id.editTextiVencimientoLicencia));
        perfil.findViewById(R.id.button_iActualizar).performClick();
        idleUntil(perfil::isFinishing);
        // A successful save finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(perfil).getResultCode());

        ActivityInfoAdicional otraVez = perfil(main);
        // A fresh profile screen reloads the saved phone and licence date.
        assertEquals("3201112233", text(otraVez, R.id.editTextiTelefono));
        assertEquals("2029/01/05", text(otraVez, R.id.editTextiVencimientoLicencia));
    }
}
