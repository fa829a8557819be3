package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asignación, Inspecciones and Recibo (1001, 1003, 1007): containers, catalogs, citas,
 * novedades, forms, radar and their uploads.
 * <p>
 * Containers (table contenedores) are trips with a container: {@code fecha} is when it was
 * assigned, {@code fecha_fin} (absent while in process) when the trip ended. Saves are kept in
 * asignaciones, inspecciones, recuperados, novedadesreportadas and imagenesrecibidas; uploaded
 * images are decoded into target/standin-uploads/.
 */
class Asignacion {
    /** Catalog download ops 40-49: the table each returns, rows keyed by the app's column names. */
    static final String[] CATALOGOS = {"transporte", "colorcabina", "marcavehiculo", "clientesasignacion", "rutas",
            "novedadesasignacion", "tipoformulario", "tipoinspeccion", "tipoestadocita", "sinrecuperar"};
    static final String[] CLAVES_CONTENEDOR = {"contenedor", "conductor", "placa", "placavehiculo", "transporte",
            "tamcontenedor", "colorcabina", "marcavehiculo", "idcliente", "idviaje"};
    static final String[] CLAVES_CITA = {"idcita", "idviaje", "fecha", "tipocita", "contenedor", "estadocita",
            "responsable", "idcliente", "direccion_origen", "direccion_destino", "placavehiculo", "conductor",
            "celular", "observacion"};

