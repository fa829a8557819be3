/*
 * Runs the Entregas module end to end under Robolectric. It logs in from the launcher entry,
 * synchronises, opens a remision and acts on its lines through the detail, control, novedad,
 * value, return and listing screens. It then checks what ConsultasEntregas stored locally and what
 * the server tables received. Rows are built and clicked through the list adapter, dialogs are
 * answered through the latest AlertDialog, and screens started for a result are answered by
 * handing their result intent back. Most waits poll database counts, because syncing and sending
 * finish off the test thread.
 */
package belvilia.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import belvilia.EltetecServiceEntregas;
import belvilia.tablas_entregas.ConsultasEntregas;
import belvilia.tablas_entregas.TCodigosQR;
import belvilia.tablas_entregas.TDetRemision_entregas;
import belvilia.tablas_entregas.TDevolucion_entregas;
import belvilia.tablas_entregas.TImagenes_entregas;
import belvilia.tablas_entregas.TImagenesNovedad;
import harness.StandInCase;

public class EntregasTest extends StandInCase {

    /**
     * One ConsultasEntregas per test instance, created on first use by db() on the application, so
     * every check reads the same local database the screens write to.
     */
    private ConsultasEntregas db;

    private ConsultasEntregas db() {
        return db == null ? db = new ConsultasEntregas(RuntimeEnvironment.getApplication()) : db;
    }

    /** Login to Entregas from the launcher and Sincronizar on the main screen. */
    private ActivityMainsEntregas sincronizado() throws Exception {
        // R.id.linearEntregas is the module's launcher entry, and login hands back its main
        // screen.
        ActivityMainsEntregas main = login(R.id.linearEntregas, "operador", "clave123");
        shadowOf(main).clickMenuItem(R.id.action_sincronizar);
        // The sync counts as done only when all four tables reach their seeded sizes. Waiting on
        // just one could let a later assertion read a half-filled table.
        idleUntil(() -> db().cantidadRemisiones() == 2 && db().cantidadNovedadesEntregas() == 2
                && db().cantidadProductos() == 2 && db().getTipoFinalizacion().size() == 2);
        return main;
    }

    /** The row the list's adapter draws at the position. */
    private static View fila(ListView lista, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row from its data, so
        // rows can be read and clicked even when they are not laid out on screen.
        return lista.getAdapter().getView(position, null, lista);
    }

    private static void tocarFila(ListView lista, int position) {
        // Fires the list's item-click listener with the same view, position and id that a tap
        // would give.
        lista.performItemClick(fila(lista, position), position, lista.getAdapter().getItemId(position));
    }

    /** Opens the first remision (REM-1001) from the main screen and waits for its lines and products. */
    private ActivityDetRemisionesEntregas detalle(ActivityMainsEntregas main) throws Exception {
        tocarFila((ListView) main.findViewById(R.id.listViewRemisiones), 0);
        ActivityDetRemisionesEntregas det = next(main);
        // Opening a remision reloads its lines locally. REM-1001 has 2 lines and 3 sub-lines, and
        // reaching those counts marks the load as done.
        idleUntil(() -> db().cantidadDetRemisiones() == 2 && db().cantidadSubDetRemisiones() == 3);
        return det;
    }

