package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Control Estaciones (1006): vehicles (traerjsonss 23) and drivers (24) from the seed, fuel
 * controls (savejsonss 14, an upsert on device and id) and their signature and photo
 * (uploadimagemovil_control_combustible op 1 and 2, decoded into target/standin-uploads/).
 */
class Estaciones {

    static void register(StandIn s) {
        s.on("traerjsonss.php", 23, request -> StandIn.rows(s.table("vehiculoscontrol")));
        s.on("traerjsonss.php", 24, request -> StandIn.rows(s.table("conductorescontrol")));
        s.on("savejsonss.php", 14, request -> {
            JSONArray controles = s.table("controlestaciones");
            JSONObject control = null;
            for (int i = 0; i < controles.length(); i++) {
                JSONObject row = controles.getJSONObject(i);
                if (row.getString("imei").equals(request.get("imei")) && row.getString("id").equals(request.get("id"))) {
                    control = row;
                }
            }
            if (control == null) {
                control = new JSONObject();
                controles.put(control);
            }
            control.put("imei", request.get("imei")).put("usuario", request.get("usuario"));
            for (String key : new String[] {"id", "placa", "imagen_vehiculo", "firma", "fecha", "kilometraje", "galones", "horometro", "idconductor"}) {
                control.put(key, request.get(key));
            }
            return StandIn.saved(true, "Control " + request.get("id") + " guardado");
        });
        StandIn.Handler upload = request -> {
            File file = StandIn.saveUpload(request, request.get("imei") + "_" + request.get("idcontrol") + "_"
                    + new File(request.get("ImageName")).getName());
            s.table("imagenescontrol").put(new JSONObject().put("imei", request.get("imei"))
                    .put("idcontrol", request.get("idcontrol")).put("opcion", request.get("opcion"))
                    .put("ImageName", request.get("ImageName")).put("fecha", request.get("fecha"))
                    .put("usuario", request.get("usuario")).put("session", request.get("session"))
                    .put("archivo", file.getPath()));
            return "OK";
        };
        s.on("uploadimagemovil_control_combustible.php", 1, upload);
        s.on("uploadimagemovil_control_combustible.php", 2, upload);
    }
}
