package com.example.android.eltetec;

import android.os.Environment;

import java.io.File;

import belvilia.AlbumStorageDirFactoryEntregas;

/**
 * Album folder of the devices older than Froyo: dcim/albumName on the external storage.
 */
final public class BaseAlbumDirFactory extends AlbumStorageDirFactoryEntregas {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
    }
}
