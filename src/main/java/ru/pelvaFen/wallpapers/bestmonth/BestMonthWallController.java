/*
 * Fetches the id of the best picture of the month from the server, downloads its thumbnail, saves
 * it as a JPEG in the best-month image folder, and posts a big-picture notification that opens
 * MainActivity on that picture. A caller builds the class with a Context and then calls execute.
 * Execute runs the REST call, the download and the notification one after another on the calling
 * thread. Both the Retrofit call and Picasso's get block, so execute has to run off the main
 * thread. Any failure before a bitmap exists ends the run without a notification.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import retrofit.RestAdapter;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.NotificationHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.fragments.ImageGridFragment;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;
import ru.pelvaFen.wallpapers.bestwalls.JobsId;

public class BestMonthWallController {


    private BestWallpaperMonthHelper mBestWallpaperHelper;
    public static final String TAG = "BestMonthWallpaper";

    private Context context;

    /**
     * Looked up again on every sendNotification call, so it is null until the first notification.
     */
    private NotificationManager mNotificationManager;

    /**
     * BestWallController posts with the same id 2, so whichever of the two notifies last replaces
     * the other's notification.
     */
    public static final int NOTIFICATION_ID = 2;

    public void execute() {
        mBestWallpaperHelper = new BestWallpaperMonthHelper(getBaseContext());
        Log.d(TAG, "----------------------------------------------------------------");
        Log.d(TAG, "onHandleIntent start " + System.currentTimeMillis());
        BestImgRes res;
        try {
            res = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build().create(HttpService.BestImageService.class)
                    .bestMonthPicture(ConfigHelper.getAppRequest());

        } catch (Exception e) {
            // Any exception from building the adapter or making the call ends the run silently,
            // with nothing logged. Retrofit reports network and HTTP failures this way.
            return;
        }
        // A response with no nested id object, or with a null or empty id string, stops here
        // before any folder or file is touched.
        if (res == null || res.getId() == null || TextUtils.isEmpty(res.getId().getId())) {
            return;
        }
        String id = res.getId().getId();

        String dirPath = PathHelper.getBestMonthImageDir(getBaseContext());
        File dir = new File(dirPath);
        // The result of mkdirs is not checked. If the folder still cannot be created, opening the
        // output file fails inside downloadFile instead.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        ImgObj obj = new ImgObj();
        obj.setId(id);
        obj.setCountLikes(res.getId().getLikes());
        obj.setVote(res.getId().getVote());
        PrefHelper prefs = new PrefHelper(getBaseContext(), "main");
        String lastWallpaperId = prefs.getString("last_wallpaper_id", null);
        Log.d(TAG, "lastWallpaperId = " + lastWallpaperId + " dir " + dir.exists() + " dirPath=" + dirPath);
        if (!TextUtils.isEmpty(lastWallpaperId)) {
            lastWallpaperId.equalsIgnoreCase(res.getId().getId());
        }
        String fileName = res.getId().getId() + ".jpg";
        File outputFile = new File(dir, fileName);
        // File keeps only the last path segment as its name. An id such as "a/b" gives the name
        // "b.jpg" against "a/b.jpg", so the names differ and the run stops before any download.
        if (!fileName.equals(outputFile.getName())) {
            return;
        }
        outputFile.getParentFile().mkdirs();

        Bitmap bitmap = downloadFile(res.getId().getId(), outputFile);
        Log.d(TAG, "bitmap =" + bitmap);

        // Only a decoded bitmap leads to a notification, and the saved file is not required.
        // downloadFile returns the bitmap even when writing it to disk failed.
        if (bitmap != null) {

            sendNotification(obj, "asd", bitmap);
        }
    }

    /**
     * Loads the thumbnail URL for the id through Picasso synchronously and, if a bitmap comes
     * back, writes it to the file as a JPEG at quality 100. An IOException from loading or from
     * opening the file is only printed. The result is null when loading failed and the bitmap
     * itself when only saving failed.
     */
    private Bitmap downloadFile(String id, File to) {
        Bitmap bitmap = null;
        String url = String.format("http://i.wallpapers.example/thumb/%s.jpg", id);
        try {
            bitmap = Picasso.with(getBaseContext())
                    .load(url)
                    .get();
            Log.d(TAG, "download file bitmap = " + bitmap);
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(to);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
            Log.d(TAG, "download save bitmap = " + bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    private void sendNotification(ImgObj obj, String imgPath, Bitmap bitmap) {
        // A static flag that this class only ever sets to true.
        ImageGridFragment.isBestWallpaper = true;

        mNotificationManager = (NotificationManager) getBaseContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent notifyIntent = new Intent(getBaseContext(), MainActivity.class);
        notifyIntent.putExtra("position", 0);
        notifyIntent.putExtra("max", 1);
        // Builds a one-entry nested map, page 0 holding item 0, which matches the position 0 and
        // max 1 extras. It is stored in the static PreviewImageActivity.mItems, replacing whatever
        // was there.
        HashMap<Integer, HashMap<Integer, ImgObj>> items = new HashMap<>();
        HashMap<Integer, ImgObj> item = new HashMap<>();
        item.put(0, obj);
        items.put(0, item);
        // Passing obj as an extra compiles only because ImgObj is Serializable or Parcelable.
        notifyIntent.putExtra("sid", obj);
        PreviewImageActivity.mItems = items;
        final TaskStackBuilder stackBuilder;
        final PendingIntent notifyPendingIntent;
        stackBuilder = TaskStackBuilder.create(getBaseContext());
        stackBuilder.addParentStack(PreviewImageActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // Request code 101 with FLAG_UPDATE_CURRENT is also used by BestWallController for the
        // same target. An existing matching PendingIntent therefore keeps its identity and
        // receives these newer extras.
        notifyPendingIntent =
                stackBuilder.getPendingIntent(
                        101,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        Bitmap largeIcon = BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(getBaseContext(), JobsId.BEST_MONTH_WALL_CHANNEL_ID);

        builder
                .setSmallIcon(NotificationHelper.getNotificationIcon())
                .setLargeIcon(largeIcon)
                .setContentTitle(getBaseContext().getString(R.string.app_name))
                .setNumber(1)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setSubText(getBaseContext().getString(R.string.title_best_picture_of_month));

        builder.setContentIntent(notifyPendingIntent);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.d(TAG, "uri " + uri);
        builder.setSound(uri);
        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // The channel setup runs before notify. On Android 8 and later, a notification posted to a
        // channel that does not exist is not shown.
        NotificationHelper.createAndApplyChannel(mNotificationManager, JobsId.BEST_MONTH_WALL_CHANNEL_ID, JobsId.BEST_MONTH_WALL_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.notify(
                NOTIFICATION_ID, notification);

    }

    /**
     * Stores the context as given. Every system service, resource and preference lookup goes
     * through it, so it must stay usable while execute runs.
     */
    public BestMonthWallController(Context context) {
        this.context = context;
    }

    /**
     * Returns the context passed to the constructor; this class is not a ContextWrapper.
     */
    private Context getBaseContext() {
        return context;
    }

}