    /** Answers the screen's last request for a result with the given data, as the started app does. */
    private static void responder(Activity from, Intent data) {
        // Answers the oldest pending startActivityForResult, so answers must follow the order the
        // screen asked. The request code comes from that intent, and the result code is always
        // RESULT_OK.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Runs the started screen and hands its result back. */
    private static Activity pasarResultado(Activity from, Activity started) {
        // The started screen must already have set its result, for example through a row click or
        // a save button.
        responder(from, shadowOf(started).getResultIntent());
        return started;
    }

    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's SI button. */
    private static void si() {
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button run before the test reads the
        // database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void certificar(ActivityControlRemisiones control, int item) {
        control.findViewById(R.id.buttonCertificacion).performClick();
        // The certification button opens a list dialog, and item picks which evidence to collect
        // next.
        shadowOf(dialogo()).clickOnItem(item);
    }

    private static Activity fotografiar(Activity fotos) throws Exception {
        // Returns the same screen so the call can nest inside pasarResultado.
        camara(fotos);
        return fotos;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void syncFillsRemisionesNovedadesProductosAndTipos() throws Exception {
        sincronizado();
        assertEquals("SXT915", db().getListRemisiones().get(1).getPlaca());
        // Novedades come back in this order, which the option lists below follow row by row.
        assertEquals("[CLIENTE CERRADO, PRODUCTO AVERIADO]", db().getNovedades().toString());
        assertEquals("Caja x 12", db().getListProductos("Agua").get(0).getFormato());
        assertEquals("[Agua 600 ml, Gaseosa 350 ml]", db().getProductos().toString());
        assertEquals(2, db().getIdTipoEstadoEntrega("Entrega parcial"));
    }

    @Test
    public void remisionesListShowsTheSeededOnesAndOpensOne() throws Exception {
        ActivityMainsEntregas main = sincronizado();
        ListView lista = (ListView) main.findViewById(R.id.listViewRemisiones);
        // Both seeded remisiones are listed. Row 1 is REM-1002, and tapping it passes that number
        // in the remision extra.
        assertEquals(2, lista.getAdapter().getCount());
        View row = fila(lista, 1);
        assertEquals("REM-1002", ((TextView) row.findViewById(R.id.textViewRemision)).getText().toString());
        assertEquals("2024-05-11", ((TextView) row.findViewById(R.id.textViewFecha)).getText().toString());
        tocarFila(lista, 1);
        Intent abre = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetRemisionesEntregas.class.getName(), abre.getComponent().getClassName());
        assertEquals("REM-1002", abre.getStringExtra("remision"));

        // Salir goes back to ActivityEltetec and writes USUARIO and SESSION as empty strings, so
        // the null defaults don't come back.
        shadowOf(main).clickMenuItem(R.id.action_salir);
        assertEquals("com.example.android.eltetec.ActivityEltetec",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", main.getSharedPreferences("PrefEltetec", 0).getString("USUARIO", null));
        assertEquals("", main.getSharedPreferences("PrefEltetec", 0).getString("SESSION", null));
    }

    @Test
    public void detalleListsSearchesFiltersAndStoresANovedadFromARow() throws Exception {
        ActivityMainsEntregas main = sincronizado();
        ActivityDetRemisionesEntregas det = detalle(main);
        ListView lista = (ListView) det.findViewById(R.id.listViewDetRemisiones);
        // Buscar lists both lines of REM-1001. The FE button narrows the list to one, and the text
        // "esquina" keeps that same line.
        det.findViewById(R.id.buttonBuscar).performClick();
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Minimercado El Sol", ((TextView) fila(lista, 0).findViewById(R.id.item)).getText().toString());
        det.findViewById(R.id.imageButtonFE).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        ((EditText) det.findViewById(R.id.editTextBuscar)).setText("esquina");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Pedido P-88001", ((TextView) fila(lista, 0).findViewById(R.id.textView1)).getText().toString());

        fila(lista, 0).findViewById(R.id.buttonNovedad).performClick();
        Activity novedades = next(det);
        assertEquals("7001", novedades.getIntent().getStringExtra("iddetremision"));
        assertEquals(View.GONE, novedades.findViewById(R.id.linearBuscar).getVisibility());
        // Row 1 is PRODUCTO AVERIADO and stores as idnovedad 31. Row 0, CLIENTE CERRADO, stores as
        // 32 in novedadPickedOnTheControlScreenIsStored.
        tocarFila((ListView) novedades.findViewById(R.id.listViewOpciones), 1);
        pasarResultado(det, novedades);
        // Confirming with SI stores the novedad. For this one it also opens the return screen,
        // passing the novedad name and the line id.
        si();
        assertEquals(7001, db().getDatosDetNovedadRemision().getIddetremision());
        assertEquals(31, db().getDatosDetNovedadRemision().getIdnovedad());
        Intent devolucion = shadowOf(det).getNextStartedActivity();
        assertEquals(ActivityDevolucionProductosEntregas.class.getName(), devolucion.getComponent().getClassName());
        assertEquals("PRODUCTO AVERIADO", devolucion.getStringExtra("novedad"));
        assertEquals("7001", devolucion.getStringExtra("iddetremision"));

        // Opening REM-1002 replaces the local lines with its 1 line and 1 sub-line. The later
        // detalle call shows that REM-1001's 2 and 3 load again.
        tocarFila((ListView) main.findViewById(R.id.listViewRemisiones), 1);
        ActivityDetRemisionesEntregas otra = next(main);
        idleUntil(() -> db().cantidadDetRemisiones() == 1 && db().cantidadSubDetRemisiones() == 1);
        otra.findViewById(R.id.buttonBuscar).performClick();
        ListView otraLista = (ListView) otra.findViewById(R.id.listViewDetRemisiones);
        assertEquals(1, otraLista.getAdapter().getCount());
        assertEquals("Drogueria Central", ((TextView) fila(otraLista, 0).findViewById(R.id.item)).getText().toString());
        detalle(main);
    }

    @Test
    public void controlScreenDeliversWithCertificationAndStoresTheEvidence() throws Exception {
        ActivityDetRemisionesEntregas det = detalle(sincronizado());
        ListView lista = (ListView) det.findViewById(R.id.listViewDetRemisiones);
        det.findViewById(R.id.buttonBuscar).performClick();
        fila(lista, 1).findViewById(R.id.buttonIr).performClick();
        ActivityControlRemisiones control = next(det);
        assertEquals("310", texto(control, R.id.textViewIdCliente));
        // Products are listed as quantity then name, one per line, each ending in CRLF.
        assertEquals("24 Gaseosa 350 ml\r\n12 Agua 600 ml\r\n", texto(control, R.id.editTextDetalle));

        ((EditText) control.findViewById(R.id.editTextValor)).setText("150000");
        ((EditText) control.findViewById(R.id.editTextoObservaciones)).setText("Recibe el administrador");
        control.findViewById(R.id.imageButtonValorRecaudado).performClick();

        // Items 0 to 5 run in turn, and each is answered before the next is chosen: 0 is the
        // signature screen, 1 and 2 are scans answered with SCAN_RESULT, 3 is a typed code, and 4
        // and 5 are photographs.
        certificar(control, 0);
        Activity firma = next(control);
        firma.findViewById(R.id.buttonGuardarFirma).performClick();
        pasarResultado(control, firma);
        certificar(control, 1);
        // This first scan ends up in the line's qr_ingresado, while the second becomes a separate
        // queued QR row.
        responder(control, new Intent().putExtra("SCAN_RESULT", "QR-7001"));
        certificar(control, 2);
        responder(control, new Intent().putExtra("SCAN_RESULT", "7702004003508"));
        certificar(control, 3);
        Activity codigo = next(control);
        ((EditText) codigo.findViewById(R.id.editTextCodigoA)).setText("4417");
        codigo.findViewById(R.id.buttonAceptar).performClick();
        pasarResultado(control, codigo);
        certificar(control, 4);
        // Between them, the two photos fill the line's document path and queue an image whose path
        // contains REM_7001.
        pasarResultado(control, fotografiar(next(control)));
        certificar(control, 5);
        pasarResultado(control, fotografiar(next(control)));

        LocationManager lm = (LocationManager) control.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.6097);
        fix.setLongitude(-74.0817);
        // Entregado reads this cached fix. Without one,
        // entregadoWithoutGpsAsksForItAndStoresZeroPosition shows a zero position being stored.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        control.findViewById(R.id.buttonEntregado).performClick();
        si();
        // Item 0 of the outcome dialog stores estadoentregado 1, and item 1 stores 2.
        shadowOf(dialogo()).clickOnItem(0);
        assertTrue(control.isFinishing());

        TDetRemision_entregas linea = db().getDetRemisiones(7001, 0);
        assertEquals(1, linea.getEstadoentregado());
        assertEquals(1, linea.getEstado());
        // The typed text "150000" is stored as a number.
        assertEquals(150000, linea.getValor());
        assertEquals("Recibe el administrador", linea.getObservaciones());
        assertTrue(new File(linea.getPath_firma()).exists());
        assertEquals("QR-7001", linea.getQr_ingresado());
        assertEquals("4417", linea.getCodigo_ingresado());
        assertTrue(new File(linea.getPath_documento()).length() > 0);
        assertEquals("7702004003508", db().getDatosQRSinSincronizar().getQr());
        assertTrue(db().getImagenUpload().getImagen().contains("REM_7001"));
        TDetRemision_entregas enviar = db().getDatosDetRemisionSincronizacion();
        // Coordinates are kept as text, so 4.6097 comes back as the string "4.6097".
        assertEquals("4.6097", enviar.getLatitud_val());
        assertEquals("-74.0817", enviar.getLongitud_val());
    }

    @Test
    public void entregadoWithoutGpsAsksForItAndStoresZeroPosition() throws Exception {
        ActivityDetRemisionesEntregas det = detalle(sincronizado());
        ListView lista = (ListView) det.findViewById(R.id.listViewDetRemisiones);
        det.findViewById(R.id.buttonBuscar).performClick();
        fila(lista, 1).findViewById(R.id.buttonIr).performClick();
        ActivityControlRemisiones control = next(det);
        control.findViewById(R.id.buttonEntregado).performClick();
        si();
        // With no cached fix, the screen asks for GPS by toast but still stores the outcome, with
        // the latitude written as the text of 0.0.
        shadowOf(dialogo()).clickOnItem(1);
        assertEquals("Active su GPS", ShadowToast.getTextOfLatestToast());
        TDetRemision_entregas enviar = db().getDatosDetRemisionSincronizacion();
        assertEquals(2, enviar.getEstadoentregado());
        assertEquals("0.0", enviar.getLatitud_val());
    }

    @Test
    public void novedadPickedOnTheControlScreenIsStored() throws Exception {
        ActivityDetRemisionesEntregas det = detalle(sincronizado());
        ListView lista = (ListView) det.findViewById(R.id.listViewDetRemisiones);
        det.findViewById(R.id.buttonBuscar).performClick();
        fila(lista, 1).findViewById(R.id.buttonIr).performClick();
        ActivityControlRemisiones control = next(det);
        control.findViewById(R.id.buttonNovedad).performClick();
        Activity novedades = next(control);
        tocarFila((ListView) novedades.findViewById(R.id.listViewOpciones), 0);
        pasarResultado(control, novedades);
        assertEquals(7001, db().getDatosDetNovedadRemision().getIddetremision());
        assertEquals(32, db().getDatosDetNovedadRemision().getIdnovedad());
    }

    @Test
    public void valorRecaudadoFromTheRowIsStoredOnTheLine() throws Exception {
        ActivityMainsEntregas main = sincronizado();
        ActivityDetRemisionesEntregas det = detalle(main);
        ListView lista = (ListView) det.findViewById(R.id.listViewDetRemisiones);
        det.findViewById(R.id.buttonBuscar).performClick();
        fila(lista, 0).findViewById(R.id.imageButtonValorRecaudado).performClick();
        Activity valor = next(det);
        ((EditText) valor.findViewById(R.id.editTextValor)).setText("98000");
        ((EditText) valor.findViewById(R.id.editTextoObservaciones)).setText("Pago en efectivo");
        valor.findViewById(R.id.buttonGuardarValor).performClick();
        // Saving finishes the value screen at once, with no confirmation dialog.
        assertTrue(valor.isFinishing());
        TDetRemision_entregas enviar = db().getDatosDetRemisionSincronizacion();
        assertEquals(7002, enviar.getIddetremision());
        assertEquals(98000, enviar.getValor());
        assertEquals("Pago en efectivo", enviar.getObservaciones());

        // the line not yet sent survives the menu re-sync and opening another remision
        shadowOf(det).clickMenuItem(R.id.action_sincronizar_detremision);
        idleUntil(() -> db().cantidadDetRemisiones() == 2 && db().cantidadSubDetRemisiones() == 3);
        assertEquals(98000, db().getDatosDetRemisionSincronizacion().getValor());
        tocarFila((ListView) main.findViewById(R.id.listViewRemisiones), 1);
        next(main);
        // REM-1002 loads one line of its own while the unsent 7002 line and its remark are kept.
        idleUntil(() -> db().cantidadDetRemisiones("REM-1002") == 1 && db().cantidadSubDetRemisiones() == 1);
        assertEquals(7002, db().getDatosDetRemisionSincronizacion().getIddetremision());
        assertEquals("Pago en efectivo", db().getDatosDetRemisionSincronizacion().getObservaciones());
        detalle(main);
        assertEquals(7002, db().getDatosDetRemisionSincronizacion().getIddetremision());
    }

    @Test
    public void returnOfAPickedProductIsStored() throws Exception {
        sincronizado();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDevolucionProductosEntregas.class)
                .putExtra("iddetremision", "7001").putExtra("novedad", "PRODUCTO AVERIADO");
        Activity devolucion = open(intent);
        devolucion.findViewById(R.id.buttonAgregar).performClick();
        // Agregar with empty fields only shows this toast and stores nothing.
        assertEquals("Ingresar todos los valores", ShadowToast.getTextOfLatestToast());

        devolucion.findViewById(R.id.imageButtonProductos).performClick();
        Activity productos = next(devolucion);
        tocarFila((ListView) productos.findViewById(R.id.listViewProductos), 0);
        pasarResultado(devolucion, productos);
        // Row 0 of the product picker puts product id 1046 into the field.
        assertEquals("1046", texto(devolucion, R.id.editTextProducto));
        ((EditText) devolucion.findViewById(R.id.editTextCantidad)).setText("3");
        // radioCaja stores as idtipo 2, and the novedad name from the intent becomes idnovedad 31.
        devolucion.findViewById(R.id.radioCaja).performClick();
        devolucion.findViewById(R.id.buttonAgregar).performClick();
        // Each added return is appended as quantity, unit and product id, ending in CRLF.
        assertEquals("3 Caja 1046\r\n", texto(devolucion, R.id.editTextTodasDevoluciones));
        TDevolucion_entregas guardada = db().getDatosDevolucion();
        assertEquals(1046, guardada.getIdproducto());
        assertEquals(31, guardada.getIdnovedad());
        assertEquals(2, guardada.getIdtipo());
        assertEquals(7001, guardada.getIddetremision());
    }

