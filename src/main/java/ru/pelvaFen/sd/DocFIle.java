/*
 * Implements IFile over the storage access framework. Every call rebuilds a DocumentFile from the
 * tree URI held since construction, so nothing of the folder is cached. getFile and removeFile
 * look entries up by name and listFiles returns the children. getDir and getFormattedFullPath turn
 * the URI into text, and the context is kept for each fromTreeUri call.
 */
package ru.pelvaFen.sd;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.util.regex.Pattern;

/**
 * A folder given by a storage-access tree URI (for example one on an SD card).
 */
public class DocFIle implements IFile {

    /** The names the app writes: an optional letter and up to nine digits, e.g. "12345.jpg". */
    private static final Pattern VALID_NAME = Pattern.compile("^[\\w]?[0-9]{1,9}\\.jpg$");

    private final Context mContext;
    private final Uri mTreeUri;

    public DocFIle(Context context, Uri treeUri) {
        mContext = context;
        mTreeUri = treeUri;
    }

    /**
     * find() with the ^ and $ anchors tests the whole name. Since \w also matches a digit,
     * "1234567890.jpg" passes with its first digit as the letter. "photo.jpg" and "12.png" fail,
     * and null gives false.
     */
    public static boolean isValid(String name) {
        return name != null && VALID_NAME.matcher(name).find();
    }

    public DocumentFile getCurrentDir() {
        // Built anew on every call, so each lookup scans the folder again.
        return DocumentFile.fromTreeUri(mContext, mTreeUri);
    }

    /**
     * The existing entry with this name, or null.
     */
    @Override
    public DocumentFile getFile(String name) {
        // findFile walks the folder's children and compares display names, so each lookup costs a
        // full listing.
        return getCurrentDir().findFile(name);
    }

    @Override
    public boolean removeFile(String name) {
        DocumentFile file = getFile(name);
        // False when no such entry exists or the provider refuses the delete.
        return file != null && file.delete();
    }

    @Override
    public DocumentFile[] listFiles() {
        return getCurrentDir().listFiles();
    }

    @Override
    public String getDir() {
        return mTreeUri.toString();
    }

    /**
     * The folder as a readable path: the tree's document id "volume:relative/path" becomes
     * "<external storage>/relative/path" for the primary volume and "/storage/volume/relative/path"
     * otherwise.
     */
    public String getFormattedFullPath() {
        // Limit 2 splits only at the first colon; an id without one yields a single part and an
        // empty path.
        String[] parts = DocumentsContract.getTreeDocumentId(mTreeUri).split(":", 2);
        String path = parts.length > 1 ? parts[1] : "";
        // The volume name is matched ignoring case: "primary:Pictures/Fon" gives "<external
        // storage>/Pictures/Fon", while "ABCD-1234:DCIM" gives "/storage/ABCD-1234/DCIM".
        String root = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + parts[0];
        // An id like "primary:" returns the bare root with no trailing slash.
        return path.isEmpty() ? root : root + "/" + path;
    }
}
