package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plataforma (1004): trips in process, summary, history, reports and the offline map.
 * Tables: viajesplataforma (the trips, estado FINALIZADO when done), posiciones (idviaje, fecha,
 * localizacion, eventof, velocidad, rumbo, bateria, latitud, longitud; others may append to it),
 * seguimientos (idviaje, fecha, observacion, tiposeguimiento).
 */
class Plataforma {
    /** Rows of a history page: the app asks for the next page once 40 rows are shown. */
    static final int PAGINA = 40;

    static void register(StandIn s) {
        // Trips in process with their last position (the app's fixed placa selects nothing here).
        s.on("traerjsonss.php", 12, request -> {
            JSONArray r = new JSONArray();
            for (JSONObject viaje : enProceso(s)) {
                List<JSONObject> posiciones = deViaje(s.table("posiciones"), viaje.getString("idviaje"));
                JSONObject ultima = posiciones.isEmpty() ? new JSONObject() : posiciones.get(0);
                JSONObject row = new JSONObject();
                for (String key : new String[]{"idviaje", "contenedor", "cliente", "estado", "placavehiculo",
                        "ruta", "conductor", "unidad", "transporte", "pviaje"}) {
                    row.put(key, viaje.getString(key));
                }
                for (String key : new String[]{"fecha", "localizacion", "latitud", "longitud", "velocidad",
                        "rumbo", "bateria"}) {
                    row.put(key, ultima.optString(key, ""));
                }
                r.put(row);
            }
            return StandIn.rows(r);
        });
        // Summary: trips in process by estado.
        s.on("traerjsonss.php", 26, request -> {
            Map<String, Integer> cantidades = new LinkedHashMap<String, Integer>();
            for (JSONObject viaje : enProceso(s)) {
                cantidades.merge(viaje.getString("estado"), 1, Integer::sum);
            }
            JSONArray r = new JSONArray();
            for (Map.Entry<String, Integer> e : cantidades.entrySet()) {
                r.put(new JSONObject().put("tipo", e.getKey()).put("cantidad", String.valueOf(e.getValue())));
            }
            return StandIn.rows(r);
        });
        // History of a trip, latest first, page pg.
        s.on("traerjsonss.php", 13, request -> {
            List<JSONObject> posiciones = deViaje(s.table("posiciones"), request.get("idviaje"));
            int desde = request.getInt("pg") * PAGINA;
            JSONArray r = new JSONArray();
            for (int i = desde; i >= 0 && i < posiciones.size() && i < desde + PAGINA; i++) {
                JSONObject p = posiciones.get(i);
                JSONObject row = new JSONObject();
                for (String key : new String[]{"fecha", "localizacion", "eventof", "velocidad", "rumbo", "bateria"}) {
                    row.put(key, p.optString(key, ""));
                }
                r.put(row);
            }
            return StandIn.rows(r);
        });
        // Reports of a trip, latest first.
        s.on("traerjsonss.php", 14, request -> {
            JSONArray r = new JSONArray();
            for (JSONObject seguimiento : deViaje(s.table("seguimientos"), request.get("idviaje"))) {
                r.put(new JSONObject().put("fecha", seguimiento.getString("fecha"))
                        .put("observacion", seguimiento.getString("observacion"))
                        .put("tiposeguimiento", seguimiento.getString("tiposeguimiento")));
            }
            return StandIn.rows(r);
        });
        // The offline map: a small file of its own, stubs/mapas/colombia.map.
        s.serveFiles("mapas", "stubs/mapas");
    }

    static List<JSONObject> enProceso(StandIn s) throws Exception {
        List<JSONObject> viajes = new ArrayList<JSONObject>();
        JSONArray tabla = s.table("viajesplataforma");
        for (int i = 0; i < tabla.length(); i++) {
            if (!"FINALIZADO".equals(tabla.getJSONObject(i).getString("estado"))) {
                viajes.add(tabla.getJSONObject(i));
            }
        }
        return viajes;
    }

    /** Rows of the table for the trip, latest fecha first. */
    static List<JSONObject> deViaje(JSONArray tabla, String idviaje) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < tabla.length(); i++) {
            if (tabla.getJSONObject(i).optString("idviaje").equals(idviaje)) {
                rows.add(tabla.getJSONObject(i));
            }
        }
        rows.sort((a, b) -> b.optString("fecha").compareTo(a.optString("fecha")));
        return rows;
    }
}
