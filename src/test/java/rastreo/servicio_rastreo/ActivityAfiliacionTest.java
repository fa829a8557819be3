/*
 * Tests sign-up from ActivityLogin for resource 1005. A complete form registers the user on the
 * server, after which the login screen reopens for the same resource and the new identification
 * and PIN lead into ActivityMainVCar. An empty or partial form, a malformed e-mail and a repeated
 * identification are each refused with a toast. The login is built straight from an intent that
 * carries idrecurso, and llenar fills every field the form checks, including the type chosen in
 * its dialog.
 */
package rastreo.servicio_rastreo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import belvilia.actividades.ActivityLogin;

public class ActivityAfiliacionTest extends VCarCase {

    private static Activity login1005() {
        // An explicit intent with the package and class name, plus the idrecurso extra, opens the
        // login directly rather than through the launcher tile.
        Intent intent = new Intent().setClassName("com.eltetec.instalacion", ActivityLogin.class.getName())
                .putExtra("idrecurso", "1005");
        return Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
    }

    /** ActivityLogin(1005) on a fresh install, then Afiliarse. */
    private static ActivityAfiliacion afiliacion() throws Exception {
        Activity login = login1005();
        View afiliarse = login.findViewById(R.id.buttonAfiliarse);
        // On a fresh install the Afiliarse button must be visible; the test stops here if it is
        // not.
        assertEquals(View.VISIBLE, afiliarse.getVisibility());
        afiliarse.performClick();
        return next(login);
    }

    private static void llenar(Activity a, String email) {
        touch(a.findViewById(R.id.editTextTipo));
        pick("Conductor");
        ((EditText) a.findViewById(R.id.editTextiRH)).setText("Luisa");
        ((EditText) a.findViewById(R.id.editTextApellidos)).setText("Mendoza");
        ((EditText) a.findViewById(R.id.editTextIdentificacion)).setText("1032456789");
        ((EditText) a.findViewById(R.id.editTextTelefono)).setText("3157778899");
        ((EditText) a.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) a.findViewById(R.id.editTextPin)).setText("4321");
    }

    @Test
    public void afiliacionRegistersAUserWhoThenLogsIn() throws Exception {
        final ActivityAfiliacion afiliacion = afiliacion();
        llenar(afiliacion, "luisa.mendoza@example.com");
        afiliacion.findViewById(R.id.buttonRegistrarse).performClick();
        // Registration waits for the server reply. peek leaves the started intent in the queue so
        // next() can open it below.
        idleUntil(() -> shadowOf(afiliacion).peekNextStartedActivity() != null);
        assertEquals("Afiliacion registrada, ingrese con su identificacion y pin", ShadowToast.getTextOfLatestToast());

        final Activity login = next(afiliacion);
        // The reopened login carries the same resource id.
        assertEquals("1005", login.getIntent().getStringExtra("idrecurso"));
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText("1032456789");
        ((EditText) login.findViewById(R.id.editTextClave)).setText("4321");
        login.findViewById(R.id.buttonIngreso).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityMainVCar.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afiliacionRefusesMissingDataBadEmailAndAKnownUser() throws Exception {
        final ActivityAfiliacion afiliacion = afiliacion();
        afiliacion.findViewById(R.id.buttonRegistrarse).performClick();
        // The refusal is read right after the click with no idling, so an empty form is turned
        // away before any server call.
        assertEquals("Algunos datos no se han llenado", ShadowToast.getTextOfLatestToast());
        // the type dialog left with back opens again; a type and an e-mail alone are not enough
        touch(afiliacion.findViewById(R.id.editTextTipo));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        touch(afiliacion.findViewById(R.id.editTextTipo));
        pick("Conductor");
        ((EditText) afiliacion.findViewById(R.id.editTextEmail)).setText("luisa.mendoza@example.com");
        // Counting toasts proves a new toast was shown, even though its text matches the previous
        // one.
        int toasts = ShadowToast.shownToastCount();
        afiliacion.findViewById(R.id.buttonRegistrarse).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Algunos datos no se han llenado", ShadowToast.getTextOfLatestToast());
        llenar(afiliacion, "luisa.mendoza");
        // Every field is filled, but the e-mail has no domain, so only the e-mail check fails.
        afiliacion.findViewById(R.id.buttonRegistrarse).performClick();
        assertEquals("El EMAIL no es valido", ShadowToast.getTextOfLatestToast());

        ((EditText) afiliacion.findViewById(R.id.editTextEmail)).setText("luisa.mendoza@example.com");
        afiliacion.findViewById(R.id.buttonRegistrarse).performClick();
        idleUntil(() -> shadowOf(afiliacion).peekNextStartedActivity() != null);
        // Takes the started login off the queue, so the assertNull at the end sees only what the
        // repeated registration starts.
        shadowOf(afiliacion).getNextStartedActivity();
        afiliacion.findViewById(R.id.buttonRegistrarse).performClick();
        // The same identification a second time is refused by the server, and no screen is
        // started.
        idleUntil(() -> "Ya existe un usuario con esa identificacion".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(afiliacion).getNextStartedActivity());
    }
}
