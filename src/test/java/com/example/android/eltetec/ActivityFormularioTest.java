/*
 * Robolectric tests for the form screen and for the damage-marking image screen that one of its
 * fields opens. The helpers copy the server's form types into the local database, read rows back
 * with raw SQL, pick list-dialog entries, find generated field buttons by label, and hand a child
 * screen's result back to the form the way the system would. One test checks that the image screen
 * fetches its reference picture off the main thread and returns the marked points as fractions of
 * the view size. Another fills every field kind, saves, and waits until the running service has
 * uploaded both the form and the signature. The last covers new, load and delete.
 */
package com.example.android.eltetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import eltetec.tablas.ConsultasAsignacion;
import eltetec.tablas.TTipoFormularios;
import harness.StandInCase;

public class ActivityFormularioTest extends StandInCase {

    /** The form types, as the module's sync stores the server's tipoformulario rows. */
    ConsultasAsignacion sincronizarFormularios() throws Exception {
        ConsultasAsignacion consultas = new ConsultasAsignacion(RuntimeEnvironment.getApplication());
        // The table is read when the method runs, so rows a test adds to tipoformulario beforehand
        // are copied too; the third test relies on this to get form type 3.
        JSONArray tipos = server.table("tipoformulario");
        for (int i = 0; i < tipos.length(); i++) {
            TTipoFormularios tipo = new TTipoFormularios();
            tipo.setIdformulario(tipos.getJSONObject(i).getInt("idformulario"));
            tipo.setNombre_formulario(tipos.getJSONObject(i).getString("nombreformulario"));
            tipo.setFormulario(tipos.getJSONObject(i).getString("formulario"));
            consultas.insertTipoFormularios(tipo);
        }
        return consultas;
    }

