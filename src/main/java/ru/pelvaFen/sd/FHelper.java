/*
 * Turns a stored folder string into an IFile: a content URI string becomes a DocFIle bound to the
 * application context, and any other string becomes a SimpleFile.
 */
package ru.pelvaFen.sd;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

import ru.pelvaFen.FonApplication;

public class FHelper {

    /**
     * A content URI gives a DocFIle, anything else is taken as a file path.
     */
    public static IFile parse(String path) {
        // Only the scheme prefix decides, so a string such as "/sdcard/Fon" always becomes a
        // SimpleFile.
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            return new DocFIle(FonApplication.getInstance(), Uri.parse(path));
        }
        return new SimpleFile(new File(path));
    }
}
