/*
 * Posts one stored form body to the URL given to execute, off the main thread, and returns the raw
 * reply text. Back on the main thread it logs the reply and reads the object under "r". Only when
 * its success value is "true" does it mark the local row with the given id as sent, through the
 * ConsultasEntregas update that matches opcion. On any failure the row is left unmarked.
 */
package elnorex;

import android.content.Context;
import android.os.AsyncTask;

import com.example.android.eltetec.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import belvilia.tablas_entregas.ConsultasEntregas;

/**
 * Posts one queued entregas record and, when the server answers success, marks its row as sent.
 * opcion 0 is a novedad (detnovedadremision), 1 a return (devolucion), 4 a QR capture (qr); id is
 * the row id. Like TaskReturn, it posts to the execute argument.
 */
public class Task4 extends AsyncTask<String, Void, String> {
    private Context context;
    private UrlEncodedFormEntity entity;
    private int opcion;
    private int id;
    private Utils utils;

    public Task4(String url, UrlEncodedFormEntity entity, int opcion, Context context, int id) {
        this.entity = entity;
        this.opcion = opcion;
        this.context = context;
        this.id = id;
        utils = new Utils(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty when the request throws; onPostExecute then fails to parse "", logs the
        // error and marks nothing.
        String result = "";
        try {
            HttpPost httppost = new HttpPost(params[0]);
            httppost.setEntity(entity);
            HttpResponse resp = new DefaultHttpClient().execute(httppost);
            result = EntityUtils.toString(resp.getEntity());
        } catch (Exception e) {
            utils.saveFile("ERR TASK4 " + e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Every reply is traced, the empty one from a failed request included, with opcion to tell
        // the record kinds apart.
        utils.saveFile("TASK4 " + opcion + " " + result);
        try {
            JSONObject r = new JSONObject(result).getJSONObject("r");
            // Anything other than the text "true", such as "false" or a missing key that makes
            // getString throw, leaves the row unsent.
            if (!r.getString("success").equals("true")) {
                return;
            }
            ConsultasEntregas consultasEntregas = new ConsultasEntregas(context);
            // Only opcion 0, 1 and 4 mark a row; any other value still gets the post and the log
            // line, but nothing is updated.
            switch (opcion) {
                case 0:
                    consultasEntregas.updateEstadoDetNovedadRemision(id);
                    break;
                case 1:
                    consultasEntregas.updateEstadoDevolucion(id);
                    break;
                case 4:
                    consultasEntregas.updateQRUpload(id);
                    break;
            }
        } catch (Exception e) {
            utils.saveFile("ERR TASK4 " + e.toString());
        }
    }
}
