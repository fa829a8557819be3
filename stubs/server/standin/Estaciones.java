package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Control Estaciones (1006): vehicles (traerjsonss 23) and drivers (24) from the seed, fuel
 * controls (savejsonss 14, an upsert on device and id) and their signature and photo
 * (uploadimagemovil_control_combustible op 1 and 2, decoded into target/standin-uploads/).
 */
class Estaciones {
    static final File UPLOADS = new File("target/standin-uploads");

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
            UPLOADS.mkdirs();
            File file = new File(UPLOADS, request.get("imei") + "_" + request.get("idcontrol") + "_" + new File(request.get("ImageName")).getName());
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(request.get("base64")));
            s.table("imagenescontrol").put(new JSONObject().put("imei", request.get("imei"))
                    .put("idcontrol", request.get("idcontrol")).put("opcion", request.get("opcion"))
                    .put("ImageName", request.get("ImageName")).put("fecha", request.get("fecha"))
                    .put("usuario", request.get("usuario")).put("archivo", file.getPath()));
            return "OK";
        };
        s.on("uploadimagemovil_control_combustible.php", 1, upload);
        s.on("uploadimagemovil_control_combustible.php", 2, upload);
    }
}