    /**
     * Copies each row into its own ContentValues so columns can be read by name after the cursor
     * is closed. An empty result gives an empty list, and callers that call get(0) expect at least
     * one row.
     */
    static List<ContentValues> filas(ConsultasAsignacion consultas, String sql) {
        List<ContentValues> filas = new ArrayList<ContentValues>();
        Cursor cursor = consultas.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ContentValues fila = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, fila);
            filas.add(fila);
        }
        cursor.close();
        return filas;
    }

    /** Picks entry i of the list dialog on screen. */
    static void elegir(int i) {
        // Idling first lets the dialog posted by the previous click appear before the latest
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    /**
     * Only the direct children of R.id.linearlayout are searched, and a Button must match its
     * label exactly. A missing label fails the test, with the label as the message, instead of
     * returning null.
     */
    static View boton(Activity form, String texto) {
        ViewGroup campos = (ViewGroup) form.findViewById(R.id.linearlayout);
        for (int i = 0; i < campos.getChildCount(); i++)
            if (campos.getChildAt(i) instanceof Button && ((Button) campos.getChildAt(i)).getText().toString().equals(texto))
                return campos.getChildAt(i);
        throw new AssertionError(texto);
    }

    static String texto(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** The screen a field opened answers the form as the system delivers results. */
    static void devolver(Activity form, Intent pedido, Activity pantalla) {
        // The result code and intent are read from the child's shadow and delivered against the
        // original request, so the form can match them to the field that asked.
        shadowOf(form).receiveResult(pedido, shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
    }

    /** A finger down on the view at (x, y). */
    static void tocar(View view, float x, float y) {
        // Down and up share one timestamp, so the view gets a tap at (x, y) in its own pixel
        // coordinates; the returned points are those coordinates divided by the measured size.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Intent imagenInspeccion() {
        // As ActivityFormulario opens it for the IMAGENT field 9 of the seeded form.
        return new Intent().setClassName("com.eltetec.instalacion", ActivityImagenInspeccion.class.getName())
                .putExtra("iddetremision", "9").putExtra("items", "[{\"valor\":\"GOLPE\"},{\"valor\":\"RAYON\"}]")
                .putExtra("nombreimagen", "contenedor.png").putExtra("frase", "Marque los danos");
    }

    @Test
    public void imagenInspeccionDownloadsReferenceAndReturnsPoints() throws Exception {
        final Thread[] descarga = new Thread[1];  // the thread that fetches the reference image
        ProxySelector red = ProxySelector.getDefault();
        // The installed selector only observes: a URI whose path starts with /ico/ records the
        // calling thread, and every connection goes direct.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (uri.getPath().startsWith("/ico/")) descarga[0] = Thread.currentThread();
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
        });
        ActivityImagenInspeccion pantalla;
        View foto;
        try {
            pantalla = open(imagenInspeccion());
            foto = pantalla.findViewById(R.id.imageViewImagenInspeccion);
            idleUntil(() -> ((ImageView) foto).getDrawable() != null);
        } finally {
            ProxySelector.setDefault(red);
        }
        assertNotSame(Thread.currentThread(), descarga[0]);  // not on the main thread
        // The fetched picture is stored under the app's external files directory, in
        // imageninspecion/ with the nombreimagen name, and its bytes must equal the served file in
        // stubs/ico.
        File imagen = new File(pantalla.getExternalFilesDir(null), "imageninspecion/contenedor.png");
        assertArrayEquals(Files.readAllBytes(new File("stubs/ico/contenedor.png").toPath()), Files.readAllBytes(imagen.toPath()));
        assertEquals("Marque los danos", texto(pantalla, R.id.textViewFrase));
        // This Novedad pick comes before any touch, so it only raises the Ubique el punto toast
        // and never appears in the result, which holds just two points.
        pantalla.findViewById(R.id.buttonNovedad).performClick();
        elegir(0);
        assertEquals("Ubique el punto", ShadowToast.getTextOfLatestToast());
        // Each touch followed by a Novedad pick pairs that point with the chosen item: (160, 100)
        // with item 0, GOLPE, then (80, 200) with item 1, RAYON.
        tocar(foto, 160, 100);
        pantalla.findViewById(R.id.buttonNovedad).performClick();
        elegir(0);
        tocar(foto, 80, 200);
        pantalla.findViewById(R.id.buttonNovedad).performClick();
        elegir(1);
        pantalla.findViewById(R.id.buttonGuardar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        Intent result = shadowOf(pantalla).getResultIntent();
        assertEquals("9", result.getStringExtra("id"));
        double w = foto.getMeasuredWidth(), h = foto.getMeasuredHeight();
        // Each point is a fraction of the view size, so in a 320-pixel-wide view x = 160 becomes
        // 0.5. The expected text has * wherever JSON would have quotes.
        assertEquals("{*x*:*" + 160 / w + "*,*y*:*" + 100 / h + "*,*nov*:*GOLPE*},{*x*:*" + 80 / w + "*,*y*:*" + 200 / h
                + "*,*nov*:*RAYON*}", result.getStringExtra("tnovedades"));
    }

    static JSONObject primera(JSONArray filas) throws Exception {
        // Gives null for an empty array instead of throwing, so the wait below can poll tables
        // that are still empty.
        return filas.length() > 0 ? filas.getJSONObject(0) : null;
    }

    @Test
    public void formularioRecordsEveryFieldKindAndReachesServer() throws Exception {
        login(R.id.linearLayoutAsignacion, "operador", "clave123");
        ConsultasAsignacion consultas = sincronizarFormularios();
        // The service is created and started by hand and destroyed in the finally block, so its
        // background sending stops with this test.
        ServiceController<EltetecService> servicio = Robolectric.buildService(EltetecService.class).create().startCommand(0, 1);
        try {
            Activity form = Robolectric.buildActivity(ActivityFormulario.class).setup().get();
            shadowOf(form).clickMenuItem(R.id.action_nuevo);
            elegir(0);
            ((EditText) form.findViewById(1000)).setText("MSKU1234567");
            ((EditText) form.findViewById(2)).setText("[revisado]");
            ((RadioButton) form.findViewById(3 + 2 * 10000)).performClick();
            // A touch on field 4 opens its list dialog, and entry 2 is MALO.
            touch(form.findViewById(4));
            elegir(2);
            assertEquals("MALO", texto(form, 4));
            shadowOf(form).clickMenuItem(R.id.action_guardar);
            // This first save creates the row whose _id is later checked as the photo's idsincro
            // and as the uploaded idcontrol.
            String id = String.valueOf(filas(consultas, "SELECT _id FROM formularios").get(0).getAsInteger("_id"));

            boton(form, "Foto").performClick();
            // Each field that opens another screen follows the same steps: take the started
            // intent, open it, act in it, then return its result to the form.
            Intent pedido = shadowOf(form).getNextStartedActivity();
            Activity fotos = open(pedido);
            camara(fotos);
            String jpeg = shadowOf(fotos).getResultIntent().getStringExtra("path");
            devolver(form, pedido, fotos);

            boton(form, "Firma").performClick();
            pedido = shadowOf(form).getNextStartedActivity();
            assertEquals("300", pedido.getStringExtra("x"));
            Activity firma = open(pedido);
            firma.findViewById(R.id.buttonGuardarFirma).performClick();
            devolver(form, pedido, firma);

            boton(form, "Danos").performClick();
            pedido = shadowOf(form).getNextStartedActivity();
            // The Danos field must build exactly the request that imagenInspeccion describes; the
            // extras are compared by their string form.
            assertEquals(imagenInspeccion().getExtras().toString(), pedido.getExtras().toString());
            Activity danos = open(pedido);
            tocar(danos.findViewById(R.id.imageViewImagenInspeccion), 160, 100);
            danos.findViewById(R.id.buttonNovedad).performClick();
            elegir(0);
            danos.findViewById(R.id.buttonGuardar).performClick();
            devolver(form, pedido, danos);
            // This second save happens after all three results are back, so the photo path, the
            // signature name and the marked points go into the form's JSON.
            shadowOf(form).clickMenuItem(R.id.action_guardar);

            // The photo row is linked to the form by idsincro equal to the form's _id, with tipo
            // FORMULARIO and contenedor NA, and it keeps the path the camera screen returned.
            ContentValues foto = filas(consultas, "SELECT * FROM imagenes").get(0);
            assertEquals("FORMULARIO", foto.getAsString("tipo"));
            assertEquals("NA", foto.getAsString("contenedor"));
            assertEquals(id, foto.getAsString("idsincro"));
            assertEquals(jpeg, foto.getAsString("imagen"));
            // The service sends the form (op=18) and the signature (upload_firma) on its first tick.
            idleUntil(60, () -> primera(server.table("firmas")) != null && primera(server.table("formularios")) != null
                    && primera(server.table("formularios")).getJSONObject("json").has("v9")
                    && filas(consultas, "SELECT * FROM formularios WHERE estado = 0").size() == 1);
            JSONObject enviado = primera(server.table("formularios"));
            assertEquals(id, enviado.getString("idcontrol"));
            assertEquals("1", enviado.getString("idformulario"));
            assertEquals("MSKU1234567", enviado.getString("contenedor"));
            JSONObject json = enviado.getJSONObject("json");
            assertEquals("MSKU1234567", json.getString("v1000"));
            // Text input is sent upper-cased, so [revisado] arrives as [REVISADO].
            assertEquals("[REVISADO]", json.getString("v2"));
            // A radio's id is the field id plus 10000 times the option's position, counted from
            // one. Here 3 + 2 * 10000 = 20003 is the second option of field 3, sent as NO.
            assertEquals("NO", json.getString("v3"));
            assertEquals("MALO", json.getString("v4"));
            // v5 and v6 were never filled in by the test, yet they arrive holding today's date as
            // yyyy/MM/dd and a time shaped as two digits, a colon and two digits.
            assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), json.getString("v5"));
            assertTrue(json.getString("v6").matches("\\d\\d:\\d\\d"));
            assertEquals(jpeg, json.getString("v7"));
            assertEquals("GOLPE", json.getJSONArray("v9").getJSONObject(0).getString("nov"));
            JSONObject recibida = primera(server.table("firmas"));
            // The uploaded signature's name equals the v8 value and begins with firma_8, 8 being
            // the field's id. The stored file must also decode as an image.
            assertEquals(json.getString("v8"), recibida.getString("ImageName"));
            assertTrue(json.getString("v8").startsWith("firma_8"));
            assertNotNull(ImageIO.read(new File(recibida.getString("archivo"))));
            // The form was saved twice, yet exactly one form reached the server.
            assertEquals(1, server.table("formularios").length());
        } finally {
            servicio.destroy();
        }
    }
    @Test
    public void formularioNuevoStartsEmptyCargarReloadsEliminarWipes() throws Exception {
        JSONArray opciones = new JSONArray();  // a third form type: one choice of twelve options
        for (int i = 1; i <= 12; i++) opciones.put(new JSONObject().put("valor", "OPCION " + i));
        // The new type is added before sincronizarFormularios runs, so it is copied locally and
        // becomes entry 2 of the Nuevo dialog.
        server.table("tipoformulario").put(new JSONObject().put("idformulario", 3).put("nombreformulario", "Verificacion de carga").put("formulario",
                new JSONObject().put("r", new JSONArray().put(new JSONObject().put("type", "cbox").put("id", 12).put("items", opciones)))));
        ConsultasAsignacion consultas = sincronizarFormularios();
        Activity form = Robolectric.buildActivity(ActivityFormulario.class).setup().get();
        shadowOf(form).clickMenuItem(R.id.action_nuevo);
        elegir(0);
        ((EditText) form.findViewById(1000)).setText("TGHU7654321");
        ((EditText) form.findViewById(2)).setText("[primero] revisar");
        touch(form.findViewById(4));
        elegir(0);
        // a photo before the first save saves the form, and the photo points to its row
        boton(form, "Foto").performClick();
        Intent pedido = shadowOf(form).getNextStartedActivity();
        Activity fotos = open(pedido);
        camara(fotos);
        devolver(form, pedido, fotos);
        // No save had happened yet, yet the photo's idsincro is already 1, the _id of the row the
        // photo caused to be created.
        assertEquals("1", filas(consultas, "SELECT idsincro FROM imagenes").get(0).getAsString("idsincro"));
        shadowOf(form).clickMenuItem(R.id.action_guardar);
        // The first form's JSON is kept so it can be compared after reloading and saving again.
        String primero = filas(consultas, "SELECT json FROM formularios").get(0).getAsString("json");

        shadowOf(form).clickMenuItem(R.id.action_nuevo);
        elegir(1);
        ((RadioButton) form.findViewById(11 + 10000)).performClick();
        shadowOf(form).clickMenuItem(R.id.action_guardar);
        ContentValues segundo = filas(consultas, "SELECT * FROM formularios WHERE _id = 2").get(0);
        // A new form starts empty: the second type's JSON holds only v11, and nothing from the
        // container or text typed into the first form.
        assertEquals("{\"v11\":\"INTACTOS\"}", segundo.getAsString("json"));
        assertNull(segundo.getAsString("contenedor"));
        assertEquals("2", segundo.getAsString("idformulario"));

        shadowOf(form).clickMenuItem(R.id.action_cargar);
        elegir(0);
        assertEquals("TGHU7654321", texto(form, 1000));
        assertEquals("[PRIMERO] REVISAR", texto(form, 2));
        assertEquals("BUENO", texto(form, 4));
        shadowOf(form).clickMenuItem(R.id.action_guardar);
        List<ContentValues> guardados = filas(consultas, "SELECT * FROM formularios ORDER BY _id");
        // Saving a loaded form updates its own row instead of adding a third one.
        assertEquals(2, guardados.size());
        // Both sides are parsed again before comparing, so only the content counts, not the key
        // order of the stored text.
        assertEquals(new JSONObject(primero).toString(), new JSONObject(guardados.get(0).getAsString("json")).toString());
        // the second form names no container, and loaded after the first it still names none
        shadowOf(form).clickMenuItem(R.id.action_cargar);
        elegir(1);
        shadowOf(form).clickMenuItem(R.id.action_guardar);
        assertNull(filas(consultas, "SELECT * FROM formularios WHERE _id = 2").get(0).getAsString("contenedor"));

        shadowOf(form).clickMenuItem(R.id.action_eliminar_formulario);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the positive button finish before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // A single delete leaves no rows at all, although two forms were stored.
        assertEquals(0, filas(consultas, "SELECT * FROM formularios").size());

        shadowOf(form).clickMenuItem(R.id.action_nuevo);
        elegir(2);
        ((RadioButton) form.findViewById(12 + 11 * 10000)).performClick();
        shadowOf(form).clickMenuItem(R.id.action_guardar);
        // Option positions count from one: 12 + 11 * 10000 = 110012 picks OPCION 11 of the twelve
        // options.
        assertEquals("{\"v12\":\"OPCION 11\"}", filas(consultas, "SELECT json FROM formularios").get(0).getAsString("json"));
    }
}
