package rastreo.servicio_rastreo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.eltetec.instalacion.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import belvilia.actividades.ActivityLogin;
import harness.StandInCase;

/** VCar tests: the module is reached through ActivityLogin with idrecurso 1005 (its tile is hidden). */
public abstract class VCarCase extends StandInCase {
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** ActivityLogin(1005) as the conductor; returns ActivityMainVCar. */
    static ActivityMainVCar mainVCar() throws Exception {
        Intent intent = new Intent().setClassName("com.eltetec.instalacion", ActivityLogin.class.getName())
                .putExtra("idrecurso", "1005");
        final Activity login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText("conductor");
        ((EditText) login.findViewById(R.id.editTextClave)).setText("clave456");
        login.findViewById(R.id.buttonIngreso).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Creates the service an activity started, as the host does; destroyed after the test. */
    <T extends Service> T create(Class<T> cls) {
        ServiceController<T> controller = Robolectric.buildService(cls, new Intent()).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** Stops a service made by create, as the host does on stopService. */
    void stop(Service service) {
        for (ServiceController<?> controller : services) {
            if (controller.get() == service) {
                controller.destroy();
                services.remove(controller);
                return;
            }
        }
    }

    @After
    public void destroyServices() {
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
    }

    /** Picks the item with this text in the dialog shown last, which must still be open. */
    static void pick(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog open", dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + item);
    }
}
