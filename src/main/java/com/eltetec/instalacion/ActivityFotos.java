/*
 * Wraps the camera app so callers get a file path back. onCreate picks the target file and starts
 * the capture, and onActivityResult returns the path kept in the field together with the caller's
 * extras.
 */
package com.eltetec.instalacion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import belvilia.FroyoAlbumDirFactoryEntregas;

/**
 * Takes one photo with the camera app into Pictures/CamaraEltetec, named from the extra
 * nombre_imagen. Returns RESULT_OK with the file path as data string and as extra path, and
 * echoes tipo_imagen, nombre_imagen and id_imagen.
 */
public class ActivityFotos extends Activity {
    private static final int ACTION_TAKE_PHOTO = 1;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mkdirs creates the album folder when it is missing, and its return value is not checked.
        File dir = new FroyoAlbumDirFactoryEntregas().getAlbumStorageDir("CamaraEltetec");
        dir.mkdirs();
        // The timestamp keeps repeated shots of the same name apart. For example, nombre_imagen
        // ABC gives ABC_ followed by an 8-digit date, an underscore, a 6-digit time and .jpg.
        String fecha = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir, getIntent().getStringExtra("nombre_imagen") + "_" + fecha + ".jpg");
        // The camera writes to EXTRA_OUTPUT and reports no path, so the chosen path is kept in
        // this field for onActivityResult.
        path = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, ACTION_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including the user backing out of the camera, is passed on as
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.setData(Uri.parse(path));
            result.putExtra("path", path);
            result.putExtra("tipo_imagen", getIntent().getStringExtra("tipo_imagen"));
            result.putExtra("nombre_imagen", getIntent().getStringExtra("nombre_imagen"));
            result.putExtra("id_imagen", getIntent().getStringExtra("id_imagen"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
