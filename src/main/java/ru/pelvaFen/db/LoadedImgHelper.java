/*
 * Tracks downloaded images in an in-memory map keyed by sid, holding ImgObj rows with
 * is_downloaded = 1 whose <sid>.jpg still exists in the downloaded folder. downloaded and
 * deleteDownload change the object and the map on the calling thread and broadcast the downloading
 * badge intent. The database write runs afterwards in an AsyncTask; deleteDownload also sends a
 * delete request when online, then calls its listener. startCheckingDownloaded adds database rows
 * for JPEG files found in the folder but not yet stored, then rebuilds the map through load.
 * saveImage and deleteImage manage the small downloaded preview files, and deleteImage can also
 * remove the full file.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.IOHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.utils.Logger;

public class LoadedImgHelper
{
    private static final String TAG = "LoadedImgHelper";
    /**
     * Maps sid to ImgObj for images counted as downloaded; filled by load and downloaded, shrunk
     * by deleteDownload.
     */
    public static ConcurrentHashMap<String, ImgObj> mItems = new ConcurrentHashMap<>();


    public static void load(final Context context)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // The map is cleared before the rows are read, so until the loop finishes
                // isDownloaded returns false for images not yet re-added.
                mItems.clear();
                String email = FonApplication.getInstance().getIdentificator();

                if (FonApplication.getInstance().getUser_2() != null)
                    email = FonApplication.getInstance().getUser_2().getEmail();

                Log.d(TAG, "email = " + email);

                // Read on this background thread; the result is empty if the query failed.
                List<ImgObj> all = getDownloadedImage();

                IFile downloadedDir = PathHelper.getDownloadedFolder(context);

                for (int i = 0; i < all.size(); i++)
                {
                    DocumentFile file = downloadedDir.getFile(all.get(i).getSid() + ".jpg");

                    // A row is counted only if its file is present. A row whose file has been
                    // removed from the folder is left out of the map, though its database row
                    // stays unchanged.
                    if (file != null)
                        if (file.exists())
                            mItems.put(all.get(i).getSid(), all.get(i));
                }

                Log.d(TAG, "all size = " + all.size());

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                LoadedImgHelper.sendNotify(context);
            }
        }.execute();
    }

    /**
     * Query on the calling thread. With no second user set, downloaded rows of every user are
     * returned; with one, only rows whose user equals that user's email. On any exception the
     * empty list created below is returned.
     */
    public static List<ImgObj> getDownloadedImage()
    {
        String email = FonApplication.getInstance().getIdentificator();

        if (FonApplication.getInstance().getUser_2() != null)
            email = FonApplication.getInstance().getUser_2().getEmail();

        Log.d(TAG, "email = " + email);

        List<ImgObj> downloadedImages = new ArrayList<>();

        try
        {
            if (FonApplication.getInstance().getUser_2() == null)
                downloadedImages = new Select().from(ImgObj.class).where("is_downloaded = 1").execute();
            else
                downloadedImages = new Select().from(ImgObj.class).where("is_downloaded = 1").where("user = ?", email).execute();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return downloadedImages;
    }

    /**
     * Checks the map, not the database, so the result depends on load or downloaded having run.
     * imgObj must be non-null.
     */
    public static boolean isDownloaded(ImgObj imgObj)
    {
        ImgObj img = mItems.get(imgObj.getSid());
        return img != null && img.is_downloaded();
    }


    /**
     * Marks the image as not downloaded with pending status 2, removes it from the map and
     * broadcasts, all before any database work.
     */
    public static void deleteDownload(final Context context, final ImgObj imgObj, final IActionListener actionListener)
    {
        imgObj.setIs_downloaded(false);
        imgObj.setDown_sync_status(2);
        mItems.remove(imgObj.getSid());
        sendNotify(context);

        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // The pending state is stored first, so without a connection, or if the request
                // fails, the row keeps is_downloaded 0 and status 2.
                imgObj.updateDb("is_downloaded = ?, down_sync_status = ?", 0, 2);

                Log.d(TAG, "down delete not sync, sid = " + imgObj.getSid());

                try
                {
                    if (NetworkUtils.isInternetConnection(FonApplication.getInstance().getApplicationContext()))
                    {
                        Map<String, String> deleteData = RequestHelper.deleteDownloadedData(imgObj.getSid());
                        BaseResponse res = HttpHelper.getInstance().getHttpService().deleteDownloaded(deleteData);

                        Log.d(TAG, "down delete sync, sid = " + imgObj.getSid());

                        // Only a "del" echo confirms the delete. A null mass throws and is caught
                        // below, leaving the pending state.
                        if (res != null)
                            if (res.getMass().equals("del"))
                            {
                                // If the object must be kept, the row stays and is marked synced
                                // as 1. Otherwise it is deleted from the database.
                                if (!imgObj.canDelete())
                                {
                                    imgObj.updateDb("down_sync_status = ?, is_downloaded = ?", 1, 0);

                                    Log.d(TAG, "down delete update db, sid = " + imgObj.getSid() + " down=" + imgObj.is_downloaded() + " sync=" + imgObj.down_sync_status + " like=" + imgObj.is_liked() + " sync=" + imgObj.like_sync_status);
                                } else
                                {
                                    imgObj.deleteFromDb();
                                    Log.d(TAG, "down delete from db, sid = " + imgObj.getSid());
                                }
                            }
                    }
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

                // Runs on the main thread after the background step, whether or not the server
                // confirmed the delete.
                if (actionListener != null) actionListener.done();
            }
        }.execute();
    }

    /**
     * Records a finished download and updates the map and badge at once. No server request is made
     * here, so the row is left with down_sync_status 2.
     */
    public static void downloaded(final Context context, final ImgObj imgObj)
    {
        imgObj.setIs_downloaded(true);
        imgObj.setUser();
        mItems.put(imgObj.getSid(), imgObj);
        sendNotify(context);


        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                ImgObj imgObjFromDb = new Select().from(ImgObj.class).where("sid = ?", imgObj.getSid()).executeSingle();

                // With no stored row, the passed object is saved as a new row marked downloaded
                // and pending.
                if (imgObjFromDb == null)
                {
                    imgObj.setIs_downloaded(true);
                    imgObj.setDown_sync_status(2);
                    imgObj.setUser();

                    Log.d("CROPSAVE", "download SAVE WITH : " + imgObj.getCrop() + " isFullSize: " + imgObj.isFullSize());
                    long res = imgObj.save();
                    Log.d(TAG, "downloaded sid = " + imgObj.getSid() + ", save res = " + res );
                    Log.d(TAG, "like sid = " + imgObj.getSid() + ", saveRes = " + res + " " + imgObj.getUser());
                } else
                {
                    Log.d(TAG, "like sid = " + imgObj.getSid() + " user =" + imgObjFromDb.getUser() + ", like=" + imgObjFromDb.isLiked());

                    // setUser is applied to the stored row before its getUser is read, so the user
                    // column below receives the value setUser assigns.
                    imgObjFromDb.setUser();
                    Log.d("CROPSAVE", "download crop UPDATE: " + imgObjFromDb.getCrop() + " isFullSize: " + imgObj.isFullSize());

                    // Keeps the stored crop, takes full_size from the passed object, and resets
                    // the sync status to 2 even for a row that was already synced.
                    imgObj.updateDb("down_sync_status = ?, is_downloaded = ?, user = ?, crop = ?, full_size = ?", 2, 1, imgObjFromDb.getUser(), imgObjFromDb.getCrop(), imgObj.isFullSize());
                }

                Log.d(TAG, "downloaded sid = " + imgObj.getSid());

                return null;
            }
        }.execute();
    }


    /**
     * A null context is ignored here.
     */
    public static void sendNotify(Context context)
    {
        if (context == null) return;
        Intent downloadingIntent = new Intent("ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE");
        context.sendBroadcast(downloadingIntent);
    }


    /**
     * Writes the preview synchronously on the calling thread as <sid>.jpg in the small downloaded
     * preview directory.
     */
    public static void saveImage(Bitmap bitmap, String sid)
    {
        String dirPath = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());
        File file = new File(dirPath, sid + ".jpg");

        IOHelper.save(bitmap, file);
    }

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
                String dirPath = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());

                File file = new File(dirPath, sid + ".jpg");
                file.getParentFile().mkdirs();
                file.setWritable(true);
                file.delete();

                dirPath = PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance());

                file = new File(dirPath, sid + ".jpg");
                file.getParentFile().mkdirs();
                file.setWritable(true);
                file.delete();

                // The full file is removed only when LikeHelper does not report the sid as liked,
                // so a liked image keeps it. This relies on LikeHelper.mItems already being
                // loaded.
                IFile downloadedDir = PathHelper.getDownloadedFolder(FonApplication.getInstance());

                if (!LikeHelper.isLiked(sid))
                    downloadedDir.removeFile(sid + ".jpg");

                DocumentFile documentFile = downloadedDir.getFile(sid + ".jpg");

                // Scanning the path after removal lets the gallery index drop the file, or re-read
                // it if it was kept.
                GalleryScan.scan(documentFile);

                return null;
            }
        }.execute();
    }

    /**
     * Scans the downloaded folder in the background and adds a row for each valid file name that
     * has none. It then stores the wasCheckDownloadFile flag as true and calls load to rebuild the
     * map.
     */
    public static void startCheckingDownloaded(final Context context)
    {
        PrefHelper prefHelper = new PrefHelper(context, "main");
        final boolean wasCheckLoadedFile = prefHelper.getBoolean("wasCheckDownloadFile", false);


        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                IFile downloadedDir = PathHelper.getDownloadedFolder(FonApplication.getInstance());

                DocumentFile[] downloadFile = downloadedDir.listFiles();

                // A null listing processes no files, but onPostExecute still sets the flag and
                // reloads.
                if (downloadFile != null)
                    for (int i = 0; i < downloadFile.length; i++)
                    {
                        DocumentFile file = downloadFile[i];

                        if (DocFIle.isValid(file.getName()))
                            try
                            {
                                // A failure on one file is logged and the scan moves on to the
                                // next.
                                checkAndAddFile(file);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                    }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);


                PrefHelper prefHelper = new PrefHelper(context, "main");
                prefHelper.saveBoolean("wasCheckDownloadFile", true);

                if (context != null)
                    LoadedImgHelper.load(context);
            }
        }.execute();
    }

    public static void scanLoadedDir()
    {
    }

    /**
     * The sid is the name up to the first dot: "12345.jpg" gives "12345", "a.b.jpg" gives "a", and
     * a name with no dot is used whole. Runs on the calling thread.
     */
    public static void checkAndAddFile(File file)
    {
        ImgObj imgObj = new Select().from(ImgObj.class).where("sid = ?", file.getName().split("\\.")[0]).executeSingle();
        Log.d("LoadedCheck", "LoadedCheck check " + file.getName().split("\\.")[0] + " imgObj " + imgObj);
        Logger.write("COPYFILES", "FileMove checkAndAddFile from imgID = " + file.getName().split("\\.")[0] + " isExist in DB " + imgObj);

        // A row is created only when none exists for that sid. An existing row is left as is, even
        // if its is_downloaded is 0.
        if (imgObj == null)
        {
            imgObj = new ImgObj();
            imgObj.setIs_downloaded(true);
            imgObj.setSid(file.getName().split("\\.")[0]);
            long res = imgObj.save();
            Logger.write("COPYFILES", "FileMove checkAndAddFile from imgID = " + file.getName().split("\\.")[0] + " isExist in DB " + imgObj + " SAVE res " + res);

            Log.d("LoadedCheck", "LoadedCheck save " + file.getName().split("\\.")[0] + " saveRes " + res);
        }
    }

    /**
     * Same as the File overload for a DocumentFile, but it also skips directories before the
     * query.
     */
    public static void checkAndAddFile(DocumentFile file)
    {
        Logger.write("COPYFILES", "checkAndAddFile " + file.getUri());

        if (file.isDirectory()) return;
        ImgObj imgObj = new Select().from(ImgObj.class).where("sid = ?", file.getName().split("\\.")[0]).executeSingle();
        Log.d("LoadedCheck", "LoadedCheck check " + file.getName().split("\\.")[0] + " imgObj " + imgObj);

        Logger.write("LoadedCheck", "FileMove checkAndAddFile from imgID = " + file.getName().split("\\.")[0] + " isExist in DB " + imgObj);

        if (imgObj == null)
        {
            imgObj = new ImgObj();
            imgObj.setIs_downloaded(true);
            imgObj.setSid(file.getName().split("\\.")[0]);
            long res = imgObj.save();

            Logger.write("LoadedCheck", "FileMove checkAndAddFile from imgID = " + file.getName().split("\\.")[0] + " isExist in DB " + imgObj + " SAVE res " + res);
            Log.d("LoadedCheck", "LoadedCheck save " + file.getName().split("\\.")[0] + " saveRes " + res);
        }
    }

    /**
     * Callback that deleteDownload invokes on the main thread once its background work has
     * finished.
     */
    public interface IActionListener
    {
        void done();
    }
}