    @Test
    public void listadoEntregasDownloadsListsAndVerifiesContainers() throws Exception {
        login(R.id.linearEntregas, "operador", "clave123");
        Activity listado = open(new Intent(RuntimeEnvironment.getApplication(), ActivityListadoEntregas.class));
        shadowOf(listado).clickMenuItem(R.id.action_settings);
        // The settings menu downloads the container list. Two containers mark it done, and the
        // stored sync date moves off its initial value.
        idleUntil(() -> db().getListaContenedores().size() == 2);
        assertTrue(!db().getFechaSync().equals("2015/01/01 00:00"));
        ((EditText) listado.findViewById(R.id.editTextBuscar)).setText("TG");
        ListView lista = (ListView) listado.findViewById(R.id.listView);
        // Typing TG leaves one matching container.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("TGHU7654321", lista.getAdapter().getItem(0));

        db().insertImagen(new TImagenes_entregas("MSKU1234565", "/fotos/MSKU_1.jpg", 0));
        db().insertImagen(new TImagenes_entregas("TGHU7654321", "/fotos/TGHU_1.jpg", 0));
        listado.findViewById(R.id.buttonVerificar).performClick();
        // With an image stored for each container, Verificar shows 2. getImagen then returns the
        // stored path, and the transport, cabin colour and brand lists stay empty.
        assertEquals("2", texto(listado, R.id.editTextError2));
        assertEquals("/fotos/TGHU_1.jpg", db().getImagen("TGHU7654321"));
        assertTrue(db().getTransporte().isEmpty() && db().getColorCabina().isEmpty() && db().getMarcavehiculo().isEmpty());
    }

