/*
 * Drives ActivityLogin under Robolectric. Each test builds the login screen with an idrecurso
 * extra naming a module, types credentials and clicks login. It then checks which main screen and
 * service start, or which toast shows. A stored USUARIO and RECURSOS in the PrefEltetec
 * preferences lets the screen route while it is being created, without the server, so tests clear
 * or set those preferences on purpose.
 */
package belvilia.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import harness.StandInCase;

public class ActivityLoginTest extends StandInCase {

    /**
     * setup() runs create, start and resume, so any routing the screen does in those callbacks has
     * already happened when this returns.
     */
    private static Activity loginScreen(String idrecurso) {
        Intent intent = new Intent().setClassName("com.eltetec.instalacion", ActivityLogin.class.getName())
                .putExtra("idrecurso", idrecurso);
        return Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
    }

    private static void ingresar(Activity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.editTextClave)).setText(clave);
        // The outcome isn't there right after the click, which is why every caller waits with
        // idleUntil before asserting.
        login.findViewById(R.id.buttonIngreso).performClick();
    }

    @Test
    public void loginRoutesEachModuleAndStartsItsService() throws Exception {
        // Each row gives idrecurso, the expected main screen and the expected service. Codes 1001,
        // 1003 and 1007 share a screen and service, and 1004 expects no service at all.
        String[][] rutas = {
                {"1001", "com.example.android.eltetec.ActivityMainAsignacion", "com.example.android.eltetec.EltetecService"},
                {"1002", "belvilia.actividades.ActivityMainsEntregas", "belvilia.EltetecServiceEntregas"},
                {"1003", "com.example.android.eltetec.ActivityMainAsignacion", "com.example.android.eltetec.EltetecService"},
                {"1004", "eltetec.plataforma.ActivityMainPlataforma", null},
                {"1006", "eltetec.estaciones.ActivityMainEstaciones", "eltetec.estaciones.ServicioControlEstaciones"},
                {"1007", "com.example.android.eltetec.ActivityMainAsignacion", "com.example.android.eltetec.EltetecService"}};
        for (String[] ruta : rutas) {
            final Activity login = loginScreen(ruta[0]);
            ingresar(login, "operador", "clave123");
            // Peeks without consuming, so the next line still receives the started activity.
            idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent main = shadowOf(login).getNextStartedActivity();
            assertEquals(ruta[1], main.getComponent().getClassName());
            assertEquals(ruta[1], open(main).getClass().getName());
            Intent service = shadowOf(login).getNextStartedService();
            // Maps a missing service to null so the 1004 row can pass.
            assertEquals(ruta[2], service == null ? null : service.getComponent().getClassName());
            // Drains the rest so the next iteration's service check sees only what that login
            // started.
            while (shadowOf(login).getNextStartedService() != null) {
                // services the main screen itself starts
            }
            // Without this, the next loginScreen would route on the saved USUARIO during creation
            // and skip the typed login, as storedUserIsRoutedWithoutTheServer shows.
            login.getSharedPreferences("PrefEltetec", 0).edit().clear().commit();
        }
    }

    @Test
    public void loginWithoutTheModuleIsRefused() throws Exception {
        final Activity login = loginScreen("1002");
        ingresar(login, "consulta", "clave789");
        // A refused login finishes the screen, so isFinishing is the signal to stop waiting.
        idleUntil(login::isFinishing);
        assertEquals("No hay autorizacion sobre este recurso ", ShadowToast.getTextOfLatestToast());
        // USUARIO is written as an empty string rather than removed, so the null default does not
        // come back.
        assertEquals("", login.getSharedPreferences("PrefEltetec", 0).getString("USUARIO", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        Activity login = loginScreen("1001");
        ingresar(login, "operador", "otra");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o clave incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedUserIsRoutedWithoutTheServer() throws Exception {
        Activity first = loginScreen("1004");
        // Both screens share the application's preferences, so the second screen, created
        // afterwards, finds a user whose RECURSOS include 1004.
        first.getSharedPreferences("PrefEltetec", 0).edit().putString("USUARIO", "operador")
                .putString("RECURSOS", "1001,1004").commit();
        Activity login = loginScreen("1004");
        assertEquals("eltetec.plataforma.ActivityMainPlataforma",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The first screen was created before the preferences held a user, so it started nothing.
        assertTrue(shadowOf(first).getNextStartedActivity() == null);
        assertEquals(View.GONE, login.findViewById(R.id.buttonAfiliarse).getVisibility());
    }
}
