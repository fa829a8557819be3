/*
 * Tests the login screen that leads into the Asignacion module. A wrong password clears both
 * fields and starts nothing. The right one opens the module titled Asignación, starts
 * EltetecService and stores the server's base URL in PrefEltetec. A second login screen, on a
 * device that reports no id, goes straight to the main module during setup because the user is
 * already stored.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import harness.StandInCase;

public class ActivityLoginAsignacionTest extends StandInCase {

    @Test
    public void olderLoginRefusesAWrongPasswordAndOpensAsignacion() throws Exception {
        final Activity login = Robolectric.buildActivity(ActivityLoginAsignacion.class).setup().get();
        EditText usuario = login.findViewById(R.id.editTextUsuario);
        usuario.setText("operador");
        ((EditText) login.findViewById(R.id.editTextClave)).setText("otra");
        login.findViewById(R.id.buttonIngreso).performClick();
        // Waiting for the user field to empty shows that the refused check has finished.
        idleUntil(() -> usuario.getText().length() == 0);
        assertEquals("", ((EditText) login.findViewById(R.id.editTextClave)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.editTextUsuario)).setText("operador");
        ((EditText) login.findViewById(R.id.editTextClave)).setText("clave123");
        login.findViewById(R.id.buttonIngreso).performClick();
        // The accepted login starts its activity asynchronously, so the test waits for the intent
        // before opening it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Asignación", open(shadowOf(login).getNextStartedActivity()).getTitle());
        assertEquals(EltetecService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        assertEquals("http://www.trackservice.example/smart/",
                login.getSharedPreferences("PrefEltetec", 0).getString("URLBASE", ""));

        // a device without an id: the stored user goes straight to the module
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        // No click happens here: with a stored user and a null device id, setup alone starts
        // ActivityMainAsignacion.
        Activity otra = Robolectric.buildActivity(ActivityLoginAsignacion.class).setup().get();
        assertEquals(ActivityMainAsignacion.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
    }
}
