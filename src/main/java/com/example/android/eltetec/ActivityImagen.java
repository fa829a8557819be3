/*
 * Shows the stored images of one container one at a time and lets the user browse, delete and mark
 * them for sending. The container name comes from the launching intent, and every image path and
 * count is read through ConsultasAsignacion using that name and a zero-based position. onCreate
 * loads the first image and wires four buttons. The left, right and delete buttons change the
 * position or count and then call verImagen to show the image at the new position. The send button
 * only calls updateImagenUpload for the container.
 */
package com.example.android.eltetec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.instalacion.R;

import eltetec.tablas.ConsultasAsignacion;

public class ActivityImagen extends Activity {

    private ConsultasAsignacion consultasAsignacion;
    /**
     * Zero-based index of the image being shown; the buttons keep it between 0 and limiteImagen -
     * 1, or at 0 when there are no images.
     */
    private int posicion;
    private String contenedor;
    /**
     * Number of images stored for the container; it is read in onCreate and read again after each
     * delete so the right button never steps past the last image.
     */
    private int limiteImagen;
    private String pathIma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_imagen);

        /** Changing the ActionBar Color */
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#fff1582A")));

        // Without extras contenedor stays null and is passed to the queries as it is, and the
        // title is not changed.
        Bundle parametros = this.getIntent().getExtras();
        if(parametros !=null) {
            contenedor = parametros.getString("contenedor");
            setTitle("IMAGENES " + contenedor);
        }

        consultasAsignacion = new ConsultasAsignacion(this);

        posicion = 0;
        limiteImagen = consultasAsignacion.getCantidadImagen(contenedor);

        // The first image is loaded here directly rather than through verImagen, so the path text
        // view stays empty and pathIma stays unset until a navigation or delete button is pressed.
        try {
            String pathimagen=consultasAsignacion.getImagen(contenedor,posicion);
            Toast.makeText(getApplicationContext(), pathimagen, Toast.LENGTH_LONG).show();

            Bitmap bmp = BitmapFactory.decodeFile(pathimagen);
            ImageView image =  (ImageView) findViewById(R.id.imageViewContenedor);
            image.setImageBitmap(bmp); //to change image


        } catch (Exception e1) {

            Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();


        }

        ImageButton botonIzquierda = (ImageButton) findViewById(R.id.imageButtonIzq);
        botonIzquierda.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {

                    // Stepping back clamps at 0, so pressing left on the first image just reloads
                    // it.
                    posicion=posicion-1;
                    if (posicion<0) {posicion=0;};

                    verImagen();


                } catch (Exception e1) {

                    Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();


                }

            }
        });

        ImageButton botonDerecha = (ImageButton) findViewById(R.id.imageButtonDer);
        botonDerecha.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {

                    // With limiteImagen = 3 the valid positions are 0, 1 and 2; at position 2 the
                    // test 2 < 2 fails and the same image is shown again. With no images the
                    // position stays at 0.
                    if (posicion<(limiteImagen-1)) {posicion=posicion+1;};
                    verImagen();
                } catch (Exception e1) {

                    Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();


                }

            }
        });

        final ImageButton botonBorrar = (ImageButton) findViewById(R.id.imageButtonBorrar);
        botonBorrar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {

                    // The path must be read before delImagen, because the delete works by path and
                    // the count is read again afterwards.
                    String pathimagen=consultasAsignacion.getImagen(contenedor,posicion);
                    consultasAsignacion.delImagen(pathimagen);

                    limiteImagen =consultasAsignacion.getCantidadImagen(contenedor);
                    // Moving back one keeps the position in range after the list shrinks: at
                    // position 2 of 3, deleting leaves 2 images and position 1.
                    posicion=posicion-1;
                    if (posicion<0) {posicion=0;};

                    verImagen();

                    Toast.makeText(getApplicationContext(), "Imagen Borrada " + pathimagen, Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {

                    Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();


                }

            }
        });

        ImageButton botonEnviar = (ImageButton) findViewById(R.id.imageButtonEnviar);
        botonEnviar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {

                    // Only the container's images are flagged here; the position and the count
                    // shown are not changed.
                    consultasAsignacion.updateImagenUpload(contenedor);

                    Toast.makeText(getApplicationContext(), "Las imagenes serán enviadas", Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {

                    Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();


                }

            }
        });

    }




    /**
     * Reads the path at the current position, shows it in the path text view, keeps it in pathIma
     * and decodes the file into the image view. Any exception is caught without a message, so a
     * failure partway leaves the earlier steps applied.
     */
    private void verImagen(){
        try {
            String pathimagen=consultasAsignacion.getImagen(contenedor,posicion);
            TextView path=(TextView)findViewById(R.id.textViewPath);
            path.setText(pathimagen);

            pathIma=pathimagen;

            Bitmap bmp = BitmapFactory.decodeFile(pathimagen);
            ImageView image =  (ImageView) findViewById(R.id.imageViewContenedor);
            image.setImageBitmap(bmp); //to change image


        } catch (Exception e1) {
        }

    }







    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_imagen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
