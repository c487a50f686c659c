/*
 * Implements IFile over a java.io.File directory, wrapping entries as DocumentFile so callers
 * treat both folder kinds alike.
 */
package ru.pelvaFen.sd;

import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * A folder given by a file system path.
 */
public class SimpleFile implements IFile {

    private final File mDir;

    public SimpleFile(File dir) {
        mDir = dir;
    }

    public File getCurrentDir() {
        return mDir;
    }

    /**
     * A handle for the name, whether or not the file exists yet.
     */
    @Override
    public DocumentFile getFile(String name) {
        // Unlike DocFIle this never returns null, so callers must check exists().
        return DocumentFile.fromFile(new File(mDir, name));
    }

    @Override
    public boolean removeFile(String name) {
        // False when the file is missing or cannot be deleted.
        return new File(mDir, name).delete();
    }

    @Override
    public DocumentFile[] listFiles() {
        return DocumentFile.fromFile(mDir).listFiles();
    }

    @Override
    public String getDir() {
        return mDir.getAbsolutePath();
    }
}
