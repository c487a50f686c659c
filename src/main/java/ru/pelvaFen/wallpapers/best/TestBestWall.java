/*
 * Runs a one-off background task that asks the server for the best picture, checks its id,
 * downloads the thumbnail into the best-image directory and, when a bitmap arrives, posts a
 * notification for it. Work flows from showNotifications through downloadFile to sendNotification,
 * all on the AsyncTask worker thread. Any exception ends the run after its stack trace is printed.
 * The notification opens PreviewImageActivity, handing it the single image through the activity's
 * static mItems field and the intent's extras.
 */
package ru.pelvaFen.wallpapers.best;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.NotificationHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;
import ru.pelvaFen.wallpapers.bestwalls.BestWallController;

/**
 * Fetches the best picture of the day, saves its thumbnail and posts a notification for it.
 */
public class TestBestWall {
    public static final String TAG = TestBestWall.class.getSimpleName();

    public void showNotifications(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // A Retrofit 1 adapter with full request and response logging; the service
                    // call below is synchronous, so it has to stay inside doInBackground.
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(HttpHelper.BASE_URL)
                            .setLogLevel(RestAdapter.LogLevel.FULL)
                            .build();


                    HttpService.BestImageService service = restAdapter.create(HttpService.BestImageService.class);

                    BestImgRes result = service.bestPicture(ConfigHelper.getAppRequest());

                    // A missing result, missing id object or empty id string aborts the whole run
                    // through the catch below, so no file is written and no notification is
                    // posted.
                    if (result != null && result.getId() != null && !TextUtils.isEmpty(result.getId().getId())) {
                    } else {
                        throw new IllegalArgumentException("error from server");
                    }

                    String title = result.getId().getId();

                    // The thumbnail is stored as <id>.jpg in this directory, which is created on
                    // first use.
                    String dirPath = PathHelper.getBestImageDir(context);
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    PrefHelper prefHelper = new PrefHelper(context, "main");

                    String lastWallpaperId = prefHelper.getString("last_wallpaper_id", null);
                    Log.d(TestBestWall.TAG, "lastWallpaperId = " + lastWallpaperId + " dir " + dir.exists() + " dirPath=" + dirPath);
                    if (!TextUtils.isEmpty(lastWallpaperId)) {
                        if (lastWallpaperId.equalsIgnoreCase(result.getId().getId())) {
                        }
                    }


                    File file = new File(dir, result.getId().getId() + ".jpg");
                    // The id comes from the server and becomes part of the file name; comparing
                    // canonical paths rejects any id whose file would land outside dir, e.g.
                    // "../x" resolves into dir's parent and throws.
                    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IllegalArgumentException("error from server");
                    }
                    file.getParentFile().mkdirs();
                    // Downloads and saves in one step; a null bitmap means the download failed,
                    // and then no notification is posted.
                    Bitmap bmp = downloadFile(result.getId().getId(), file);

                    Log.d(TAG, "bitmap =" + bmp);

                    if (bmp != null) {
                        sendNotification(title, "asd", bmp, FonApplication.getInstance());
                    }
                } catch (Exception ex) {
                    // Failures, including the throws above, are printed and the task still returns
                    // null, so the caller never learns of them.
                    ex.printStackTrace();
                }

                return null;
            }

        };
        // Runs on AsyncTask's default executor; the caller gets no result or callback.
        task.execute();
    }

    private Bitmap downloadFile(String id, File file) {
        Bitmap bmp = null;
        try {
            // Picasso's get() blocks until the thumbnail for the id is loaded and must not run on
            // the main thread, which doInBackground ensures.
            bmp = Picasso.with(FonApplication.getInstance()).load(String.format("http://images.example/thumb/%s.jpg", id)).get();
            Log.d(TAG, "download file bitmap = " + bmp);
            // Re-encodes the bitmap as JPEG at quality 100 into the target file, replacing any
            // earlier file for the same id.
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            Log.d(TAG, "download save bitmap = " + bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // bmp stays null only when loading fails; if only saving fails, the loaded bitmap is still
        // returned and a notification is still sent.
        return bmp;
    }

    public void sendNotification(String title, String message, Bitmap bmp, Context context) {
        Log.d(TAG, "sendNotification " + title + " " + bmp);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, PreviewImageActivity.class);
        // Position 0 of max 1 opens the preview on the single image built below.
        i.putExtra("position", 0);
        i.putExtra("max", 1);

        String sid = title;
        // The title is the image id; it is wrapped as one ImgObj at key 0 inside an outer map at
        // key 0 and given to the activity through its static mItems field rather than through the
        // intent.
        HashMap<Integer, HashMap<Integer, ImgObj>> items = new HashMap<>();
        ImgObj image = new ImgObj();
        image.setId(sid);
        HashMap<Integer, ImgObj> inMap = new HashMap<>();
        inMap.put(0, image);
        items.put(0, inMap);
        i.putExtra("sid", sid);

        PreviewImageActivity.mItems = items;
        // The back stack built from the activity's parents lets Back from the preview return into
        // the app; request code 101 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates
        // its extras each time.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(PreviewImageActivity.class);
        stackBuilder.addNextIntent(i);
        PendingIntent pi = stackBuilder.getPendingIntent(
                101,
                PendingIntent.FLAG_UPDATE_CURRENT);


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        Log.d(TAG, "icon " + largeIcon);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(NotificationHelper.getNotificationIcon())
                        .setLargeIcon(largeIcon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bmp))
                        .setSubText(context.getString(R.string.title_best_picture_of_day));


        builder.setContentIntent(pi);
        // Plays the device's default notification sound.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.d(TAG, "uri " + uri);
        builder.setSound(uri);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Log.d(TAG, "notify ");
        // The fixed NOTIFICATION_ID makes each new best-picture notification replace the previous
        // one.
        notificationManager.notify(BestWallController.NOTIFICATION_ID, notification);
    }
}
