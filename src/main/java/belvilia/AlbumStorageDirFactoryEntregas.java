package belvilia;

import java.io.File;

/**
 * Implementacion directorio donde se almacenan las fotos del apk belvilia
 * 
 */
public abstract class AlbumStorageDirFactoryEntregas {
    /**
     * Returns the folder for the given album name. Subclasses decide where it lives.
     */
    public abstract File getAlbumStorageDir(String albumName);
}
