/*
 * Reconciles the device's favorite images with the server's list in one blocking pass. sync()
 * first moves rows of the device identifier to the signed-in email. It then pages the server list
 * into a map by sid, loads matching local rows into a second map, and sorts sids into add, delete
 * and send sets; the add and delete sets are written to the database before pending changes are
 * posted. Once past its context check, its finally block always reloads likes, removes cached
 * files of images that are no longer liked, may queue downloads on Wi-Fi, and broadcasts the
 * finish action. In like_sync_status, 2 marks a change waiting to be sent, 1 is set once the
 * server confirms or lists the like, and 0 is set when a row is kept after its like is removed.
 */
package ru.pelvaFen.wallpapers.evernote.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.EncryptHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ImgFavorite;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.net.responses.SyncFavRes;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sync.ImageLoaderService;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.utils.Constants;

public class FavoriteSyncController {


    public static final String TAG = "FSyncController";

    /**
     * Sent from sync's finally block, so listeners receive it after failed passes as well as
     * successful ones.
     */
    public static final String ACTION_FAVORIITE_SYNC = "action_fav_sync_finish";

    /**
     * Set true once sync passes its context check and cleared near the end of its finally block,
     * so it reads true while a pass is running.
     */
    public static boolean progress = false;




    /**
     * Blocks the calling thread on server requests, database writes and a wait for queued
     * AsyncTasks; FavoriteJob calls it from onRunJob.
     */
    protected void sync() {
        Log.d(TAG, "onHandleIntent");

        Context context = FonApplication.getInstance();
        // Returning here skips everything, including the broadcast and the progress flag.
        if (context == null) return;

        progress = true;
        Log.d(TAG, "start favorite sync-----------------------------------------------------------------");
        try {
            // Runs before the network check, so identifier rows are moved to the email even when
            // the device is offline.
            updateToCurrentUser();


            if (!NetworkUtils.isInternetConnection(context)) {
                // With no connection, this bare exception jumps to the catch, and the finally
                // cleanup still runs on local data only.
                throw new Exception();
            }

            HashMap<String, ImgObj> mapFromServer = getAllFromServer();
            HashMap<String, ImgObj> mapFromLocal = getAllFromLocal();


            HashMap<String, ImgObj> needToSendMap = new HashMap<>();
            HashMap<String, ImgObj> needToAddMap = new HashMap<>();
            HashMap<String, ImgObj> needToDeleteMap = new HashMap<>();


            Log.d(TAG, "fetch from server, size:" + mapFromServer.size() + " ");
            Log.d(TAG, "fetch from local db, size:" + mapFromLocal.size() + " ");


            // Pending rows (status 2) are always sent, whatever the server holds. Synced (status
            // 1) or liked rows that the server no longer lists are queued for local removal.
            // Example: sid a with status 1 absent on the server goes to delete; sid b with status
            // 2 absent goes to send.
            for (Map.Entry<String, ImgObj> entry : mapFromLocal.entrySet()) {
                ImgObj value = entry.getValue();

                if (value.getLike_sync_status() == 2) {
                    if (mapFromServer.get(value.getSid()) != null) {
                        needToSendMap.put(value.getSid(), value);
                    } else {
                        needToSendMap.put(value.getSid(), value);
                    }
                } else if (value.getLike_sync_status() == 1) {
                    if (mapFromServer.get(value.getSid()) != null)
                        continue;
                    else {
                        needToDeleteMap.put(value.getSid(), value);
                        Log.d(TAG, "--- --- put to delete " + value.getSid());
                    }
                } else if (value.is_liked()) {
                    if (mapFromServer.get(value.getSid()) == null) {
                        Log.d(TAG, "--- --- put to delete2 " + value.getSid());
                        needToDeleteMap.put(value.getSid(), value);
                    }
                }
            }

            Log.d(TAG, "delete from db, size:" + needToDeleteMap.size() + " ");


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

            for (Map.Entry<String, ImgObj> entry : mapFromServer.entrySet()) {
                ImgObj value = entry.getValue();
                // Sids unknown locally are created; known ones are re-marked liked if needed,
                // except pending ones, whose own change (a "del" too) is sent.
                if (mapFromLocal.get(value.getSid()) == null) {
                    needToAddMap.put(value.getSid(), value);
                } else {
                    if (!mapFromLocal.get(value.getSid()).isLiked() && !needToSendMap.containsKey(value.getSid())) {
                        ImgObj io = mapFromLocal.get(value.getSid());
                        io.liked(true);
                        io.save();
                    }

                    Log.d(TAG, "--- from server " + value.getSid() + " "
                            + "" + sdf.format(value.getUpdated_date()) + "" +
                            " " + sdf.format(mapFromLocal.get(value.getSid()).getUpdated_date())
                            + " "
                            + mapFromLocal.get(value.getSid()).isLiked()
                    );
                }
            }

            Log.d(TAG, "add to db, size:" + needToAddMap.size() + " ");


            // The three sets never share a sid: add holds sids absent locally, delete holds local
            // rows without status 2, and send holds only status 2 rows.
            addToDb(needToAddMap);
            deleteFromDb(needToDeleteMap);


            Log.d(TAG, "send to server, size:" + needToSendMap.size());

            // A failed send is swallowed here; rows that did not reach setSync or deleteSync keep
            // status 2 and are picked up again for sending on a later pass.
            try {
                if(needToSendMap.size() > 0) {
                    sendToServer(needToSendMap);
                }
            } catch (Exception ex) {}



        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Error: " + ex.getMessage());
        } finally {
            if(context != null) {
                // Reloads the like cache from the database just changed; the file cleanup below
                // reads it through isLiked.
                LikeHelper.load(context);
                // load is an AsyncTask and AsyncTasks run one after another: wait for it.
                FutureTask<Void> loaded = new FutureTask<>(() -> { }, null);
                AsyncTask.SERIAL_EXECUTOR.execute(loaded);
                try { loaded.get(); } catch (Exception e) { e.printStackTrace(); }
                // Cached previews and full images whose sid the reloaded cache does not report as
                // liked are deleted.
                deleteExceptDevicesImages(new File(PathHelper.getImagePreviewSmallFavoriteDir(context)));
                deleteExceptDevicesImages(new File(PathHelper.getImagePreviewBigFavoriteDir(context)));
                deleteExceptDevicesImages(PathHelper.getFavoriteFolder(context).listFiles());
                // Missing images are only queued while connected over Wi-Fi.
                if(NetworkUtils.isWifi(context)){
                    checkImages(context);
                }
            }

            context.sendBroadcast(new Intent(ACTION_FAVORIITE_SYNC));
            progress = false;
            Log.d(TAG, "finish----------------------------------------------------------------------");
            LoadedImgHelper.startCheckingDownloaded(context);
        }
    }


