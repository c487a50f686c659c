/*
 * Static helpers that pick an app directory on external storage, or on internal files storage when
 * external storage is not available. They build temp paths under that directory, copy and move
 * files between plain java.io.File paths and DocumentFile entries, prune old cache files, and
 * measure sizes and free space. getStorageDir is the root of the directory chain: getTempDir,
 * getDir, getTempSubdir and getDirForWritable all start from it, and each call refreshes the
 * process-wide static storage-state fields. Every copy funnels into copyStream. The folder-moving
 * methods delete a source only after copyFile reports success, then report the file to
 * LoadedImgHelper and GalleryScan.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.utils.Logger;

public class StorageHelper {

    private static final String TAG = "StorageHelper";

    /**
     * Written by updateExternalStorageState on every getStorageDir call; a read-only mount sets
     * available but not writeable.
     */
    private static boolean mExternalStorageAvailable = false;
    private static boolean mExternalStorageWriteable = false;
    /**
     * Free bytes on external storage. It is recomputed only while external storage is available,
     * so it otherwise keeps the value from an earlier call.
     */
    private static long availableSpace;

    /**
     * Returns "<root>/<name>", where root is the external storage directory when it is mounted,
     * even read-only, and context.getFilesDir() otherwise. The directory is created if missing,
     * and a .nomedia marker is ensured on every call.
     */
    public static File getStorageDir(String name, Context context) {
        updateExternalStorageState();
        File dir = null;
        if (!mExternalStorageAvailable) {
            dir = context.getFilesDir();
        } else {
            dir = Environment.getExternalStorageDirectory();
        }
        // Plain string concatenation, so a name such as "a/b" yields nested directories, which
        // mkdirs creates together.
        dir = new File(dir.getPath() + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        createNomedia(dir);
        return dir;
    }

    /**
     * Resolves to "<storage root>/<dirName>/temp" through getDir.
     */
    public static File getTempDir(Context context, String dirName) {
        return StorageHelper.getDir(context, dirName, "temp");
    }

    public static File getTempFile(Context context, String dirName, String fileName) {
        File dir = StorageHelper.getTempDir(context, dirName);
        return StorageHelper.getFile(dir, fileName);
    }

    /**
     * Creates an empty file when none exists. If creation fails, the IOException is only printed
     * and the File is still returned, so callers cannot tell whether it exists.
     */
    private static File getFile(File dir, String fileName) {
        File file = new File(dir.getPath() + File.separator + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Only the presence of the file matters, so an existing marker is left untouched, and a
     * failure to create one is logged rather than thrown.
     */
    public static void createNomedia(File dir) {
        File file = new File(dir, ".nomedia");
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "Can't create .nomedia file in directory: " + dir.getPath());
            }
        }
    }

    private static File getDir(Context context, String dirName, String subdirName) {
        File dir = StorageHelper.getStorageDir(dirName, context);
        File subDir = new File(dir.getPath() + File.separator + subdirName);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    /**
     * Resolves to "<storage root>/<dirName>/temp/<subdirName>", creating any missing levels.
     */
    public static File getTempSubdir(Context context, String dirName, String subdirName) {
        File tempDir = StorageHelper.getTempDir(context, dirName);
        File dir = new File(tempDir, subdirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes every plain file whose age (now minus lastModified) is at least maxTime
     * milliseconds. With maxTime = 86400000, a file last modified 25 hours ago is removed and one
     * from 23 hours ago stays; maxTime 0 removes every file. Directories are walked depth-first
     * and removed once they end up empty, including the directory passed in.
     */
    public static void clearCache(File file, long maxTime) {
        if (!file.isDirectory()) {
            if (System.currentTimeMillis() - file.lastModified() >= maxTime) {
                file.delete();
            }
        } else {
            File[] files = file.listFiles();
            for (File file1: files) {
                StorageHelper.clearCache(file1, maxTime);
            }
            // The listing is read again after recursion because child deletions may have emptied
            // the directory.
            if (file.listFiles().length == 0) {
                file.delete();
            }
        }
    }

    /**
     * Maps the storage state to the two flags: MEDIA_MOUNTED sets both true,
     * MEDIA_MOUNTED_READ_ONLY sets only available, and any other state clears both.
     */
    private static void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        if (mExternalStorageAvailable) {
            File externalPath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalPath.getAbsolutePath());
            // Both factors are cast to long before multiplying. For example, 3,000,000 blocks ×
            // 4096 bytes is 12,288,000,000, which would overflow an int.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        }
    }

    /**
     * Returns "<storage root>/<rootDir>/<subDir>". A .nomedia marker is added to the subdirectory
     * only in the call that creates it; the root directory gets its marker through getStorageDir.
     */
    public static File getDirForWritable(Context ctx, String rootDir, String subDir, boolean noMedia) {
        File appDir = getStorageDir(rootDir, ctx);
        File cacheDir = new File(appDir, subDir);
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
            createNomedia(cacheDir);
        }
        return cacheDir;
    }

    /**
     * Returns true only if the whole stream copy finishes and the output closes cleanly. Any
     * exception, including a null destination or an unopenable URI, is caught and yields false.
     */
    public static boolean copyFile(DocumentFile documentFile, DocumentFile documentFileOut) {
        if (!documentFile.exists()) return false;

        InputStream fileIn = null;
        OutputStream fileOut = null;
        boolean result = false;

        try {

            // The kind of output is decided by the configured download folder, not by
            // documentFileOut. For a SimpleFile folder, documentFileOut supplies only the name,
            // and the bytes go to a plain file in that folder's current directory.
            IFile dir = PathHelper.getDownloadedFolder(FonApplication.getInstance());
            Log.e("TEST_TRANSFER_FILES", "---Copy---");

            if (dir instanceof SimpleFile) {
                File fileOutPath = new File(((SimpleFile)dir).getCurrentDir(), documentFileOut.getName());
                fileOut = new FileOutputStream(new File(((SimpleFile)dir).getCurrentDir(), documentFileOut.getName()));
                Log.e("TEST_TRANSFER_FILES", "---Copy---SimpleFile " + fileOutPath.getAbsolutePath());
            } else {
                // A non-SimpleFile folder writes through the content resolver to documentFileOut's
                // own URI.
                fileOut = new FileOutputStream(FonApplication.getInstance().getContentResolver()
                        .openFileDescriptor(documentFileOut.getUri(), "rw")
                        .getFileDescriptor());
            }

            // Both branches read the source the same way, through the content resolver on
            // documentFile's URI.
            if (dir instanceof SimpleFile) {
                Log.e("TEST_TRANSFER_FILES", "---Copy---SimpleFile2 fileIn.getUri = " + documentFile.getUri());
                File fileInPath = new File(((SimpleFile)dir).getCurrentDir(), documentFileOut.getName());
                fileIn = new FileInputStream(FonApplication.getInstance().getContentResolver()
                        .openFileDescriptor(documentFile.getUri(), "rw")
                        .getFileDescriptor());
                Log.e("TEST_TRANSFER_FILES", "---Copy---SimpleFile2 " + fileInPath.getAbsolutePath());
            } else {
                fileIn = new FileInputStream(FonApplication.getInstance().getContentResolver()
                        .openFileDescriptor(documentFile.getUri(), "rw")
                        .getFileDescriptor());
            }

            copyStream(fileIn, fileOut);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TEST_TRANSFER_FILES", "copyFile ERRPR " + ex.getMessage());
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A failed close of the output turns the result to false, because the written data can
            // no longer be confirmed; a failed close of the input is only logged.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Creates the missing parent directories of dst and overwrites any existing dst. Failures,
     * including a dst with no parent, are caught and return false.
     */
    public static boolean copyFile(File src, File dst) {
        if (!src.exists()) return false;
        InputStream fileIn = null;
        OutputStream fileOut = null;
        boolean result = false;
        try {
            //create folders
            dst.getParentFile().mkdirs();
            fileIn = new FileInputStream(src);
            fileOut = new FileOutputStream(dst);

            copyStream(fileIn, fileOut);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so 2500 bytes take three writes of 1024,
     * 1024 and 452. Exceptions are logged here and rethrown. Neither stream is closed; the
     * caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int len;
            while (true) {
                len = in.read(buffer, 0, 1024);
                Log.e("TEST_TRANSFER_FILES", "---loop count " + len);
                if (len == -1) {
                    return;
                }
                //Write
                out.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("TEST_TRANSFER_FILES", "---Copy---ERROR " + ex.getMessage());
            // Java's precise rethrow lets this Exception variable be rethrown under the
            // IOException-only signature, because the try block can throw only IOException or
            // unchecked exceptions.
            throw ex;
        }
    }

    // Copies all files under src to dest.
    // If dest does not exist, it will be created.
    public static void copyFolder(File src, File dest) throws IOException{

        // A missing source that is not a directory falls to the else branch, where FileInputStream
        // throws and the exception propagates to the caller.
        if(src.isDirectory()){

            //if directory not exists, create it
            if(!dest.exists()){
                // mkdir, unlike mkdirs, creates only the last level, so the parent of dest must
                // already exist.
                dest.mkdir();
                System.out.println("Directory copied from " + src + "  to " + dest);
            }

            //list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyFolder(srcFile,destFile);
            }

        }else{
            //if file, then copy it
            //Use bytes stream to support all file types
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dest)) {

                // Existing destination files are overwritten. Try-with-resources closes both
                // streams even when a read or write throws.
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = in.read(buffer)) > 0){
                    out.write(buffer, 0, length);
                }
            }
            Log.d("Files","File copied from " + src + " to " + dest);
        }
    }

    // Moves the numbered *.jpg files from src to dest.
    public static void copyFolderWithDeleting(File src, File dest) throws IOException{
        // Does nothing when src is not a directory. Subdirectories are not descended into, because
        // the filter passes only matching file names.
        if(src.isDirectory()){
            // If directory not exists, create it.
            if(!dest.exists()){
                dest.mkdir();
                System.out.println("Directory copied from " + src + "  to " + dest);
            }
            // Only numbered *.jpg files, so other user files are not touched
            File[] mFiles = src.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    // Accepts at most one leading word character, then 1 to 9 digits, then ".jpg".
                    // For example, "42.jpg" and "a123.jpg" pass, while "ab1.jpg", "photo.jpg" and
                    // a 10-digit name do not.
                    Pattern pattern = Pattern.compile("^[\\w]?[0-9]{1,9}\\.jpg$");
                    Matcher matcher = pattern.matcher(s);
                    boolean isMatcher = matcher.find();
                    Log.d("FileMove", "filename " + s + " isMatcher " +  isMatcher);
                    return isMatcher;
                }
            });
            for (File file : mFiles) {
                File srcFile = new File(src, file.getName());
                File destFile = new File(dest, file.getName());
                boolean res = copyFile(srcFile, destFile);
                Log.d("FileMove", "FileMove copy from " + srcFile + " to " + destFile + " res: " + res);
                Logger.write("COPYFILES", "FileMove copy from " + srcFile + " to " + destFile + " res: " + res);
                // Short-circuit evaluation means the source is deleted only when the copy
                // succeeded, so a failed copy leaves the original in place.
                boolean resDelete = res && srcFile.delete();
                Log.d("FileMove", "FileMove delete from " + srcFile+ " res" + resDelete);
                Logger.write("COPYFILES", "FileMove delete from " + srcFile + " res" + resDelete);
                // Both calls receive the source path, which by this point may already be deleted.
                // The scans cover both the old and the new location.
                LoadedImgHelper.checkAndAddFile(file);
                GalleryScan.scan(DocumentFile.fromFile(file));
                GalleryScan.scan(DocumentFile.fromFile(destFile));

            }
        }
    }

    /**
     * Copies every entry whose name DocFIle.isValid accepts into dest, then deletes each entry that copied.
     */
    public static void copyFolderWithDeleting(DocumentFile src, DocumentFile dest) throws IOException{

        Log.d("TAG_TRANSFER", "TRANSFER from:" + src.getUri() + " to: " + dest.getUri());

        DocumentFile[] files = src.listFiles();
        Log.d("TAG_TRANSFER", "TRANSFER files:" + files);
        if (files != null) {
            Log.d("TAG_TRANSFER", "TRANSFER files COUNT:" + files.length + " " + src.getUri());
        }

        // Each entry is handled on its own: a failed copy keeps that source and the loop moves on
        // to the next entry.
        for (DocumentFile file : files) {
            Log.d("TAG_TRANSFER", "COPY file:" + file.getName() + " uri: " + file.getUri());
            if (!DocFIle.isValid(file.getName())) {
                Log.d("TAG_TRANSFER", "COPY file:" + file.getName() + " --NOT VALID ");
                continue;
            }

            boolean res = copyFile(file, dest.createFile("image/*", file.getName()));
            Log.d("TAG_TRANSFER", "COPY fileName:" + file.getUri() + " dest: " + dest.getUri() + " success: " + res);
            if (res) file.delete();

            // Failures while scanning or recording one file are printed and do not stop the
            // remaining files.
            try {
                LoadedImgHelper.checkAndAddFile(file);
                GalleryScan.scan(file);
                GalleryScan.scan(dest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * For each source, empty files are deleted instead of copied. Any same-named entry in toDir is
     * removed, a new output entry is made, and the source is deleted after a successful copy.
     */
    public static void copyFilesToDir(DocumentFile[] files, IFile toDir) {

        Log.d("TEST_TRANSFER_FILES", "copyFilesToDir files size: " + files.length + " toDir:" + toDir.getDir());
        //delete files, length = 0;
        for (DocumentFile file : files) {
            DocumentFile documentFile = toDir.getFile(file.getName());
            try {

                Log.i("TEST_TRANSFER_FILES", "FILE URI: " + file.getUri());

                // A zero-length regular file is deleted and skipped, so it is never copied to the
                // target.
                if (file.isFile() && file.length() == 0 ) {
                    Log.d("TEST_TRANSFER_FILES", "file -- file length == 0 try delete");
                    boolean success = file.delete();
                    Log.d("TEST_TRANSFER_FILES", "file -- file res (isDeleted): " + success);
                    continue;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("TEST_TRANSFER_FILES", "Exception file -- file res (isDeleted): " + ex.getMessage());
            }

            // An existing target with the same name is removed first, so the copy goes into a
            // freshly created entry under that name.
            if (documentFile != null && documentFile.exists()) {
                documentFile.delete();
            }

            DocumentFile documentFileOut = null;
            // A DocFIle target gets a new entry from createFile in its current directory; any
            // other target is cast to SimpleFile and asked for the file by name.
            if (toDir instanceof DocFIle) {
                documentFileOut = ((DocFIle)toDir).getCurrentDir().createFile("image/*", file.getName());
                Log.d("TEST_TRANSFER_FILES", "downloadImage documentFile.getUri2: " + file.getUri() + " fileName: " + file.getName() + " dir:" + toDir.getDir());
            } else {
                documentFileOut = ((SimpleFile)toDir).getFile(file.getName());
            }
            Log.i("TEST_TRANSFER_FILES", "Start ------------------------------------------");
            Log.d("TEST_TRANSFER_FILES", "Start Copy  file: "  + file.getUri() + " fileOut: " + documentFileOut.getUri() + " " + file.length() + " canRead:" + file.canRead() + " " + documentFileOut.length());
            boolean res = copyFile(file, documentFileOut);
            Log.i("TEST_TRANSFER_FILES", "End Copy result " + res + " sizeOfNewFile: " + documentFileOut.length());
            // The source is deleted only after a successful copy; an exception from the delete is
            // printed and the loop continues.
            if (res) {
                try {
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Log.d("TEST_TRANSFER_FILES", "COPY END fileName:" + file.getUri() + " success: " + res);
            try {
                Logger.write("COPYFILES", "START SCAN");
                Logger.write("COPYFILES", "END SCAN");
                GalleryScan.scan(file);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.write("COPYFILES", "END FAIL " + ex.getMessage());
            }
        }
    }

    // Recursively deletes all contents.
    public static void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                delete(c);
        }
        if (!f.delete())
            throw new FileNotFoundException("Failed to delete file: " + f);
    }

    /**
     * Only a read-write mount counts here, whereas getStorageDir also uses external storage when
     * it is mounted read-only.
     */
    public static boolean isSDCardMounted () {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * File.getFreeSpace reports the unallocated bytes on the partition, which can be more than the
     * app is allowed to use.
     */
    public static long getFreeMemoryInternal(Context context) {
        File file = new File(context.getFilesDir().getAbsoluteFile().toString());
        return file.getFreeSpace();
    }

    /**
     * Measures the partition that holds the app-specific external files directory.
     */
    public static long getFreeMemoryExternal(Context context) {
        File file = new File(context.getExternalFilesDir(null).toString());
        return file.getFreeSpace();
    }

    // Get existing files space:
    public static long dirSize(File path) {
        if (path.exists()) {
            long result = 0;
            File[] fileList = path.listFiles();
            for(int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory()) {
                    result += dirSize(fileList [i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }
}
