package harness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import com.eltetec.instalacion.R;
import com.example.android.eltetec.ActivityEltetec;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandIn;

/**
 * Base of the app's tests: the stand-in server runs in this JVM and is reset to its seed before
 * each test; the device has an id, as the host gives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {
    public static final String IMEI = "356938035643809";
    protected StandIn server;

    /**
     * The device's media store. Android 11+ files the camera output of an app targeting an older
     * SDK through MediaStore.scanFile before the camera app gets it.
     */
    public static class MediaStoreHost extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void startStandIn() throws Exception {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        server = StandIn.get();
        server.reset();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(15, condition);
    }

    /** As idleUntil, for the services' timer ticks (real delays of 15 to 30 s). */
    public static void idleUntil(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The camera app answering ActivityFotos: a JPEG in the output file, then OK. */
    public static void camara(Activity fotos) throws Exception {
        Intent camara = shadowOf(fotos).getNextStartedActivityForResult().intent;
        shadowOf(fotos).getNextStartedActivity();
        File salida = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", salida);
        shadowOf(fotos).receiveResult(camara, Activity.RESULT_OK, null);
    }

    /** A finger on the view: down, then up. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Builds the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity the given one started last, built. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** From the launcher: the module tile, then the login; returns the module's main screen. */
    public static <T extends Activity> T login(int tile, String usuario, String clave) throws Exception {
        ActivityEltetec home = Robolectric.buildActivity(ActivityEltetec.class).setup().get();
        touch(home.findViewById(tile));
        final Activity login = next(home);
        ((EditText) login.findViewById(R.id.editTextUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.editTextClave)).setText(clave);
        login.findViewById(R.id.buttonIngreso).performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return open(started[0]);
    }
}
