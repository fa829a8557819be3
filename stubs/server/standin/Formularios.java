package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Forms, signatures, reference images and the radar list of the asignación module.
 */
class Formularios {

    static void register(StandIn s) {
        // Reference images of the image-annotation fields: GET ico/<name>.
        s.serveFiles("ico", "stubs/ico");

        // Radar list (vehicles for "Seguimiento al paso").
        s.on("traerjsonss.php", 33, request -> StandIn.rows(s.table("radar")));

        // A form's answers: upsert on the device's idcontrol (formularios._id).
        s.on("savejsonss.php", 18, request -> {
            JSONObject row = new JSONObject()
                    .put("imei", request.get("imei"))
                    .put("usuario", request.get("usuario"))
                    .put("idcontrol", request.getInt("idcontrol"))
                    .put("idformulario", request.get("idformulario"))
                    .put("contenedor", request.get("contenedor"))
                    .put("fecha", request.get("fecha"))
                    .put("json", new JSONObject(request.get("json")));
            JSONArray formularios = s.table("formularios");
            for (int i = 0; i < formularios.length(); i++) {
                JSONObject old = formularios.getJSONObject(i);
                if (old.getString("imei").equals(row.getString("imei")) && old.getInt("idcontrol") == row.getInt("idcontrol")) {
                    formularios.put(i, row);
                    return StandIn.saved(true, "Formulario actualizado");
                }
            }
            formularios.put(row);
            return StandIn.saved(true, "Formulario guardado");
        });

        // A signature: the decoded image is written under target/standin-uploads/.
        s.on("upload_firma.php", request -> {
            File file = StandIn.saveUpload(request, new File(request.get("ImageName")).getName());
            s.table("firmas").put(new JSONObject()
                    .put("imei", request.get("imei"))
                    .put("usuario", request.get("usuario"))
                    .put("idcontrol", request.getInt("idcontrol"))
                    .put("fecha", request.get("fecha"))
                    .put("ImageName", file.getName())
                    .put("archivo", file.getPath()));
            return StandIn.saved(true, "Firma recibida");
        });
    }
}
