/*
 * Checks the photo browser of the Asignacion module for one container. Two photos are taken a
 * second apart, and the right arrow moves to the second one. Deleting it shows the first again and
 * leaves one image counted for that container. Enviar then leaves the single remaining row at
 * estado 0.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ActivityImagenTest extends AsignacionCase {

    @Test
    public void imagenBrowsesDeletesAndRequeuesThePhotos() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        elegirContenedor("TGHU7654321");
        main.findViewById(R.id.buttonFotos).performClick();
        String primera = fotografiar(main);
        Thread.sleep(1000); // ActivityFotos names the file to the second
        main.findViewById(R.id.buttonFotos).performClick();
        String segunda = fotografiar(main);
        // Only the first photo goes through updateImagen before browsing; after Enviar, the query
        // below shows that row at estado 0.
        db.updateImagen(primera);

        main.findViewById(R.id.buttonImagenes).performClick();
        ActivityImagen imagen = open(shadowOf(main).getNextStartedActivity());
        TextView path = imagen.findViewById(R.id.textViewPath);
        imagen.findViewById(R.id.imageButtonDer).performClick();
        assertEquals(segunda, path.getText().toString());
        imagen.findViewById(R.id.imageButtonBorrar).performClick();
        assertEquals("Imagen Borrada " + segunda, ShadowToast.getTextOfLatestToast());
        // After a delete the browser shows the other photo instead of an empty view.
        assertEquals(primera, path.getText().toString());
        assertEquals(1, db.getCantidadImagen("TGHU7654321"));

        imagen.findViewById(R.id.imageButtonEnviar).performClick();
        assertEquals("Las imagenes serán enviadas", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(primera + " 0"), columna("SELECT imagen || ' ' || estado FROM imagenes"));
    }
}
