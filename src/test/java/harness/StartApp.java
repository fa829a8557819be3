package harness;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.eltetec.ActivityEltetec;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's start of the app. It opens the launcher screen under Robolectric, with
 * the stand-in server running, and prints what the screen shows.
 */
public class StartApp extends StandInCase {

    @Test
    public void start() {
        ActivityEltetec home = Robolectric.buildActivity(ActivityEltetec.class).setup().visible().get();
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
