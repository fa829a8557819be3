/*
 * Sends a form-encoded POST with Apache HttpClient in the background and hands the response body
 * to a delegate on the main thread. The constructor reads the base address, session, user and
 * device id from shared preferences and builds the full url, which getUrl exposes. doInBackground
 * posts to params[0], not to that field, so the url must be passed to execute. onPostExecute logs
 * the result, unwraps quoted JSON with convertStandardJSONString, and passes it with the opcion,
 * id and extra given at construction to the delegate.
 */
package elnorex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.example.android.eltetec.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TaskReturn  extends AsyncTask<String,Void,String>
{
    private Context context;
    private UrlEncodedFormEntity entity;
    private int opcion;
    private int id=0;
    private String extra="";
    private String url;
    public String f;
    private Utils utils;

    private String session="";
    private String usuario="";
    private String imei="";
    private String urlAdd="";
    private String urlBase="";


    //Interface para recoger información
    public interface IApiAccessResponse {
        void postResult(String salida,Integer opcion,int id,String extra);
    }
    public IApiAccessResponse delegate = null;


    public TaskReturn(String url, UrlEncodedFormEntity entity,int opcion,Context context){
        utils = new Utils(context);
        this.entity=entity;
        this.opcion=opcion;
        this.context=context;
        cargar_configuracion();
        // Must come after cargar_configuracion, which fills urlBase and urlAdd. urlAdd starts with
        // '&', so the url passed in must already contain '?'.
        this.url=urlBase+url+urlAdd;
        // Traced without urlAdd: the trace file must not hold the session or the device id.
        utils.saveFile("URL 1"+urlBase+url);
    }

    /**
     * Same as the four-argument constructor, but also stores id and extra, which the delegate
     * receives back unchanged.
     */
    public TaskReturn(String url, UrlEncodedFormEntity entity,int opcion,Context context,int id,String extra){
        utils = new Utils(context);
        this.entity=entity;
        this.opcion=opcion;
        this.id=id;
        this.extra=extra;
        this.context=context;
        cargar_configuracion();
        this.url=urlBase+url+urlAdd;

        utils.saveFile("URL 1"+urlBase+url);
    }
    public String getUrl () {return url;};

    @Override
    protected String doInBackground(String... params) {
        String result="";
        try
        {
            // Posts to the argument given to execute; the url field is only used for logging here.
            HttpPost httppost = new HttpPost(params[0]);

            utils.saveFile("URL 2"+url.replace(urlAdd,""));
            utils.saveFile("ARG"+params[0].replace(urlAdd,""));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httppost.setEntity(entity);
            httppost.setHeader("Accept-Charset", "utf-8");
            HttpResponse resp = httpClient.execute(httppost);
            HttpEntity ent = resp.getEntity();
            // The body is read whatever the status code, so an error page reaches the delegate
            // like a normal response.
            result = EntityUtils.toString(ent);


        }
        catch(Exception e){
            // Any failure leaves result empty; f keeps the argument, the result and the exception
            // text for later inspection.
            utils.saveFile("ERR "+e.toString()+" "+params[0].replace(urlAdd,""));
            f = params[0] + " " + result + " " + e.toString();
            e.printStackTrace();
        }

        return result;

    }



    /**
     * Unwraps JSON sent as a quoted string: every backslash is dropped, then the quotes around
     * braces. For example "{\"a\":1}", with its outer quotes, first loses the backslashes to
     * become "{"a":1}". Then the leading "{ and the trailing }" become { and }, giving {"a":1}.
     */
    public String convertStandardJSONString(String data_json) {
        data_json = data_json.replace("\\", "");
        data_json = data_json.replace("\"{", "{");
        data_json = data_json.replace("}\",", "},");
        data_json = data_json.replace("}\"", "}");
        return data_json;
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        utils.saveFile("Resultado "+result);
        utils.saveFile("Opcion "+opcion);
        if (delegate!= null)
            delegate.postResult(convertStandardJSONString(result),opcion,id,extra);

    }


    /**
     * A device without an id gives imei null, which is sent as the text "null". The values are
     * appended to the query without URL encoding.
     */
    private void cargar_configuracion(){
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PrefEltetec",Context.MODE_PRIVATE);
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs the phone-state permission; without it this call throws
        // SecurityException, which escapes the constructor.
        imei=mngr.getDeviceId();
        session=prefs.getString("SESSION","");
        usuario=prefs.getString("USUARIO","");
        urlBase=prefs.getString("URLBASE","");
        urlAdd="&imei="+imei+"&session="+session+"&usuario="+usuario;
    }

}
