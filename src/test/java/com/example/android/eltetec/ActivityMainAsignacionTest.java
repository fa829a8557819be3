/*
 * Tests the main screen of the three modules. Each tile sets the title and the visible controls,
 * and Salir blanks the session. Syncing twice fills the catalogs without duplicates. An assignment
 * is saved for upload, and switching containers restores each one's client and route. Every picker
 * writes its choice onto its button. The last tests cover the screens a chosen container opens, an
 * inspection that takes the photos and signature of its type, and unit receipt by picking or
 * typing.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eltetec.instalacion.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import eltetec.tablas.TAsignacion;
import eltetec.tablas.TInspecciones;

public class ActivityMainAsignacionTest extends AsignacionCase {

    @Test
    public void mainShowsItsModuleAndSalirEndsTheSession() throws Exception {
        // tiles and modulos run in parallel: index 0 is Asignación, 1 is Inspecciones and 2 is
        // Recibo. The visibility checks below use the same index.
        int[] tiles = {R.id.linearLayoutAsignacion, R.id.linearLayoutInspecciones, R.id.linearLayoutRecibo};
        String[] modulos = {"Asignación", "Inspecciones", "Recibo"};
        for (int i = 0; i < tiles.length; i++) {
            modulo(tiles[i]);
            assertEquals(modulos[i], main.getTitle());
            assertEquals(modulos[i], estado());
            assertEquals(i == 0, main.findViewById(R.id.linearLayoutAsignacion).getVisibility() == View.VISIBLE);
            assertEquals(i == 1, main.findViewById(R.id.buttonInspeccion).getVisibility() == View.VISIBLE);
            assertEquals(i == 2, main.findViewById(R.id.buttonRecibo).getVisibility() == View.VISIBLE);
            // Salir stores empty strings in USUARIO and SESSION rather than removing them, returns
            // to ActivityEltetec and finishes the main screen.
            shadowOf(main).clickMenuItem(R.id.action_salir);
            assertEquals("", main.getSharedPreferences("PrefEltetec", 0).getString("USUARIO", null));
            assertEquals("", main.getSharedPreferences("PrefEltetec", 0).getString("SESSION", null));
            assertEquals(ActivityEltetec.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void sincronizarFillsTheCatalogsOnce() throws Exception {
        modulo(R.id.linearLayoutRecibo);
        sincronizar();
        // Syncing a second time must not duplicate any catalog entry, so each list below still
        // holds each value once.
        sincronizar();
        assertEquals(Arrays.asList("Carga Rápida", "Transportes Andinos"), db.getTransporte());
        assertEquals(Arrays.asList("Azul", "Blanco", "Rojo"), db.getColorCabina());
        assertEquals(Arrays.asList("International", "Kenworth"), db.getMarcavehiculo());
        assertEquals(Arrays.asList("Café del Valle", "Textiles Norte"), db.getClientes());
        // Routes are listed per client; Café del Valle has two.
        assertEquals(Arrays.asList("Buenaventura - Cali", "Cali - Bogotá"), db.getRutas("Café del Valle"));
        assertEquals(Arrays.asList("Descargue incompleto"), db.getNovedadesAsignacion(1));
        assertEquals(Arrays.asList("Inspeccion de contenedor", "Revision de sellos"), db.getTipoFormularios());
        assertEquals("textView", new JSONObject(db.getFormulario("Inspeccion de contenedor").getFormulario())
                .getJSONArray("r").getJSONObject(0).getString("type"));
        assertEquals("FRONTAL,TRASERA", db.getFotosTipoInspecciones("PREVIA"));
        assertEquals(Arrays.asList("ATENDIDA", "CANCELADA", "PROGRAMADA"), db.getTiposEstadosCitas());
        assertEquals("Patio Buenaventura", db.getListaSinRecuperar().get(0).getLocalizacion());
        assertEquals(2, db.cantidadRegistrosSinRecuperar());
    }

    @Test
    public void asignacionIsSavedForUpload() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        sincronizar();
        elegirContenedor("MSKU1234565");
        assertEquals("Contenedor: MSKU1234565", textoBoton(R.id.buttonContenedor));
        assertEquals("SXT123", ((EditText) main.findViewById(R.id.editTextPlaca)).getText().toString());
        ((EditText) main.findViewById(R.id.editTextConductor)).setText("Rosa Vélez");
        ((EditText) main.findViewById(R.id.editTextSellosMecanicos)).setText("S-88, S-89");
        elegir(R.id.buttonColorCabina, "Azul");
        elegir(R.id.buttonCliente, "Café del Valle");
        elegir(R.id.buttonRuta, "Cali - Bogotá");
        main.findViewById(R.id.buttonGuardar).performClick();
        assertEquals("Asignación guardada CORRECTO", ShadowToast.getTextOfLatestToast());

        TAsignacion guardada = db.getDatosAsignacionSincronizacion();
        assertEquals("MSKU1234565", guardada.getContenedor());
        assertEquals("Rosa Vélez", guardada.getConductor());
        assertEquals("S-88, S-89", guardada.getSellosmecanicos());
        assertEquals("SXT123", guardada.getPlaca());
        assertEquals("Azul", guardada.getColor_cabina());
        // The route and trip ids saved come from the chosen route and container: 12 for Cali -
        // Bogotá and 7001 for MSKU1234565.
        assertEquals("12", guardada.getIdruta());
        assertEquals("7001", guardada.getIdviaje());
        assertEquals(1, db.getCantidadAsignacionSinSincronizacion());
        // The installation time is stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(guardada.getFecha_instalacion().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        elegirContenedor("TGHU7654321");
        // Choosing another container loads that container's own client, Textiles Norte, and leaves
        // the route button at its bare label.
        assertEquals("Cliente: Textiles Norte", textoBoton(R.id.buttonCliente));
        assertEquals("Ruta", textoBoton(R.id.buttonRuta));
        main.findViewById(R.id.buttonGuardar).performClick();
        // Saving without a route stores a null idruta.
        assertEquals(null, db.getDatosAsignacion("TGHU7654321").getIdruta());
        elegirContenedor("MSKU1234565");
        assertEquals("Cliente: Café del Valle", textoBoton(R.id.buttonCliente));
        // Going back to the first container restores the client and route it was saved with.
        assertEquals("Ruta: Cali - Bogotá", textoBoton(R.id.buttonRuta));
    }

    @Test
    public void pickersReturnTheChosenValue() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        sincronizar();
        int[] botones = {R.id.buttonColorCabina, R.id.buttonColorContenedor, R.id.buttonTipoReporte, R.id.buttonTamContenedor,
                R.id.buttonTransporte, R.id.buttonMarcaVehiculo, R.id.buttonCliente, R.id.buttonRuta};
        String[] valores = {"Rojo", "Verde", "DESCARGUE", "FURGON", "Carga Rápida", "International", "Textiles Norte",
                "Cartagena - Medellín"};
        for (int i = 0; i < botones.length; i++) {
            // elegir returns the list the picker offered, and the button then ends with ": " and
            // the chosen value.
            assertTrue(elegir(botones[i], valores[i]).contains(valores[i]));
            assertTrue(textoBoton(botones[i]).endsWith(": " + valores[i]));
        }
        // After Textiles Norte was chosen as client, the route picker offers only that client's
        // one route.
        assertEquals(Arrays.asList("Cartagena - Medellín"), elegir(R.id.buttonRuta, "Cartagena - Medellín"));
    }

    @Test
    public void contenedorOpensFotosImagenesNovedadesCitasFormularios() throws Exception {
        modulo(R.id.linearLayoutAsignacion);
        main.findViewById(R.id.buttonFotos).performClick();
        // Without a chosen container, Fotos shows a toast and opens nothing.
        assertEquals("Seleccione un contenedor", ShadowToast.getTextOfLatestToast());
        elegirContenedor("MSKU1234565");

        main.findViewById(R.id.buttonFotos).performClick();
        String foto = fotografiar(main);
        assertEquals(foto, db.getImagen("MSKU1234565", 0));
        // The photo row takes its trip 7001 from the container, with tipo CONTENEDOR and estado 0.
        assertEquals(Arrays.asList("7001 CONTENEDOR 0"), columna("SELECT idviaje || ' ' || tipo || ' ' || estado FROM imagenes"));

        main.findViewById(R.id.buttonImagenes).performClick();
        assertEquals("IMAGENES MSKU1234565", open(shadowOf(main).getNextStartedActivity()).getTitle());
        main.findViewById(R.id.buttonNovedades).performClick();
        Intent novedades = shadowOf(main).getNextStartedActivity();
        // Novedades opens with opcion 102 and passes the trip and the container.
        assertEquals(102, novedades.getIntExtra("opcion", 0));
        assertEquals("7001", novedades.getStringExtra("idviaje"));
        assertEquals("MSKU1234565", novedades.getStringExtra("contenedor"));
        assertEquals("NOVEDADES 7001", open(novedades).getTitle());
        main.findViewById(R.id.buttonCitas).performClick();
        assertEquals(ActivityCitas.class, open(shadowOf(main).getNextStartedActivity()).getClass());
        main.findViewById(R.id.buttonFormularios).performClick();
        assertEquals(ActivityFormulario.class, open(shadowOf(main).getNextStartedActivity()).getClass());
    }

    @Test
    public void inspeccionTakesThePhotosAndSignaturesOfItsType() throws Exception {
        modulo(R.id.linearLayoutInspecciones);
        sincronizar();
        elegirContenedor("TGHU7654321");
        main.findViewById(R.id.buttonInspeccion).performClick();
        AlertDialog tipos = ShadowAlertDialog.getLatestAlertDialog();
        // Inspection types are offered in the order ENTREGA, PREVIA, and index 1 picks PREVIA.
        assertEquals(Arrays.asList("ENTREGA", "PREVIA"), Arrays.asList(shadowOf(tipos).getItems()));
        shadowOf(tipos).clickOnItem(1);
        // PREVIA asks for FRONTAL and then TRASERA, named as container_type; after the two photos
        // the next started screen is the signature.
        assertEquals("TGHU7654321_FRONTAL", shadowOf(main).peekNextStartedActivity().getStringExtra("nombre_imagen"));
        String frontal = fotografiar(main);
        String trasera = fotografiar(main);
        Intent pedido = shadowOf(main).getNextStartedActivity();
        ActivityFirma firma = open(pedido);
        firma.findViewById(R.id.buttonGuardarFirma).performClick();
        responder(main, pedido, firma);
        assertEquals("Inspección guardada CORRECTO", ShadowToast.getTextOfLatestToast());

        TInspecciones inspeccion = db.getDatosInspeccionesSincronizacion();
        assertEquals("TGHU7654321", inspeccion.getContenedor());
        assertEquals("PREVIA", inspeccion.getTipoinspeccion());
        // The trip id 7002 comes from the chosen container TGHU7654321.
        assertEquals(7002, inspeccion.getIdviaje());
        JSONObject archivos = new JSONObject(inspeccion.getJson());
        assertEquals(frontal, archivos.getString("FRONTAL"));
        assertEquals(trasera, archivos.getString("TRASERA"));
        // The inspection JSON maps each photo type to its file and CONDUCTOR to the signature's
        // png.
        assertTrue(archivos.getString("CONDUCTOR").endsWith(".png"));
        assertEquals(Arrays.asList("INSPECCION FRONTAL", "INSPECCION TRASERA"), columna("SELECT tipo || ' ' || dettipo FROM imagenes"));
        assertEquals(1, db.getCantidadFirmasSinSincronizacion());
    }

    @Test
    public void reciboStoresThePickedOrTypedUnit() throws Exception {
        modulo(R.id.linearLayoutRecibo);
        sincronizar();
        main.findViewById(R.id.buttonRecibo).performClick();
        AlertDialog unidades = ShadowAlertDialog.getLatestAlertDialog();
        // Each unit is listed as its code and location, separated by \r\n.
        assertEquals("U-202\r\nPuerto Cartagena", shadowOf(unidades).getItems()[1].toString());
        shadowOf(unidades).clickOnItem(1);
        assertEquals("Unidad recibida U-202", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.buttonRecibo).performClick();
        unidades = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(unidades).getView()).setText(" U-777 ");
        // The typed unit is trimmed before it is stored, so " U-777 " is saved as U-777, and both
        // units are saved with estado 0.
        unidades.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList("U-202 0", "U-777 0"), columna("SELECT unidad || ' ' || estado FROM recuperados"));
    }
}
