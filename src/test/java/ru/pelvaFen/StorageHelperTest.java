/*
 * Exercises StorageHelper's copy, move, delete and cache routines on real files under the app's
 * cache directory, in both their File and DocumentFile forms. After moves, it also checks
 * LoadedImgHelper's downloaded rows. Files are filled with a fixed byte pattern so a copy can be
 * compared byte for byte with a freshly built array. Where the DocumentFile forms write, the
 * downloaded folder from PathHelper is the target that gets checked.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.sd.SimpleFile;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    private File root;
    private File down;

    @Before
    public void setUp() {
        root = new File(FonApplication.getInstance().getCacheDir(), "st");
        // The downloaded folder is cast to SimpleFile to reach its plain directory for file
        // checks.
        down = ((SimpleFile) PathHelper.getDownloadedFolder(FonApplication.getInstance())).getCurrentDir();
    }

    /**
     * Creates the parent folders first and overwrites any file already there.
     */
    private static File write(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes(size));
        return f;
    }

    private static byte[] bytes(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // (i * 7) modulo 256 repeats only every 256 bytes, so most shifted or truncated copies
            // fail the comparison.
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    private static Set<String> downloadedRows() {
        Set<String> sids = new HashSet<>();
        for (ImgObj o : LoadedImgHelper.getDownloadedImage()) {
            sids.add(o.getSid());
        }
        return sids;
    }

    private static Set<String> names(String... n) {
        return new HashSet<>(Arrays.asList(n));
    }

    @Test
    public void copiesFilesStreamsAndFolders() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 2500 bytes of input must come out unchanged.
        StorageHelper.copyStream(new ByteArrayInputStream(bytes(2500)), out);
        assertArrayEquals(bytes(2500), out.toByteArray());

        File src = write(new File(root, "a.bin"), 3000);
        // The target already holds 5000 bytes, so reading exactly 3000 back shows copyFile
        // replaces it rather than writing over its start.
        File dst = write(new File(root, "x/y/b.bin"), 5000);
        assertTrue(StorageHelper.copyFile(src, dst));
        assertArrayEquals(bytes(3000), read(dst));
        // A missing source returns false and creates no target.
        assertFalse(StorageHelper.copyFile(new File(root, "none"), new File(root, "c.bin")));
        assertFalse(new File(root, "c.bin").exists());

        assertTrue(StorageHelper.copyFile(DocumentFile.fromFile(src), DocumentFile.fromFile(new File(root, "12.jpg"))));
        // The DocumentFile copy is read from the downloaded folder under the target's name, not
        // from root.
        assertArrayEquals(bytes(3000), read(new File(down, "12.jpg")));
        assertFalse(StorageHelper.copyFile(DocumentFile.fromFile(new File(root, "none")), DocumentFile.fromFile(src)));

        File copy = new File(root, "copy");
        // copyFolder copies nested folders: x/y/b.bin arrives as copy/y/b.bin.
        StorageHelper.copyFolder(new File(root, "x"), copy);
        assertArrayEquals(bytes(3000), read(new File(copy, "y/b.bin")));
    }

    @Test
    public void movesNumberedJpgsAndAddsRows() throws IOException {
        File src = new File(root, "src");
        // Only a123.jpg and 42.jpg are expected to move; ab1.jpg, 7.JPG with its upper-case
        // extension, and 5.png stay in the source.
        for (String n : new String[]{"a123.jpg", "42.jpg", "ab1.jpg", "7.JPG", "5.png"}) {
            write(new File(src, n), 100);
        }
        File dest = new File(root, "dest");
        StorageHelper.copyFolderWithDeleting(src, dest);
        assertEquals(names("a123.jpg", "42.jpg"), names(dest.list()));
        assertArrayEquals(bytes(100), read(new File(dest, "42.jpg")));
        assertEquals(names("ab1.jpg", "7.JPG", "5.png"), names(src.list()));
        // Each moved file adds a downloaded row named after the file without .jpg, and a file left
        // behind adds none.
        assertTrue(downloadedRows().containsAll(names("a123", "42")));
        assertFalse(downloadedRows().contains("ab1"));

        File docSrc = new File(root, "doc");
        write(new File(docSrc, "77.jpg"), 300);
        write(new File(docSrc, "x77.txt"), 300);
        // The DocumentFile form moves 77.jpg into the downloaded folder and leaves x77.txt behind.
        StorageHelper.copyFolderWithDeleting(DocumentFile.fromFile(docSrc), DocumentFile.fromFile(down));
        assertArrayEquals(bytes(300), read(new File(down, "77.jpg")));
        assertArrayEquals(new String[]{"x77.txt"}, docSrc.list());
        assertTrue(downloadedRows().contains("77"));
    }

    @Test
    public void failedCopiesKeepTheirSources() throws IOException {
        try {
            StorageHelper.copyStream(new InputStream() {
                private int n;

                @Override
                public int read() throws IOException {
                    // Throws once 1500 bytes have been read, and copyStream must pass that
                    // IOException on.
                    if (n++ >= 1500) throw new IOException("read error");
                    return 1;
                }
            }, new ByteArrayOutputStream());
            fail();
        } catch (IOException expected) {
        }

        File src = new File(root, "src");
        File moved = write(new File(src, "42.jpg"), 100);
        File dest = new File(root, "dest");
        // A folder already named 42.jpg at the target makes the move fail, and the source file
        // must then keep its content.
        new File(dest, "42.jpg").mkdirs();
        StorageHelper.copyFolderWithDeleting(src, dest);
        assertArrayEquals(bytes(100), read(moved));

        File doc = write(new File(root, "doc/78.jpg"), 300);
        // The same check for the DocumentFile form, with 78.jpg.
        new File(down, "78.jpg").mkdirs();
        StorageHelper.copyFolderWithDeleting(DocumentFile.fromFile(doc.getParentFile()), DocumentFile.fromFile(down));
        assertArrayEquals(bytes(300), read(doc));
    }

    @Test
    public void copyFilesToDirDropsEmptyFilesAndReplacesTargets() throws IOException {
        File empty = write(new File(root, "1.jpg"), 0);
        File full = write(new File(root, "2.jpg"), 2000);
        // A 10-byte 2.jpg already in the downloaded folder must be replaced.
        write(new File(down, "2.jpg"), 10);
        StorageHelper.copyFilesToDir(new DocumentFile[]{DocumentFile.fromFile(empty), DocumentFile.fromFile(full)},
                PathHelper.getDownloadedFolder(FonApplication.getInstance()));
        // The empty source is deleted without being copied, while the full one is moved, leaving
        // no source.
        assertFalse(empty.exists());
        assertFalse(new File(down, "1.jpg").exists());
        assertFalse(full.exists());
        assertArrayEquals(bytes(2000), read(new File(down, "2.jpg")));
    }

    @Test
    public void clearCacheByAgeDeleteAndDirSize() throws IOException {
        // Two days old, checked against a limit of one day (86400000 ms).
        long old = System.currentTimeMillis() - 2 * 86400000L;
        write(new File(root, "old/a"), 10).setLastModified(old);
        write(new File(root, "mixed/b"), 10).setLastModified(old);
        File fresh = write(new File(root, "mixed/c"), 20);
        // 10 + 10 + 20 bytes, summed over the nested files.
        assertEquals(40, StorageHelper.dirSize(root));
        StorageHelper.clearCache(root, 86400000L);
        // The old folder goes as a whole once its only file is too old, while mixed keeps its
        // fresh file.
        assertFalse(new File(root, "old").exists());
        assertFalse(new File(root, "mixed/b").exists());
        assertTrue(fresh.exists());
        assertEquals(20, StorageHelper.dirSize(root));

        StorageHelper.delete(root);
        assertFalse(root.exists());
        // dirSize of a missing folder is 0, but delete on a missing one throws
        // FileNotFoundException.
        assertEquals(0, StorageHelper.dirSize(root));
        try {
            StorageHelper.delete(root);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void storageDirOnMountedStorageElseFilesDir() {
        FonApplication app = FonApplication.getInstance();
        // Read-only external storage still counts as mounted and gets the external box folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        File ext = StorageHelper.getStorageDir("box", app);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "box"), ext);
        assertTrue(new File(ext, ".nomedia").exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Removed storage falls back to the app's files folder; both places get a .nomedia file.
        File internal = StorageHelper.getStorageDir("box", app);
        assertEquals(new File(app.getFilesDir(), "box"), internal);
        assertTrue(new File(internal, ".nomedia").exists());
    }
}
