package belvilia;

import android.os.Environment;

import java.io.File;

/**
 * Implementacion directorio donde se almacenan las fotos del apk belvilia
 * 
 */
final public class FroyoAlbumDirFactoryEntregas extends AlbumStorageDirFactoryEntregas {

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Points to a folder named albumName inside the shared public Pictures directory. The
        // folder is not created here.
        return new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ),
                albumName
        );
    }
}
