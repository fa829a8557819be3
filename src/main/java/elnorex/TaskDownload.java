package elnorex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL passed as the first argument into a fixed temporary file. On the UI thread,
 * once the download is complete, it then moves that file to path and notifies the delegate.
 */
public class TaskDownload extends AsyncTask<String, Integer, String> {

    //Interface para recoger información
    public interface IApiAccessResponse {
        void postResult();
    }
    public IApiAccessResponse delegate = null;


    private Context context;
    private PowerManager.WakeLock mWakeLock;
    ProgressDialog mProgressDialog;
    private String path;

    public TaskDownload(Context context,ProgressDialog mProgressDialog, String path) {
        this.context=context;
        this.mProgressDialog=mProgressDialog;
        this.path=path;

    }



    @Override
    protected String doInBackground(String... str_url) {
        InputStream dataInputStream = null;
        OutputStream dataOutputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(str_url[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
            }

            // this will be used to write the downloaded data into the local filesystem
            File file=new File("/sdcard/mapsforge/tmp.dw");

            // Creates the parent folder if it is missing. A failure in createNewFile is only
            // logged, and the FileOutputStream below creates or truncates the file anyway.
            if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This is -1 when the server sends no length, and then no progress is published.
            int fileLength = urlConnection.getContentLength();

            // download the file
            dataInputStream = urlConnection.getInputStream();
            dataOutputStream = new FileOutputStream("/sdcard/mapsforge/tmp.dw");

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = dataInputStream.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    dataInputStream.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known

                    publishProgress((int) (total * 100 / fileLength));
                dataOutputStream.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (dataOutputStream != null)
                    dataOutputStream.close();
                if (dataInputStream != null)
                    dataInputStream.close();
            } catch (IOException ignored) {
            }

            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mProgressDialog.setProgress(progress[0]);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();

        // An error string means the download failed: the partial temporary file is not moved to
        // path and the delegate is not notified. The delegate is notified whether or not renameTo
        // succeeded.
        if (result.length() > 0)
            return;
        String tmpFilePath = "/sdcard/mapsforge/tmp.dw";
        File from = new File(tmpFilePath);
        File to = new File(path);

        from.renameTo(to);


        if (delegate != null)
            delegate.postResult();

    }
}
