package com.example.android.eltetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.instalacion.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import eltetec.tablas.ConsultasAsignacion;
import harness.StandInCase;

/**
 * Steps of the asignación module shared by its tests: the module's main screen from the launcher,
 * the catalog sync, the choice of a container, the pickers, the camera and the service.
 */
public abstract class AsignacionCase extends StandInCase {
    protected ActivityMainAsignacion main;
    protected ConsultasAsignacion db;
    private ServiceController<EltetecService> servicio;

    protected void modulo(int tile) throws Exception {
        main = login(tile, "operador", "clave123");
        db = new ConsultasAsignacion(main);
    }

    protected String estado() {
        return ((TextView) main.findViewById(R.id.textViewEstadoAsignacion)).getText().toString();
    }

    protected void sincronizar() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_sincronizar);
        idleUntil(() -> estado().endsWith("Sincronización terminada"));
    }

    /** Contenedor: ActivityListado downloads (Sincronizar), finds and returns the container. */
    protected void elegirContenedor(String contenedor) throws Exception {
        main.findViewById(R.id.buttonContenedor).performClick();
        Intent pedido = shadowOf(main).getNextStartedActivity();
        ActivityListado listado = open(pedido);
        listado.findViewById(R.id.buttonSincronizar).performClick();
        idleUntil(() -> db.verificarContenedor(contenedor) > 0);
        ((EditText) listado.findViewById(R.id.editTextBuscar)).setText(contenedor);
        ListView lista = listado.findViewById(R.id.listView);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        responder(main, pedido, listado);
    }

    /** A picker button of the main screen: ActivityOpciones lists its values, one is tapped. */
    protected List<String> elegir(int boton, String valor) throws Exception {
        main.findViewById(boton).performClick();
        Intent pedido = shadowOf(main).getNextStartedActivity();
        Activity opciones = open(pedido);
        ListView lista = opciones.findViewById(R.id.listViewOpciones);
        List<String> valores = new ArrayList<String>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            valores.add((String) lista.getAdapter().getItem(i));
        }
        lista.performItemClick(null, valores.indexOf(valor), 0);
        responder(main, pedido, opciones);
        return valores;
    }

    protected String textoBoton(int boton) {
        return ((Button) main.findViewById(boton)).getText().toString();
    }

    /** The system hands a finished screen's result to the screen that started it. */
    protected static void responder(Activity origen, Intent pedido, Activity pantalla) {
        assertTrue(pantalla.isFinishing());
        shadowOf(origen).receiveResult(pedido, shadowOf(pantalla).getResultCode(), shadowOf(pantalla).getResultIntent());
    }

    /** ActivityFotos, started by origen: the camera app writes a JPEG to the output file and answers. */
    protected static String fotografiar(Activity origen) throws Exception {
        Intent pedido = shadowOf(origen).getNextStartedActivity();
        Activity fotos = open(pedido);
        camara(fotos);
        responder(origen, pedido, fotos);
        return shadowOf(fotos).getResultIntent().getStringExtra("path");
    }

    protected static void jpeg(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
    }

    /** One column of the app's local database. */
    protected List<String> columna(String sql) {
        List<String> valores = new ArrayList<String>();
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            valores.add(cursor.getString(0));
        }
        cursor.close();
        return valores;
    }

    /** EltetecService as the host creates it after the login started it. */
    protected void iniciarServicio() {
        servicio = Robolectric.buildService(EltetecService.class).create().startCommand(0, 1);
    }

    protected void detenerServicio() {
        if (servicio != null) {
            servicio.destroy();
        }
    }

    protected int filas(String tabla) throws Exception {
        return server.table(tabla).length();
    }
}