    @Test
    public void serviceSendsEachQueuedKindAndMarksThemSent() throws Exception {
        ActivityDetRemisionesEntregas det = detalle(sincronizado());
        File foto = new File(det.getExternalFilesDir(null), "REM_7001.jpg");
        // A real 40 by 30 JPEG on disk gives every upload a non-empty file. The same file serves
        // as the signature, the document and the novedad image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        ConsultasEntregas q = db();
        q.updateEstadoDetRemision(7001, "1", "4.6097", "-74.0817");
        q.updateQRDetRemision(7001, "QR-7001");
        q.updatePathFirmaDetRemision(7001, foto.getPath());
        q.updatePathDocumentoDetRemision(7001, foto.getPath());
        TImagenesNovedad imagen = new TImagenesNovedad();
        imagen.setImagen(foto.getPath());
        imagen.setIdnovedad(-1);
        imagen.setIddetremision(7001);
        q.insertImagenNovedad(imagen);
        q.insertDetNovedadRemision("PRODUCTO AVERIADO", "7001");
        TDevolucion_entregas devolucion = new TDevolucion_entregas();
        devolucion.setIddetremision(7001);
        devolucion.setIdproducto(1046);
        devolucion.setCantidad(3);
        devolucion.setIdtipo(2);
        devolucion.setIdnovedad(31);
        q.insertDevolucion(devolucion);
        TCodigosQR qr = new TCodigosQR();
        qr.setIddetremision(7001);
        qr.setQr("7702004003508");
        q.insertQRRemision(qr);

        // The service intent was recorded when the module started. It is reused here to build the
        // service directly.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EltetecServiceEntregas.class.getName(), servicio.getComponent().getClassName());
        // created on a device that gives no id, before the session is stored; started twice
        SharedPreferences prefs = det.getSharedPreferences("PrefEltetec", 0);
        String session = prefs.getString("SESSION", null);
        prefs.edit().putString("USUARIO", "").putString("SESSION", "").commit();
        TelephonyManager telefono = (TelephonyManager) det.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telefono).setDeviceId(null);
        // The service is created while the device id is null and the session is blank, and both
        // are restored before any start command. The usuario check below shows that sending uses
        // the values present at start.
        ServiceController<EltetecServiceEntregas> controlador = Robolectric.buildService(EltetecServiceEntregas.class, servicio).create();
        shadowOf(telefono).setDeviceId(IMEI);
        prefs.edit().putString("USUARIO", "operador").putString("SESSION", session).commit();
        // Two start commands in a row. The single row in each server table shows the second one
        // sent no duplicates.
        controlador.startCommand(0, 1).startCommand(0, 2);
        // Polls for up to 120000 ms, idling the main looper every 50 ms so that results handled on
        // the main thread, as in Task4's onPostExecute, can mark rows sent. The loop ends when
        // every queue lookup returns an empty row with id 0.
        long fin = System.currentTimeMillis() + 120000;
        while (!(q.getDetRemisiones(0, 1).getIddetremision() == 0 && q.getDetRemisiones(0, 2).getIddetremision() == 0
                && q.getImagenUpload().getId() == 0 && q.getDatosDetRemisionSincronizacion().getIddetremision() == 0
                && q.getDatosQRSinSincronizar().getIdqr() == 0 && q.getDatosDetNovedadRemision().getIddetremision() == 0
                && q.getDatosDevolucion().getIddetremision() == 0)) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // server.table gives the rows the server received, as a JSON array.
        JSONObject entrega = server.table("entregas").getJSONObject(0);
        assertEquals("1", entrega.getString("estadoentregado"));
        assertEquals("QR-7001", entrega.getString("qr"));
        assertEquals("-74.0817", entrega.getString("longitud"));
        assertEquals("operador", entrega.getString("usuario"));
        assertEquals("31", server.table("novedadesremision").getJSONObject(0).getString("idnovedad"));
        assertEquals("1046", server.table("devoluciones").getJSONObject(0).getString("idproducto"));
        assertEquals("7702004003508", server.table("qrremision").getJSONObject(0).getString("datos"));
        assertEquals(1, server.table("novedadesremision").length());
        assertEquals(1, server.table("devoluciones").length());
        assertEquals(1, server.table("qrremision").length());
        JSONArray imagenes = server.table("imagenesentregas");
        // Three uploads for the signature, document and novedad image, each read from the
        // non-empty file on disk.
        assertEquals(3, imagenes.length());
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(imagenes.getJSONObject(i).getString("archivo")).length() > 0);
        }
        assertEquals("2", imagenes.getJSONObject(1).getString("opcion"));
        assertEquals("uploadimagemovil_entregas_nov.php", imagenes.getJSONObject(2).getString("script"));

        shadowOf(det).clickMenuItem(R.id.action_sincronizar_detremision);
        idleUntil(() -> db().getDetRemisiones(7001, 0).getEstadoentregado() == 1);
        det.findViewById(R.id.imageButtonFE).performClick();
        assertEquals(0, ((ListView) det.findViewById(R.id.listViewDetRemisiones)).getAdapter().getCount());

        int timers = hilosTimer();
        // Destroying the service must stop three timers, so the live count of timer threads drops
        // by exactly 3.
        controlador.destroy();
        idleUntil(() -> hilosTimer() == timers - 3);
    }

    /**
     * Counts live threads whose name starts with Timer-, the default name java.util.Timer gives
     * its thread.
     */
    private static int hilosTimer() {
        int hilos = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive()) {
                hilos++;
            }
        }
        return hilos;
    }
}
