/*
 * Checks the home screen's navigation: each module tile must start the login with its own resource
 * id, the vehicle tile is hidden, and the map and notifications open their screens.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import harness.StandInCase;

public class ActivityEltetecTest extends StandInCase {

    @Test
    public void homeTilesOpenTheirModules() throws Exception {
        ActivityEltetec home = Robolectric.buildActivity(ActivityEltetec.class).setup().get();
        int[] tiles = {R.id.linearEntregas, R.id.linearLayoutAsignacion, R.id.linearLayoutRecibo,
                R.id.linearLayoutInspecciones, R.id.linearLayoutPlataforma, R.id.linearLayoutCEstaciones};
        // Paired by index with tiles, so the first tile must send idrecurso 1002.
        String[] recursos = {"1002", "1001", "1007", "1003", "1004", "1006"};
        for (int i = 0; i < tiles.length; i++) {
            // Each started intent is consumed right after the touch, so the next tile's intent is
            // read fresh.
            touch(home.findViewById(tiles[i]));
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals("belvilia.actividades.ActivityLogin", intent.getComponent().getClassName());
            assertEquals(recursos[i], intent.getStringExtra("idrecurso"));
        }
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutVCar).getVisibility());
        touch(home.findViewById(R.id.linearLayoutMapa));
        // Opening the started intent proves the map activity really launches, not just that it was
        // requested.
        assertEquals("osmnavigator.MapActivity", open(shadowOf(home).getNextStartedActivity()).getClass().getName());
        home.findViewById(R.id.buttonPush).performClick();
        assertEquals("eltetec.pushnot.ActivityNotificaciones",
                open(shadowOf(home).getNextStartedActivity()).getClass().getName());
    }
}
