/*
 * Sends the media-scanner broadcast for a document's Uri through the application instance, so it
 * can be called from anywhere once onCreate has run.
 */
package ru.pelvaFen.helpers;

import android.content.Intent;
import android.support.v4.provider.DocumentFile;

import ru.pelvaFen.FonApplication;

/**
 * Tells the media scanner that a file was added, changed or removed.
 */
public class GalleryScan {

    /**
     * A null file (an entry a folder could not give) is ignored.
     */
    public static void scan(DocumentFile file) {
        if (file == null) return;
        FonApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file.getUri()));
    }
}
