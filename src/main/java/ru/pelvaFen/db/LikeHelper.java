/*
 * Keeps an in-memory set of liked images, keyed by sid and filled from ImgObj rows with is_liked =
 * 1, and keeps the database and server in step with it. like and unLike first change the object
 * and the map on the calling thread and broadcast the favorite badge intent, so the UI updates at
 * once. A background AsyncTask then writes the row and, when online, sends an add or del request.
 * like_sync_status stays 2 until the server echoes the action, then becomes 1. The remaining
 * methods write or remove the small favorite preview JPEG and the full image in the favorite
 * folder, then trigger a gallery scan.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.ImageView;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sync.ImageLoaderService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.NetworkUtils;

public class LikeHelper
{
    public static final String TAG = LoadedImgHelper.class.getSimpleName();
    /**
     * Maps sid to the same ImgObj instance passed to like, so isLiked also sees later changes to
     * that object's is_liked flag. Single get, put and remove calls rely on the map's own lock.
     */
    public static Map<String, ImgObj> mItems = Collections.synchronizedMap(new HashMap<String, ImgObj>());

    /**
     * Rebuilds mItems from the database on a background thread, then broadcasts from onPostExecute
     * so receivers read the new map. If the query throws, loaded stays empty and the map ends up
     * cleared.
     */
    public static void load(final Context context)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                HashMap<String, ImgObj> loaded = new HashMap<>();
                // The email is only logged here; the query below does not filter by user.
                String email = FonApplication.getInstance().getIdentificator();

                if (FonApplication.getInstance().getUser_2() != null)
                    email = FonApplication.getInstance().getUser_2().getEmail();

                try
                {
                    List<ImgObj> all = new Select().from(ImgObj.class).where("is_liked = 1").execute();

                    for (ImgObj imgObj : all)
                        if (imgObj != null) loaded.put(imgObj.getSid(), imgObj);

                    Log.d(TAG, "load all favorite size = " + all.size() + " email=" + email);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Replaced whole under the map's lock, as like and unlike change it on the main
                // thread, so sids unliked since the last load do not remain.
                synchronized (mItems)
                {
                    mItems.clear();
                    mItems.putAll(loaded);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                sendNotify(context);
            }
        }.execute();
    }

    /**
     * Runs the query on the calling thread. The identificator is used unless a second user is set,
     * in which case that user's email is used instead; a null result returns liked rows of all
     * users.
     */
    public static List<ImgObj> getFavoriteImages()
    {
        String email = FonApplication.getInstance().getIdentificator();

        if (FonApplication.getInstance().getUser_2() != null)
            email = FonApplication.getInstance().getUser_2().getEmail();

        if (email == null)
            return new Select().from(ImgObj.class).where("is_liked = 1").execute();
        else
            return new Select().from(ImgObj.class).where("is_liked = 1").and("user = ?", email).execute();
    }

    /**
     * True only when the sid is in the map and its object is still flagged liked.
     */
    public static boolean isLiked(String sid)
    {
        return mItems.get(sid) != null && mItems.get(sid).isLiked();
    }

    /**
     * Null context or image is ignored. The map and object change before the database, so for a
     * short time the row still reads liked while isLiked already returns false.
     */
    public static void unLike(Context context, final ImgObj imgObj)
    {
        if (context == null) return;
        if (imgObj == null) return;

        Log.d(TAG, "unLike " + imgObj.canDeleteFromFav());

        imgObj.setIs_liked(false);
        // Status 2 marks the change as not yet confirmed by the server.
        imgObj.setLike_sync_status(2);
        mItems.remove(imgObj.getSid());
        sendNotify(context);

        // The full image file is removed only when the object allows it; the row itself is handled
        // below.
        if (imgObj.canDeleteFromFav())
            deleteFullImage(imgObj.getSid());

        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // The pending unliked state is written before any network call, so if the device
                // is offline or the request fails the row stays at is_liked 0 with status 2.
                imgObj.updateDb("like_sync_status = ?, is_liked = ?", 2, 0);

                try
                {
                    if (NetworkUtils.isInternetConnection(FonApplication.getInstance().getApplicationContext()))
                    {
                        Map<String, String> favoritData = RequestHelper.getFavoritData("del", imgObj.getSid(), 0);
                        ImagesRes res = HttpHelper.getInstance().getHttpService().favorite(favoritData);

                        // Only a response whose mass equals "del" counts as confirmation. An
                        // exception, including a null mass, is caught below and leaves the pending
                        // state in place.
                        if (res != null)
                            if (res.getMass().equals("del"))
                            {
                                // If the object must be kept (canDelete false), the row stays and
                                // is marked synced as status 1. Otherwise the whole row is
                                // deleted.
                                if (!imgObj.canDelete())
                                {
                                    imgObj.updateDb("like_sync_status = ?, is_liked = ?", 1, 0);
                                    Log.d(TAG, "unlike update db sid = " + imgObj.getSid() + " down=" + imgObj.is_downloaded() + " sync=" + imgObj.down_sync_status + " like=" + imgObj.is_liked() + " sync=" + imgObj.like_sync_status);
                                } else
                                {
                                    imgObj.deleteFromDb();
                                    Log.d(TAG, "unlike delete from db sid = " + imgObj.getSid());
                                }
                            }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                Log.d(TAG, "unlike sid = " + imgObj.getSid());

                return null;
            }
        }.execute();
    }


    /**
     * Null context or image is ignored. State, map and badge change first, then an optional
     * download, then the database and server work in the background.
     */
    public static void like(final Context context, final ImgObj imgObj)
    {
        if (context == null) return;
        if (imgObj == null) return;

        RateAppHelper.logEvent(1);
        imgObj.setIs_liked(true);
        imgObj.setLike_sync_status(2);
        imgObj.setUser();

        mItems.put(imgObj.getSid(), imgObj);
        sendNotify(context);

        // Sync mode 1 downloads the full image only on Wi-Fi, mode 2 always downloads it, and any
        // other value does not download it.
        int syncFavoritDownMode = SettingsHelper.getSyncFavMode(context);

        if (syncFavoritDownMode == 1)
        {
            if (NetworkUtils.isWifi(context))
                ImageLoaderService.download(0, imgObj.getSid());
        } else if (syncFavoritDownMode == 2)
            ImageLoaderService.download(0, imgObj.getSid());


        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // The row is looked up by sid, because the passed object may not be stored yet.
                ImgObj imgObjFromDb = new Select().from(ImgObj.class).where("sid = ?", imgObj.getSid()).executeSingle();
                String user = FonApplication.getInstance().getIdentificator();

                if (FonApplication.getInstance().getUser_2() != null)
                    user = FonApplication.getInstance().getUser_2().getEmail();

                // With no row, the passed object is saved as a new row, already marked liked and
                // pending.
                if (imgObjFromDb == null)
                {
                    imgObj.setIs_liked(true);
                    imgObj.setLike_sync_status(2);
                    imgObj.setUser();
                    Log.d("CROPSAVE", "FAV SAVE crop: " + imgObj.getCrop());
                    long res = imgObj.save();
                    Log.d(TAG, "like sid = " + imgObj.getSid() + ", saveRes = " + res);
                } else
                {
                    // An existing nonzero crop wins. For example, stored 0 and passed 3 writes 3,
                    // while stored 2 and passed 3 writes 2.
                    int crop = imgObjFromDb.getCrop();
                    if (crop == 0) crop = imgObj.getCrop();
                    Log.d("CROPSAVE", "FAV UPDATE crop: " + crop);

                    imgObj.updateDb("like_sync_status = ?, is_liked = ?, crop = ?", 2, 1, crop);
                }

                // If there is no connection, the row keeps status 2 and is_liked 1.
                if (NetworkUtils.isInternetConnection(FonApplication.getInstance().getApplicationContext()))
                {
                    Map<String, String> favoritData = RequestHelper.getFavoritData("add", imgObj.getSid(), 0);

                    try
                    {
                        ImagesRes res = HttpHelper.getInstance().getHttpService().favorite(favoritData);

                        if (res != null)
                        {
                            Log.d("Liking", "Liking result = " + res.getMass());

                            // On an "add" echo, status becomes 1 only when a second user is set.
                            // Without one it is rewritten as 2, so it still counts as not synced.
                            if (res.getMass().equals("add"))
                            {
                                if (FonApplication.getInstance().getUser_2() == null)
                                {
                                    imgObj.updateDb("like_sync_status = ?, is_liked = ?", 2, 1);

                                    Log.d("Liking", "Liking result =  user null");
                                } else
                                {
                                    imgObj.updateDb("like_sync_status = ?, is_liked = ?", 1, 1);
                                    Log.d("Liking", "Liking result =  user not null");
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * context is not null-checked here. like and unLike return earlier on a null context, and load
     * uses the context it captured.
     */
    private static void sendNotify(Context context)
    {
        Intent downloadingIntent = new Intent("ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE");
        context.sendBroadcast(downloadingIntent);
    }

    /**
     * Returns at once unless ConfigHelper.isShowAutoChange allows it. The bitmap is read from the
     * view on the calling thread, and only compressing and writing run in the background.
     */
    public static void saveImage(ImageView imageView, final String sid, Context context)
    {
        if (!ConfigHelper.isShowAutoChange(context)) return;

        final Bitmap bitmap;

        Drawable drawable = imageView.getDrawable();

        // Any drawable that is not a BitmapDrawable gives a null bitmap, and the background task
        // then writes nothing.
        if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        else
            bitmap = null;

        new AsyncTask<Bitmap, Void, Void>()
        {
            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Bitmap... params)
            {
                Bitmap bitmap = params[0];

                if (bitmap == null) return null;

                try
                {
                    String dirPath = PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.getInstance());
                    // The preview is stored as <sid>.jpg in the small favorite preview directory.
                    // An existing file with that name is overwritten.
                    File file = new File(dirPath, sid + ".jpg");
                    file.getParentFile().mkdirs();

                    // try-with-resources closes the stream even when compress throws, and the
                    // exception is then logged by the outer catch.
                    try (FileOutputStream out = new FileOutputStream(file))
                    {
                        // JPEG quality 90 of 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(bitmap);
    }

    /**
     * Removes the small favorite preview <sid>.jpg in the background and ignores the delete
     * result, so a missing file is a no-op. It then runs a gallery scan on that path.
     */
    public static void deleteImage(final String sid)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                String dirPath = PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.getInstance());

                File file = new File(dirPath, sid + ".jpg");
                file.getParentFile().mkdirs();
                file.setWritable(true);
                file.delete();

                DocumentFile documentFile = DocumentFile.fromFile(file);

                GalleryScan.scan(documentFile);

                return null;
            }
        }.execute();
    }


    /**
     * Removes <sid>.jpg from the favorite folder in the background and logs whether it was
     * removed. It then scans the same name so the gallery index is refreshed. Any exception from
     * the folder is logged and swallowed.
     */
    public static void deleteFullImage(final String sid)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                IFile favoriteDir = PathHelper.getFavoriteFolder(FonApplication.getInstance());

                try
                {
                    boolean deleteRes = favoriteDir.removeFile(sid + ".jpg");
                    Log.d(TAG, "deleteFullImage file  " + deleteRes);

                    GalleryScan.scan(favoriteDir.getFile(sid + ".jpg"));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }
}
