/*
 * Abstracts a folder, so callers can find, delete and list entries without knowing whether it is a
 * path or a tree URI. Both kinds return DocumentFile handles. The default listFilesWithFilter
 * builds on listFiles, so each implementation supplies only the raw listing.
 */
package ru.pelvaFen.sd;

import android.support.v4.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of image files, either a plain path (SimpleFile) or a tree URI (DocFIle).
 */
public interface IFile {

    /**
     * The named entry of this folder, or null when it cannot be had.
     */
    DocumentFile getFile(String name);

    boolean removeFile(String name);

    DocumentFile[] listFiles();

    /** The folder as text, for logs. */
    String getDir();

    /**
     * Only the image files (jpg, jpeg, png, webp) of this folder.
     */
    default DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> images = new ArrayList<>();
        for (DocumentFile file : listFiles()) {
            // Sub-folders and entries without a name are skipped. The pattern ignores case, so
            // "A.JPG" and "b.webp" pass and "c.gif" does not.
            if (file.isFile() && file.getName() != null
                    && file.getName().matches("(?i).*\\.(jpe?g|png|webp)$")) {
                images.add(file);
            }
        }
        return images.toArray(new DocumentFile[0]);
    }
}
