/*
 * Draws on the signature screen with synthetic touch strokes and checks the ink by counting
 * pixels: a stroke leaves ink, clearing removes all of it, and saving returns OK with the PNG path
 * in the result data. The saved file is read back to find ink on the second stroke but none where
 * the cleared first stroke began.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import harness.StandInCase;

/**
 * Real drawing needs the native graphics of the host. That is another Robolectric sandbox, where
 * StandInCase would start a second stand-in on the same port; the signature needs no server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityFirmaTest {

    /** A finger drawing a stroke across the view. */
    static void trazo(View view, float x0, float y0, float x1, float y1) {
        // All three events share one timestamp; down, a move to the midpoint and up make a stroke
        // of two segments.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Counts dark pixels by the low byte, the blue channel: white 0xFFFFFFFF gives 255 and is
     * skipped, while black gives 0 and counts.
     */
    static int tinta(android.graphics.Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if ((bitmap.getPixel(x, y) & 0xff) < 128) n++;
        return n;
    }

    @Test
    public void firmaDrawsClearsAndSavesPng() throws Exception {
        // As ActivityFormulario opens it for a FIRMA field (id 8, x 300, y 200).
        Intent intent = new Intent().setClassName("com.eltetec.instalacion", ActivityFirma.class.getName())
                .putExtra("iddetremision", "8").putExtra("x", "300").putExtra("y", "200");
        ActivityFirma firma = StandInCase.open(intent);
        SignatureView vista = (SignatureView) firma.findViewById(R.id.signature);
        // The view takes the x and y extras, 300 and 200, as its size.
        assertEquals(300, vista.getWidth());
        assertEquals(200, vista.getHeight());
        trazo(vista, 20, 20, 250, 150);
        assertTrue(tinta(vista.getSignature()) > 0);
        firma.findViewById(R.id.buttonLimpiar).performClick();
        assertEquals(0, tinta(vista.getSignature()));
        trazo(vista, 30, 170, 280, 40);
        firma.findViewById(R.id.buttonGuardarFirma).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        assertTrue(firma.isFinishing());
        Intent result = shadowOf(firma).getResultIntent();
        assertEquals("8", result.getStringExtra("id"));
        File png = new File(result.getDataString());
        assertEquals(firma.getExternalFilesDir(null), png.getParentFile());
        // The name is firma_ and the id 8, then one group of four digits and four groups of two.
        assertTrue(png.getName().matches("firma_8\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.png"));
        BufferedImage guardada = ImageIO.read(png);
        assertEquals(300, guardada.getWidth());
        assertTrue((guardada.getRGB(30, 170) & 0xff) < 128);
        // (155,105) is the midpoint of the second stroke, (30+280)/2 and (170+40)/2, so it holds
        // ink; (20,20) began the cleared first stroke and must stay light.
        assertTrue((guardada.getRGB(155, 105) & 0xff) < 128);
        assertFalse((guardada.getRGB(20, 20) & 0xff) < 128);
    }
}
