/*
 * Shows one inspection image and lets the user mark a point on it, tag that point with an item
 * from a list, and return the collected tags to the calling activity. The image name, the list
 * items and a record id come from the intent. A background thread downloads the image into the
 * app's external files folder when it is not already there, then shows it on the UI thread. A
 * touch stores the relative point in xd and yd and draws a marker. The list button parses items
 * and opens a single-choice dialog whose choice appends the point and the item to tnovedades. The
 * save button returns the id and tnovedades as the result.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityImagenInspeccion extends Activity {

    /**
     * Touch position as fractions of the image view's measured size; 0.0 for both means no point
     * has been set yet.
     */
    private Double xd;
    private Double yd;
    private AlertDialog.Builder builderSingle;
    private String oplista;
    public String iddetremision;
    /**
     * Accumulated tags, one {x, y, nov} group per choice, separated by commas; it stays empty
     * until a choice is accepted.
     */
    private String tnovedades;
    /**
     * JSON array text whose elements carry a "valor" field; cargar_listado wraps it in an object
     * before parsing.
     */
    private String items = "";
    private RelativeLayout baseLayout;
    /**
     * File name of the image, used both to build the download address and as the file name inside
     * the imageninspecion folder.
     */
    private String nombreimagen="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_imagen_inspeccion);

        /** Changing the ActionBar Color */
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fff1582A")));

        xd=0.0; yd=0.0; oplista="";tnovedades="";

        Bundle parametros = this.getIntent().getExtras();
        if(parametros !=null) {
            items = parametros.getString("items");
            iddetremision = parametros.getString("iddetremision");
            nombreimagen = parametros.getString("nombreimagen");
          try{
              String frase = parametros.getString("frase");
          }catch(Exception er){}

            // The download runs off the main thread; the image is shown once it is there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadFile(nombreimagen);
                    } catch (Exception ex) {
                        saveFile("ER4" + ex.toString());
                    }
                    // Decoding and setting the bitmap need the UI thread, so they are posted back
                    // after the download attempt, whether or not it succeeded; the image is shown
                    // only if the file then exists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String root = getApplicationContext().getExternalFilesDir(null) + "/imageninspecion/";
                            File myDir = new File(root);
                            File imgFile = new  File(myDir,nombreimagen);
                            if(estaDentro(myDir, imgFile) && imgFile.exists()){

                                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                ImageView imagenview = (ImageView) findViewById(R.id.imageViewImagenInspeccion);
                                imagenview.setImageBitmap(myBitmap);

                            }
                        }
                    });
                }
            }).start();

            Toast.makeText(getApplicationContext(), "Imagen "+nombreimagen, Toast.LENGTH_SHORT).show();

        }

        // When the intent has no extras, parametros is null, the exception is swallowed and the
        // phrase view keeps its layout text.
        try{
            String frase = parametros.getString("frase");
            TextView textViewFrase;
            textViewFrase = (TextView) findViewById(R.id.textViewFrase);
            textViewFrase.setText(frase);
        }catch(Exception er){}

        Button botonNovedad = (Button) findViewById(R.id.buttonNovedad);
        botonNovedad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                cargar_listado();
            }
        });

        // The result carries the id received in the intent and tnovedades, which is empty if no
        // tag was added.
        Button botonGuardar = (Button) findViewById(R.id.buttonGuardar);
        botonGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("id", iddetremision);
                data.putExtra("tnovedades", tnovedades);
                setResult(RESULT_OK, data);
                finish();


            }
        });



        final ImageView imagen = (ImageView) findViewById(R.id.imageViewImagenInspeccion);
        baseLayout = (RelativeLayout) findViewById(R.id.baselayout);
        imagen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
            try{


                int[] viewCoords = new int[2];
            ImageView imagen = (ImageView) findViewById(R.id.imageViewImagenInspeccion);
            imagen.getLocationOnScreen(viewCoords);
            // getX and getY are relative to the touched view, while the marker is added to
            // baseLayout at these same values, so it lines up with the touch only when the image
            // view sits at the layout's origin.
            int touchX = (int) ev.getX();
            int touchY = (int) ev.getY();
            int imageX = touchX - viewCoords[0];
            int imageY = touchY - viewCoords[1];

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    addMarker(touchX,touchY, 0,0);

                    // relative position of the touch within the image
                    xd = Double.valueOf(touchX) / Double.valueOf(imagen.getMeasuredWidth());
                    yd = Double.valueOf(touchY) / Double.valueOf(imagen.getMeasuredHeight());
                    break;

                case MotionEvent.ACTION_MOVE:

                    break;

                case MotionEvent.ACTION_UP:

                    break;

            }
                } catch (Exception e1) {

                    Toast.makeText(getApplicationContext(),"B "+ e1.toString(), Toast.LENGTH_SHORT).show();


                }

            // Returning false leaves the event unconsumed; unless the view is clickable the rest
            // of the gesture is not delivered, so only ACTION_DOWN does any work here.
            return false;

            }
        });







    }

    ImageView imgView;
    /**
     * Only one marker is kept: the previous one is removed before a new one is added. The drawable
     * is shifted 10 pixels left and up from the given point, and the raw coordinates are not used.
     */
    public void addMarker(int positionX, int positionY, int rawX, int rawY) {

        Long tsLong = System.currentTimeMillis();
        final RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        try{
            baseLayout.removeView(imgView);
        }catch(Exception e){}

        imgView = new ImageView(this);
        imgView.setImageResource(R.drawable.marker_node);
        imgView.setTag(tsLong);
        imgView.setX(positionX-10);
        imgView.setY(positionY-10);
        imgView.setLayoutParams(imParams);
        baseLayout.addView(imgView);

    }


    Bitmap bmp;
    /**
     * Copies bmp into a mutable ARGB_4444 bitmap and draws a red circle of radius 50 at the fixed
     * centre (200, 200), whatever x and y are. It needs bmp to be set; any exception shows a toast
     * prefixed "A " and returns null.
     */
    private Bitmap drawCircle(Integer x,Integer y) {

        Bitmap bitmap = null;
        try{


        ImageView imagen = (ImageView) findViewById(R.id.imageViewImagenInspeccion);
        bitmap= bmp.copy(Bitmap.Config.ARGB_4444, true);
        bitmap.setPixel(imagen.getWidth(), imagen.getHeight(), 0);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        canvas.drawCircle(200,200,50,paint);
        }catch (Exception e1) {
            Toast.makeText(getApplicationContext(), "A "+ e1.toString(), Toast.LENGTH_SHORT).show();
            bitmap = null;

        }
        return bitmap;
}









    /**
     * Wraps items as { items: ... }, which JSONObject accepts with an unquoted key, then collects
     * each element's "valor" into the dialog options. If items is still "" the parse fails and
     * only a toast is shown. A bad element stops the loop and leaves the remaining slots null.
     */
    private void cargar_listado(){

        try{

            String jsonStr = "{ items:" + items + "}";
            JSONObject jsonObj = new JSONObject(jsonStr);  // parsing json string
            JSONArray cast = jsonObj.getJSONArray("items");

            String[] children=new String[cast.length()];
            try {
                for (int i = 0; i < cast.length(); i++) {  //jsonarray access
                    JSONObject c = cast.getJSONObject(i);
                    children[i]=c.getString("valor");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            popup_list_view(children, "Formularios",this,0);

        } catch (Exception e1) {

            Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Builds a single-choice list dialog from the options; opcion chooses what a selection does,
     * and only 0 has a case, so any other value makes a selection do nothing.
     */
    public void popup_list_view(final String[] opciones,String titulo,Context context,final Integer opcion){
        builderSingle = new AlertDialog.Builder(context);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(titulo);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

        arrayAdapter.addAll(opciones);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                switch (opcion) {
                    case 0:
                        oplista = strName;
                        // A choice is ignored until a point has been touched, because both
                        // fractions are still 0.0.
                        if ((xd==0) & (yd==0)) { Toast.makeText(getApplicationContext(),"Ubique el punto", Toast.LENGTH_SHORT).show(); return;}
                        if (oplista.length()==0) { Toast.makeText(getApplicationContext(),"Seleccione la novedad", Toast.LENGTH_SHORT).show();return;}
                        // Example: xd = 0.25, yd = 0.5 and option A append
                        // {*x*:*0.25*,*y*:*0.5*,*nov*:*A*}; later entries get a leading comma.
                        // Asterisks sit where a JSON string would have double quotes, so the text
                        // is not JSON as it stands.
                        if (tnovedades.toString().length()==0) tnovedades=tnovedades+"{*x*:*"+String.valueOf(xd)+"*,*y*:*"+String.valueOf(yd)+"*,*nov*:*"+oplista+"*}";
                        else tnovedades=tnovedades+",{*x*:*"+String.valueOf(xd)+"*,*y*:*"+String.valueOf(yd)+"*,*nov*:*"+oplista+"*}";
                        break;
                }


            }
        });
        builderSingle.show();

    }






    /**
     * Downloads the named image into the imageninspecion folder unless a file with that name
     * already exists, so each image is fetched at most once per device. The name check runs before
     * any network access. Errors are written to the trace file and shown in a toast on the UI
     * thread, because this method runs on the background thread.
     */
    private void downloadFile(String nombre) {
        try {
            String root = getApplicationContext().getExternalFilesDir(null) + "/imageninspecion/";
            File myDir = new File(root);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            String fname = nombre;
            File file = new File(myDir, fname);
            if (!estaDentro(myDir, file)) {
                throw new IOException("Nombre de imagen no valido: " + nombre);
            }

            // if file doesnt exists, then download it
            if (!file.exists()) {
                String url = "http://www.images-host.example/ico/"+nombre;
                // Lifts the StrictMode thread policy for the calling thread, so the network read
                // below is not blocked by that policy.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // get url fil
                URL myFileUrl = new URL(url);
                // create inputstream from the file
                // and outputstream to where the file will be written
                DataInputStream stream = new DataInputStream(  myFileUrl.openStream());

                // The whole response is read into memory before the file is opened, so a read
                // failure leaves no partial file behind.
                ByteArrayOutputStream contenido = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int leidos;
                try {
                    while ((leidos = stream.read(buffer)) != -1) {
                        contenido.write(buffer, 0, leidos);
                    }
                } finally {
                    stream.close();
                }
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                    fos.write(contenido.toByteArray());
                fos.flush();
                fos.close();
            }
        } catch (final Exception e) {
            saveFile("ER3 " + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "ER3 " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Fetches the image over HttpURLConnection, decodes it into bmImg and writes it back out as
     * PNG; the quality value 90 has no effect on PNG. It overwrites any existing file and shows
     * toasts directly, which needs a thread with a Looper.
     */
    void downloadFile2(String nombre){
        try {
            String root = getApplicationContext().getExternalFilesDir(null) + "/imageninspecion/";
            File myDir = new File(root);

            URL myFileUrl =null;
            String url = "http://www.images-host.example/ico/"+nombre;
            try {
                 myFileUrl= new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String fname = nombre;
            try {
                File file = new File(myDir, fname);
                if (!estaDentro(myDir, file)) {
                    throw new IOException("Nombre de imagen no valido: " + nombre);
                }
                HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bmImg = BitmapFactory.decodeStream(is);
                FileOutputStream out = new FileOutputStream(file);
                bmImg.compress(Bitmap.CompressFormat.PNG, 90, out);

                out.flush();
                out.close();



            } catch (IOException e)
            {
                Toast.makeText(getApplicationContext(), "ER1 " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();


            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ER2 " + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();


        }

    }
    Bitmap bmImg;

    /**
     * Resolves both paths canonically and checks that the file lies under the base folder.
     * Example: a name of ../x.png resolves outside /…/imageninspecion/ and returns false. The
     * added separator stops a sibling folder such as imageninspecion2 from passing the prefix
     * test. Any IOException also returns false.
     */
    private static boolean estaDentro(File base, File archivo) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return archivo.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_imagen_inspeccion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends a line to TraceFile.txt in the app's external files folder: a yyyyMMdd_HHmmss
     * timestamp followed directly by the text and CRLF. The file is then passed to the media
     * scanner so it shows up to media and file browsers. Write errors are shown in a toast posted
     * to the UI thread, because callers include the background download thread.
     */
    private void saveFile(String texto) {
        try
        {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());

            File traceFile = new File(getExternalFilesDir(null), "TraceFile.txt");

            if (!traceFile.exists())
                traceFile.createNewFile();


            BufferedWriter writer = new BufferedWriter( new FileWriter(traceFile,true));

            String contentLine = currentDateandTime + texto + "\r\n";

            writer.write(contentLine);
            writer.close();

            MediaScannerConnection.scanFile(this, new String[] { traceFile.toString() }, null, null);

        } catch (final IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

}