    /**
     * Deletes each document in the favorite folder whose name before the first dot is not liked;
     * for example, "abc.jpg" is checked as "abc". A failure on one file, such as a null name, is
     * swallowed and the loop moves on.
     */
    private void deleteExceptDevicesImages(DocumentFile[] files) {
        if (files == null || files.length == 0) return;
        for (int i = 0; i < files.length; i++) {
            DocumentFile f = files[i];
            if (f != null) try {
                Log.d(TAG, "delete exapt file name" + LikeHelper.isLiked(f.getName().split("\\.")[0]));
                if (!LikeHelper.isLiked(f.getName().split("\\.")[0])) f.delete();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Applies the same rule to a plain directory's direct children. listFiles gives null for a
     * missing or unreadable directory, and the method then returns without deleting anything.
     */
    private void deleteExceptDevicesImages(File f) {
        if (f == null) return;
        File[] files = f.listFiles();
        if (files == null || files.length == 0) return;
        for (int i = 0; i < files.length; i++) {
            File f2 = files[i];
            if (f2 != null) try {
                Log.d(TAG, "delete exapt file name" + LikeHelper.isLiked(f2.getName().split("\\.")[0]));
                if (!LikeHelper.isLiked(f2.getName().split("\\.")[0])) f2.delete();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Moves favorites made under the device identifier to the signed-in email; without a user
     * nothing changes. The status update must run first: it matches on user = identifier, which
     * the second update rewrites, so reversing the two would leave the moved likes unmarked and
     * they would never be sent.
     */
    private void updateToCurrentUser() {
        Log.d(TAG, "----updateToCurrentUser user=" + FonApplication.getInstance().getUser_2());
        if (FonApplication.getInstance().getUser_2() == null) return;

        String email = FonApplication.getInstance().getUser_2().getEmail();

        Log.d(TAG, "----updateToCurrentUser email="+ email + " identificator = " + FonApplication.getInstance().getIdentificator());

        new Update(ImgObj.class)
                .set("like_sync_status = ?", 2)
                .where("user = ? and is_liked = ?", FonApplication.getInstance().getIdentificator(), 1)
                .execute();

        new Update(ImgObj.class)
                .set("user = ?", email)
                .where("user = ?", FonApplication.getInstance().getIdentificator())
                .execute();
    }

    private void sendToServer(HashMap<String, ImgObj> mapForServer) {
        List<ImgFavorite> ifList = new ArrayList<>();
        for (Map.Entry<String, ImgObj> entry : mapForServer.entrySet()) {
            ImgFavorite ff = new ImgFavorite();
            ff.setId(entry.getKey());
            if (entry.getValue().is_liked()) {
                ff.setAction("add");
            } else {
                ff.setAction("del");
            }
            ifList.add(ff);
        }


        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String s = gson.toJson(ifList);

        Log.d(TAG, "send to server, size:" + ifList.size() + " " + s);


        JsonObject jParams = RequestHelper.favoritSyncData("sync");

        jParams.add("id", gson.toJsonTree(ifList));

        Log.d(TAG, "send to server, size:" + ifList.size() + " " + jParams.toString());

        String api = EncryptHelper.encrypt(jParams.toString());

        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("api", api);

        SyncFavRes res = HttpHelper.getInstance().getHttpService().favoriteSync(apiParams);

        // The response counts act for the whole batch: any positive add count marks every sent
        // "add" as synced, and any positive del count runs deleteSync on every "del". Example: if
        // two adds are sent and res.add is 1, both rows get status 1.
        if (res != null) {
            for (ImgFavorite ff : ifList) {
                if (ff.getAction().equalsIgnoreCase("add")) {
                    if (res.add > 0) {
                        setSync(ff.getId());
                    }
                } else if (ff.getAction().equalsIgnoreCase("del")) {
                    if (res.del > 0) {
                        deleteSync(ff.getId());
                    }
                }
            }
        }

        Log.d(TAG, "send to server, size: res =  add:" + res.add + ", del:" + res.del);
    }

    /**
     * After the server accepts a removal, a row whose image is downloaded or whose
     * down_sync_status is 1 stays with status 0, and any other row is removed. An unknown sid
     * changes nothing.
     */
    private void deleteSync(String id) {
        ImgObj localElement = new Select().from(ImgObj.class).where("sid = ?", id).executeSingle();
        if (localElement != null) {
            if (localElement.is_downloaded() || localElement.getDown_sync_status() == 1) {
                new Update(ImgObj.class)
                        .set("like_sync_status = 0")
                        .where("sid = ?", id)
                        .execute();
                Log.d(TAG, "--- delete sync after sending to server id = " + id);

            } else {
                // не синхронизируем удаленные картинки, которые не загружены на устройство
                new Delete().from(ImgObj.class).where("sid = ?", localElement.getSid()).execute();
                Log.d(TAG, "--- delete sync after sending to server id = " + id);
            }
        }

    }


    /**
     * Status 1 records that the server now holds this like, so the next pass no longer sends it.
     */
    private void setSync(String id) {
        Log.d(TAG, "--- set sync after sending to server id = " + id);
        new Update(ImgObj.class)
                .set("like_sync_status = 1")
                .where("sid = ?", id)
                .execute();
    }


    /**
     * Each sid is read again. Rows that canDeleteFromFav rejects are kept with status 0, the rest
     * are deleted, and sids no longer in the table are skipped.
     */
    private void deleteFromDb(HashMap<String, ImgObj> m) {
        for (Map.Entry<String, ImgObj> entry : m.entrySet()) {

            ImgObj localElement = new Select()
                    .from(ImgObj.class)
                    .where("sid = ?", entry.getKey())
                    .executeSingle();

            if (localElement != null) {
                if (!localElement.canDeleteFromFav()) {
                    new Update(ImgObj.class)
                            .set("like_sync_status = 0")
                            .where("sid = ?", entry.getKey())
                            .execute();
                    Log.d(TAG, "----delete from local db: delete3 id = " + entry.getKey());

                } else {
                    new Delete()
                            .from(ImgObj.class)
                            .where("sid = ?", entry.getKey()).execute();
                    Log.d(TAG, "----delete from local db: delete2 id = " + entry.getKey());
                }
            }
        }
    }

    /**
     * A sid can still have a row that getAllFromLocal did not match, such as an unliked status 0
     * row. Such a row only gets status 1, with its other columns left as stored. Otherwise a new
     * liked row with status 1 is created for the sid.
     */
    private void addToDb(HashMap<String, ImgObj> m) {
        for (Map.Entry<String, ImgObj> entry : m.entrySet()) {

            ImgObj localElement = new Select()
                    .from(ImgObj.class)
                    .where("sid = ?", entry.getKey()).executeSingle();


            if (localElement != null) {
                new Update(ImgObj.class)
                        .set("like_sync_status = 1")
                        .where("sid = ?", entry.getKey())
                        .execute();
                Log.d(TAG, "----save to local db: update id = " + entry.getKey());


            } else {
                ImgObj newElement = new ImgObj();
                newElement.setIs_liked(true);
                newElement.setId(entry.getKey());
                newElement.setLike_sync_status(1);
                newElement.setUser();

                long res = newElement.save();
                Log.d(TAG, "----save to local db: create new id = " + entry.getKey() + ", res=" + res);
            }
        }
    }


    /**
     * Uses the signed-in email when a user exists and the device identifier otherwise, matching
     * the user column that updateToCurrentUser wrote.
     */
    private HashMap<String, ImgObj> getAllFromLocal() {
        HashMap<String, ImgObj> m = new HashMap<>();

        String email = FonApplication.getInstance().getIdentificator();

        if (FonApplication.getInstance().getUser_2() != null)
            email = FonApplication.getInstance().getUser_2().getEmail();


        Log.d(TAG, "email = " + email);

        // SQL binds AND before OR, so this matches status 1 rows of any user, plus status 2 or
        // liked rows of this user. Rows come ordered by updated_date, so when a sid repeats, the
        // map keeps the most recently updated row.
        List<ImgObj> favImages = new Select()
                .from(ImgObj.class)
                .where("like_sync_status = ? or like_sync_status = ? and user = ?", 1, 2, email)
                .or("is_liked = ? and user = ?", 1, email)
                .orderBy("updated_date")
                .execute();

        for (ImgObj imgObj : favImages) {
            m.put(imgObj.getSid(), imgObj);
        }

        return m;
    }

    /**
     * Keeps requesting until the response is null, carries a mass value, or the collected sids
     * reach max. Each call asks from the number of sids collected so far (spn). Calls are 300 ms
     * apart, and repeated sids collapse in the map. Any failure is
     * rethrown so sync() stops before touching the database.
     */
    private HashMap<String, ImgObj> getAllFromServer() throws Exception {
        HashMap<String, ImgObj> m = new HashMap<>();
        boolean isLast = false;
        while (!isLast) {
            try {
                // The offset is the number of distinct sids collected so far: the first call asks
                // from 0, and if it returns 50 new sids, the next asks from 50.
                Map<String, String> params = RequestHelper
                        .getFavoritData("get", null, m.size());
                ImagesRes res = HttpHelper.getInstance().getHttpService().favorite(params);

                if (res == null) {
                    isLast = true;
                }

                if (res != null && res.getMass() != null) {
                    isLast = true;
                }

                int max = res.getMax();
                for (ImgObj imgObj : res.getId()) {
                    m.put(imgObj.getSid(), imgObj);
                }

                // Example: with max 120 and pages of 50, the third call brings the count to 120
                // and ends the loop. Repeated sids do not count toward max.
                if (m.size() >= max) {
                    isLast = true;
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // The new exception carries neither a message nor a cause, so sync logs a null
                // message; the detail is only in the stack trace printed just above.
                throw new Exception();
            }
        }

        return m;
    }


    private List<ImgObj> getAll() {
        List<ImgObj> res2 = new ArrayList<>();

        boolean isLast = false;
        while (!isLast) {
            Map<String, String> params = RequestHelper.getFavoritData("get", null, 0);
            ImagesRes res = HttpHelper.getInstance().getHttpService().favorite(params);
            if (!TextUtils.isEmpty(res.getMass())) {
                isLast = true;
            }
            res.getMax();
            for (ImgObj imgObj : res.getId()) {
                res2.add(imgObj);
            }

        }

        return res2;
    }

    /**
     * Works like deleteSync, except that the caller decides: a downloaded image keeps its row with
     * status 0, otherwise the row is deleted.
     */
    public void deleteFromDb(String id, boolean isDownloaded) {
        if (isDownloaded) {
            new Update(ImgObj.class)
                    .set("like_sync_status = 0")
                    .where("sid = ?", id)
                    .execute();
            Log.d(TAG, "----delete from local db: delete id = " + id);

        } else {
            new Delete().from(ImgObj.class).where("sid = ?", id).execute();
            Log.d(TAG, "----delete from local db: delete id = " + id);
        }
    }




    /**
     * For each favorite image from LikeHelper, queues the small preview (type 4) and the big
     * preview (type 5) when their files are absent. It queues the full image (type 0) when the
     * favorite folder reports that document missing and the row is liked.
     */
    private void checkImages(Context context) {
        if (context == null) return;

        // Tablets whose longer side is at least 1024 px use the tablet preview URL; for example, a
        // 1200×1920 tablet gives max 1920 and gets it, while a phone keeps the horizontal URL.
        String url = Constants.PREVIEW_BIG_HORIZONTAL_URL;
        Point outSize = DisplayUtils.getRealDisplaySize(context);
        QualityImage.getImageQuality(Math.min(outSize.x, outSize.y));
        int max = Math.max(outSize.x, outSize.y);

        if (DisplayUtils.isTablet(context) && max >= 1024)
            url = Constants.PREVIEW_BIG_TABLET_URL;


        List<ImgObj> imgs = LikeHelper.getFavoriteImages();

        if (context == null) return;

        int modeSyncFav = SettingsHelper.getSyncFavMode(context);

        for (int i = 0; i < imgs.size(); i++) {
            ImgObj img = imgs.get(i);
            String name = img.getSid();
            Log.d(TAG, "---------------------");
            Log.d(TAG, "modeSyncFav " + modeSyncFav);
            // Mode 1 downloads only on Wi-Fi and mode 2 on any network; any other mode value
            // queues nothing. Wi-Fi is checked again for each image.
            boolean canDownload = (modeSyncFav == 1 && NetworkUtils.isWifi(context)) || (modeSyncFav == 2);
            if (canDownload) {
                File fileSmall = new File(PathHelper.getImagePreviewSmallFavoriteDir(context), name + ".jpg");
                File fileBig = new File(PathHelper.getImagePreviewBigFavoriteDir(context), name + ".jpg");
                IFile d = PathHelper.getFavoriteFolder(context);
                if (!fileSmall.exists()) {
                    // The small preview URL comes from DomainHelper with the app-wide quality; the
                    // big one fills the sid into the URL pattern chosen above.
                    ImageLoaderService.download(4, name, DomainHelper.getUrl(context, FonApplication.imageQuality, name));
                }
                if (!fileBig.exists()) {
                    ImageLoaderService.download(5, name, String.format(url, name));
                }
                // getFile can return null, in which case no full-image download is queued.
                DocumentFile f = d.getFile(name + ".jpg");
                if (f != null && !f.exists() && img.isLiked()) {
                    Log.d(TAG, "modeSyncFav request to download " + name);
                    ImageLoaderService.download(0, name);
                }
            }
        }

    }

}
