/*
 * Posts URL-encoded form parameters with HttpURLConnection in the background and hands the
 * response to a delegate on the main thread. Construction loads the base address, session, user
 * and device id from shared preferences and builds the full url exposed by getUrl. doInBackground
 * posts to params[0] and writes the builder's encoded query as the body. The delegate receives the
 * body of a 200 or 201 response, or null for any other status. It gets an empty string when an
 * exception reaches the outer catch, or the exception text with extra set to "ERROR" when the
 * output stream cannot be opened.
 */
package elnorex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.example.android.eltetec.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class TaskReturn2  extends AsyncTask<String,Void,String>
{
    private Context context;
    /**
     * Holds the form parameters; its encoded query string becomes the POST body.
     */
    private Uri.Builder builder ;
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
        void postError(String error);
    }
    public IApiAccessResponse delegate = null;

    //constructor
    public TaskReturn2(String url, Uri.Builder builder,int opcion,Context context){
        // Loads the configuration before the url is built, since the url needs urlBase and urlAdd;
        // id stays 0 and extra stays empty.
        utils = new Utils(context);
        this.builder=builder;
        this.opcion=opcion;
        this.context=context;
        cargar_configuracion();
        this.url=urlBase+url+urlAdd;
        // Traced without urlAdd: the trace file must not hold the session or the device id.
        utils.saveFile("URL 1"+urlBase+url);
    }

    public TaskReturn2(String url, Uri.Builder builder,int opcion,Context context,int id,String extra){
        utils = new Utils(context);
        this.builder=builder;
        this.opcion=opcion;
        this.id=id;
        this.extra=extra;
        this.context=context;
        cargar_configuracion();
        this.url=urlBase+url+urlAdd;

        utils.saveFile("URL 1"+urlBase+url);
    }
    public String getUrl () {return url;};

    /**
     * Each inner catch only logs, except the output stream's, which returns the error. A failed
     * step leaves url, conn or writer null, the next use throws NullPointerException, and the
     * outer catch returns "".
     */
    @Override
    protected String doInBackground(String... params) {

        String result="";
        try
        {
            //conexión HTTP
            URL url = null;
            try {
                // params[0] is the target; the url field built by the constructor is not used
                // here.
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                utils.saveFile("E1 "+e.toString());
                e.printStackTrace();
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                utils.saveFile("E2 "+e.toString());
                e.printStackTrace();
            }
            try {
                conn.setRequestMethod("POST");
                // A connect timeout surfaces in getOutputStream and is returned as error text. A
                // read timeout surfaces while reading the response and yields an empty string.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(20000);
            } catch (ProtocolException e) {
                utils.saveFile("E3 "+e.toString());
                e.printStackTrace();
            }
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or that call throws.
            conn.setDoOutput(true);

            //Enviar parametros
            OutputStream os = null;
            try {
                os=conn.getOutputStream();
            } catch (IOException e) {
                // The delegate gets the error once, from onPostExecute on the main thread, with
                // extra "ERROR".
                extra = "ERROR";
                utils.saveFile("E4 "+e.toString());
                e.printStackTrace();
                return e.toString();
            }
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                utils.saveFile("E5 "+e.toString());
            }
            try {
                // getEncodedQuery returns null when the builder holds no parameters. Writing null
                // then throws NullPointerException, which the outer catch turns into an empty
                // string.
                String query = this.builder.build().getEncodedQuery();
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // The connection is already open from getOutputStream, so this call has no effect.
                conn.connect();

                //Recibir resultados
                int status=conn.getResponseCode();
                // Only 200 and 201 read the body; any other status yields null, which
                // convertStandardJSONString passes through to the delegate unchanged.
                switch(status) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Each line, the last one included, gets a newline, so a one-line body
                            // ok comes back as ok followed by a newline.
                            sb.append(line+"\n");
                        }
                        br.close();
                        System.out.println(sb.toString());
                        result=sb.toString();
                        break;
                    default:
                        result=null;
                        if (conn != null) {
                            try {
                                conn.disconnect();
                            } catch (Exception e) {
                                utils.saveFile("E6 "+e.toString());
                            }
                        }
                }
            } catch (IOException e) {
                e.printStackTrace();
                utils.saveFile("E7 "+e.toString());
                // Errors while writing the body or reading the response become an empty string,
                // unlike the null given for an unexpected status.
                result="";
            }
        }
        catch(Exception e){
            result="";
            utils.saveFile("E11 "+e.toString());

        }

        return result;

    }

    public String convertStandardJSONString(String data_json) {
        // a non-2xx response leaves no body to convert
        if (data_json == null) {
            return null;
        }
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
     * Must run before the url is assembled in the constructors. A null device id is sent as the
     * text "null", and the values are appended without URL encoding.
     */
    private void cargar_configuracion(){
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PrefEltetec",Context.MODE_PRIVATE);
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission; without it getDeviceId throws SecurityException, which
        // escapes the constructor.
        imei=mngr.getDeviceId();
        session=prefs.getString("SESSION","");
        usuario=prefs.getString("USUARIO","");
        urlBase=prefs.getString("URLBASE","");
        urlAdd="&imei="+imei+"&session="+session+"&usuario="+usuario;
    }

}
