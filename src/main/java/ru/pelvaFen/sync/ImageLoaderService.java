/*
 * Queues favorite downloads on one static single-thread executor. Jobs therefore run one at a
 * time, in the order they were submitted, and never on the caller's thread. Each job picks a
 * branch by type and saves either the full image, through InstallImageHelper into the favorite
 * folder, or a Picasso-decoded preview, through IOHelper. Any exception is logged and dropped, so
 * one failing job does not stop later ones.
 */
package ru.pelvaFen.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.IOHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.net.InstallImageHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;

/**
 * Downloads favorite images one after another on its own worker thread: type 0 the full image
 * into the favorite folder, 4 the small and 5 the big favorite preview from the given url.
 */
public class ImageLoaderService {
    private static final String TAG = "ImageLoaderService";
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Passes no url, which only the type 0 branch does not read.
     */
    public static void download(int type, String sid) {
        download(type, sid, null);
    }

    public static void download(final int type, final String sid, final String url) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = FonApplication.getInstance();
                try {
                    // Any other type matches no branch and only the success log line runs.
                    if (type == 0) {
                        saveFullImage(context, sid);
                    } else if (type == 4) {
                        savePreview(url, new File(PathHelper.getImagePreviewSmallFavoriteDir(context), sid + ".jpg"));
                    } else if (type == 5) {
                        savePreview(url, new File(PathHelper.getImagePreviewBigFavoriteDir(context), sid + ".jpg"));
                    }
                    Log.d(TAG, "download type: " + type + " sid: " + sid);
                } catch (Exception e) {
                    Log.e(TAG, "download type: " + type + " sid: " + sid + " " + e.getMessage());
                }
            }
        });
    }

    private static void savePreview(String url, File file) throws Exception {
        // Picasso's get() decodes synchronously, which it allows only off the main thread; here it
        // runs on the executor.
        Bitmap bitmap = PicassoHelper.getInstance().getPicasso().load(url).get();
        IOHelper.save(bitmap, file);
    }

    private static void saveFullImage(Context context, String sid) throws Exception {
        // When the display size is unknown, 1920 x 1080 is requested (as WallController does).
        Point size = FonApplication.getInstance().getDisplaySize();
        int w = size != null ? size.x : 1920;
        int h = size != null ? size.y : 1080;
        // Sent with down value "fav" rather than "down", and fitted to w x h since original is
        // false.
        Response response = new InstallImageHelper().downloadImageSync(context, sid, "fav", w, h, false);

        IFile dir = PathHelper.getFavoriteFolder(context);
        String name = sid + ".jpg";
        DocumentFile file;
        OutputStream out;
        // A tree folder needs a new entry created through its provider and a stream from the
        // content resolver; a plain folder is written directly as a file.
        if (dir instanceof DocFIle) {
            file = ((DocFIle) dir).getCurrentDir().createFile("image/*", name);
            out = context.getContentResolver().openOutputStream(file.getUri());
        } else {
            File f = new File(((SimpleFile) dir).getCurrentDir(), name);
            file = DocumentFile.fromFile(f);
            out = new FileOutputStream(f);
        }
        // The finally block closes the stream even when the copy fails; the scan runs only after a
        // complete write.
        try {
            StorageHelper.copyStream(response.getBody().in(), out);
        } finally {
            out.close();
        }
        GalleryScan.scan(file);
    }
}