    static void register(StandIn s) {
        for (int i = 0; i < CATALOGOS.length; i++) {
            final String tabla = CATALOGOS[i];
            s.on("traerjsonss.php", 40 + i, request -> StandIn.rows(s.table(tabla)));
        }
        // containers by contenedor (prefix, whatever their state) or assigned after fecha and in
        // process; op 3 has the same keys, as ActivityListado's Sincronizar reads placa too
        s.on("traerjsonss.php", 2, request -> contenedores(s, request));
        s.on("traerjsonss.php", 3, request -> contenedores(s, request));
        // containers whose trip ended after fecha
        s.on("traerjsonss.php", 11, request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : filas(s.table("contenedores"))) {
                if (c.has("fecha_fin") && fecha(c.getString("fecha_fin")).compareTo(fecha(request.get("fecha"))) > 0) {
                    rows.put(new JSONObject().put("contenedor", c.getString("contenedor")));
                }
            }
            return StandIn.rows(rows);
        });
        s.on("traerjsonss.php", 20, request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : filas(s.table("citas"))) {
                rows.put(copia(c, CLAVES_CITA));
            }
            return StandIn.rows(rows);
        });

        // the asignación of a container: its row takes the new data, which op 2 then returns
        s.on("savejsonss.php", 1, request -> {
            JSONObject c = buscar(s.table("contenedores"), "contenedor", request.get("contenedor"));
            if (c == null) {
                return StandIn.saved(false, "Contenedor no encontrado " + request.get("contenedor"));
            }
            c.put("conductor", request.get("conductor")).put("placavehiculo", request.get("placa"))
                    .put("placa", request.get("unidad")).put("transporte", request.get("transporte"))
                    .put("tamcontenedor", request.get("tamcontenedor")).put("colorcabina", request.get("colorcabina"))
                    .put("marcavehiculo", request.get("marcavehiculo"));
            s.table("asignaciones").put(registro(request));
            return StandIn.saved(true, "Asignacion guardada");
        });
        // a received unit leaves the list of units still to be received
        s.on("savejsonss.php", 5, request -> {
            JSONArray pendientes = s.table("sinrecuperar");
            for (int i = pendientes.length() - 1; i >= 0; i--) {
                if (pendientes.getJSONObject(i).getString("unidad").equals(request.get("placa"))) {
                    pendientes.remove(i);
                }
            }
            s.table("recuperados").put(registro(request));
            return StandIn.saved(true, "Unidad recibida");
        });
        // inspections: upsert on (device, local id), the server numbers them
        s.on("savejsonss.php", 11, request -> {
            JSONArray inspecciones = s.table("inspecciones");
            JSONObject previa = null;
            for (JSONObject i : filas(inspecciones)) {
                if (i.getString("imei").equals(request.get("imei")) && i.getString("id").equals(request.get("id"))) {
                    previa = i;
                }
            }
            JSONObject nueva = registro(request);
            if (previa == null) {
                nueva.put("idinspeccion", 5001 + inspecciones.length());
                inspecciones.put(nueva);
            } else {
                nueva.put("idinspeccion", previa.getInt("idinspeccion"));
                inspecciones.put(filas(inspecciones).indexOf(previa), nueva);
            }
            JSONObject r = new JSONObject().put("success", "true").put("msg", "Inspeccion guardada")
                    .put("idinspeccion", String.valueOf(nueva.getInt("idinspeccion")));
            return new JSONObject().put("r", r).toString();
        });
        s.on("savejsonss.php", 12, request -> {
            JSONObject cita = buscar(s.table("citas"), "idcita", request.get("idcita"));
            if (cita == null) {
                return StandIn.saved(false, "Cita no encontrada");
            }
            cita.put("estadocita", request.get("estado"));
            return StandIn.saved(true, "Cita actualizada");
        });
        // novedades: op 16 opens one (keyed by device and idsincro), op 17 says its photos are up
        s.on("savejsonss.php", 16, request -> {
            if (novedad(s, request) == null) {
                s.table("novedadesreportadas").put(registro(request).put("fotos", "pendientes"));
            }
            return StandIn.saved(true, "Novedad guardada");
        });
        s.on("savejsonss.php", 17, request -> {
            JSONObject novedad = novedad(s, request);
            if (novedad == null) {
                return StandIn.saved(false, "Novedad no encontrada");
            }
            novedad.put("fotos", "completas");
            return StandIn.saved(true, "Fotos de la novedad completas");
        });
        s.on("uploadimagemovil5.php", 1, request -> {
            String nombre = request.get("ImageName").replaceAll("[^A-Za-z0-9._-]", "_");
            StandIn.saveUpload(request, nombre);
            JSONObject imagen = registro(request).put("archivo", nombre);
            imagen.remove("base64");
            s.table("imagenesrecibidas").put(imagen);
            return "OK";
        });
    }

    private static String contenedores(StandIn s, StandIn.Request request) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject c : filas(s.table("contenedores"))) {
            boolean pedido = request.get("contenedor") != null
                    ? c.getString("contenedor").startsWith(request.get("contenedor"))
                    : !c.has("fecha_fin") && fecha(c.getString("fecha")).compareTo(fecha(request.get("fecha"))) > 0;
            if (pedido) {
                rows.put(copia(c, CLAVES_CONTENEDOR));
            }
        }
        return StandIn.rows(rows);
    }

    /** Dates arrive as 2015/01/01 00:00 (the app's first sync) or as SQLite's 2024-05-01 08:00:00. */
    private static String fecha(String fecha) {
        return fecha == null ? "" : fecha.trim().replace('/', '-');
    }

    private static JSONObject novedad(StandIn s, StandIn.Request request) throws Exception {
        for (JSONObject n : filas(s.table("novedadesreportadas"))) {
            if (n.getString("imei").equals(request.get("imei")) && n.getString("idsincro").equals(request.get("idsincro"))) {
                return n;
            }
        }
        return null;
    }

    /** Every parameter of a save, as the backend stores it. */
    private static JSONObject registro(StandIn.Request request) throws Exception {
        JSONObject fila = new JSONObject();
        for (String clave : request.params.keySet()) {
            fila.put(clave, request.get(clave));
        }
        return fila;
    }

    private static JSONObject copia(JSONObject fila, String[] claves) throws Exception {
        JSONObject copia = new JSONObject();
        for (String clave : claves) {
            copia.put(clave, fila.get(clave));
        }
        return copia;
    }

    private static JSONObject buscar(JSONArray tabla, String clave, String valor) throws Exception {
        for (JSONObject fila : filas(tabla)) {
            if (fila.getString(clave).equals(valor)) {
                return fila;
            }
        }
        return null;
    }

    private static java.util.List<JSONObject> filas(JSONArray tabla) throws Exception {
        java.util.List<JSONObject> filas = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < tabla.length(); i++) {
            filas.add(tabla.getJSONObject(i));
        }
        return filas;
    }
}
