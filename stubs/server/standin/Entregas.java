package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Entregas (1002): remisiones, their lines and products, deliveries, novedades, returns
 * and their uploads.
 * traerjsonss 50 remisiones, 51 novedades, 52 productos, 53 tipos de finalizacion (keys = the
 * app's column names); 8 lines and 25 products of a remision; savejsonss 2 delivered line (upsert
 * on iddetremision; its estadoentregado is the estado op 8 returns), 3 novedad, 4 return, 19 QR;
 * uploadimagemovil_entregas.php (op 1 firma, 2 documento) and uploadimagemovil_entregas_nov.php
 * write the decoded image under target/standin-uploads/entregas.
 */
class Entregas {

    static void register(StandIn s) {
        s.on("traerjsonss.php", 50, request -> StandIn.rows(s.table("remisiones")));
        s.on("traerjsonss.php", 51, request -> StandIn.rows(s.table("novedadesentregas")));
        s.on("traerjsonss.php", 52, request -> StandIn.rows(s.table("productos")));
        s.on("traerjsonss.php", 53, request -> StandIn.rows(s.table("tiposfinalizacion")));
        s.on("traerjsonss.php", 8, request -> {
            JSONArray lines = new JSONArray();
            for (JSONObject line : lineas(s, request.get("remision"))) {
                JSONObject entrega = find(s.table("entregas"), "iddetremision", line.getInt("iddetremision"));
                JSONObject copy = new JSONObject(line.toString());
                if (entrega != null) {
                    copy.put("estado", entrega.optInt("estadoentregado", 0));
                }
                lines.put(copy);
            }
            return StandIn.rows(lines);
        });
        s.on("traerjsonss.php", 25, request -> {
            JSONArray productos = new JSONArray();
            JSONArray subdet = s.table("subdetremisiones");
            for (JSONObject line : lineas(s, request.get("remision"))) {
                for (int i = 0; i < subdet.length(); i++) {
                    if (subdet.getJSONObject(i).getInt("iddetremision") == line.getInt("iddetremision")) {
                        productos.put(subdet.getJSONObject(i));
                    }
                }
            }
            return StandIn.rows(productos);
        });
        s.on("savejsonss.php", 2, request -> {
            int id = request.getInt("iddetremision");
            if (find(s.table("detremisiones"), "iddetremision", id) == null) {
                return StandIn.saved(false, "Entrega no valida");
            }
            JSONObject entrega = find(s.table("entregas"), "iddetremision", id);
            if (entrega == null) {
                entrega = new JSONObject();
                s.table("entregas").put(entrega);
            }
            for (String key : new String[]{"iddetremision", "fecha_visita", "valor", "estadoentregado", "observaciones", "latitud", "longitud", "qr"}) {
                entrega.put(key, request.get(key) == null ? JSONObject.NULL : request.get(key));
            }
            entrega.put("imei", request.get("imei")).put("usuario", request.get("usuario"));
            return StandIn.saved(true, "Entrega guardada");
        });
        s.on("savejsonss.php", 3, request -> store(s, "novedadesremision", request, "iddetremision", "idnovedad", "fecha"));
        s.on("savejsonss.php", 4, request -> store(s, "devoluciones", request,
                "iddetremision", "idnovedad", "cantidad", "tipo", "idproducto", "fecha", "iddevolucion"));
        s.on("savejsonss.php", 19, request -> store(s, "qrremision", request, "iddetremision", "datos"));
        for (int op = 1; op <= 2; op++) {
            s.on("uploadimagemovil_entregas.php", op, request -> upload(s, request, "opcion", "valor"));
        }
        s.on("uploadimagemovil_entregas_nov.php", 0, request -> upload(s, request, "id", "idnovedad", "iddetremision"));
    }

    /** The seeded lines of the remision named by its text. */
    static java.util.List<JSONObject> lineas(StandIn s, String remision) throws Exception {
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        JSONObject rem = null;
        JSONArray remisiones = s.table("remisiones");
        for (int i = 0; i < remisiones.length(); i++) {
            if (remisiones.getJSONObject(i).getString("remision").equals(remision)) {
                rem = remisiones.getJSONObject(i);
            }
        }
        JSONArray lines = s.table("detremisiones");
        for (int i = 0; rem != null && i < lines.length(); i++) {
            if (lines.getJSONObject(i).getInt("idremision") == rem.getInt("idremision")) {
                found.add(lines.getJSONObject(i));
            }
        }
        return found;
    }

    static JSONObject find(JSONArray rows, String key, int value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt(key, Integer.MIN_VALUE) == value) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Appends the named fields of the request to a table; all of them are required. */
    static String store(StandIn s, String table, StandIn.Request request, String... keys) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            if (request.get(key) == null) {
                return StandIn.saved(false, "Falta " + key);
            }
            row.put(key, request.get(key));
        }
        s.table(table).put(row.put("imei", request.get("imei")));
        return StandIn.saved(true, "Guardado");
    }

    /** Decodes base64 into a file named ImageName and records it with the named fields. */
    static String upload(StandIn s, StandIn.Request request, String... keys) throws Exception {
        File file = StandIn.saveUpload(request, "entregas/" + new File(request.get("ImageName")).getName());
        JSONObject row = new JSONObject().put("script", request.path.substring(request.path.lastIndexOf('/') + 1))
                .put("op", request.get("op")).put("ImageName", request.get("ImageName")).put("archivo", file.getPath());
        for (String key : keys) {
            row.put(key, request.get(key));
        }
        s.table("imagenesentregas").put(row);
        return "OK";
    }
}
