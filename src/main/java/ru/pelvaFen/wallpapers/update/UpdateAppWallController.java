/*
 * Asks the update server whether a newer app version exists and posts a notification that opens
 * the app's store page. execute sends the saved current version and the package name
 * asynchronously through Retrofit. The callback compares the returned version with the last one
 * already announced. When it is new, the callback records it, replaces Constants.PACKAGE with the
 * returned name and calls sendNotification. Failures are ignored, so a failed check just produces
 * nothing.
 */
package ru.pelvaFen.wallpapers.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.NotificationHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.utils.Constants;
import ru.pelvaFen.wallpapers.auto.entities.NeedUpdate;
import ru.pelvaFen.wallpapers.bestwalls.JobsId;

/**
 * Контроллер проверки наличия обновления приложения
 */
public class UpdateAppWallController {
    private static final String TAG = "UpdateAppWallController";
    private Context context;
    /**
     * A fixed id, so each new update notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 4;

    public UpdateAppWallController(Context context) {
        this.context = context;
    }

    private NotificationManager mNotificationManager;

    private UpdateHepler mUpdateHelper;


    public void execute() {
        Log.d(TAG, "onHandleIntent");

        mUpdateHelper = new UpdateHepler(getBaseContext());

        final PrefHelper prefHelper = new PrefHelper(getBaseContext(), "main");

        HashMap<String, Object> parameters = new HashMap<>();
        // A missing stored version is sent as -1.
        int currentVersion = prefHelper.getInt("current_version", -1);
        parameters.put("ver", currentVersion);
        parameters.put("app", Constants.PACKAGE);

        try {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(HttpHelper.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();

            HttpService.UpdateService updateService = restAdapter.create(HttpService.UpdateService.class);
            // getUpdate with a Callback returns at once, and success or failure runs later. The
            // try block only covers building and sending the request.
            updateService.getUpdate(parameters, new Callback<NeedUpdate>() {
                @Override
                public void success(NeedUpdate needUpdate, Response response) {
                    // A null body is ignored, and last_version stays unchanged.
                    if(needUpdate == null) return;
                    Log.d(TAG, "needUpdate ");
                    // Notifying only when the version differs from the last announced one means
                    // each version is announced once. Example: with last_version 7, a reply of 7
                    // does nothing, while a reply of 8 stores 8 and notifies.
                    if (needUpdate.getName() != null
                            && needUpdate.getVer() != prefHelper.getInt("last_version", -1)) {
                        // Запоминаем новую версию и оповещаем пользователя
                        prefHelper.saveInt("last_version", needUpdate.getVer());
                        // This assignment must come before sendNotification, which builds the
                        // store link from Constants.PACKAGE.
                        Constants.PACKAGE = needUpdate.getName();
                        Log.d(TAG, "sendNotification");
                        sendNotification(getBaseContext().getString(R.string.please_update_the_application));

                    }
                    Log.d(TAG, "----------------------------------------------------------------");
                    Log.d(TAG, "onHandleIntent start " + System.currentTimeMillis());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Скачивание файла
     *
     * @param imageId Идентификатор изображения для ссылки скачивания
     * @param file    Скачиваемый файл
     */
    private Bitmap downloadFile(String imageId, File file) {

        Bitmap bitmap = null;
        try {
            // Picasso's get() loads synchronously, so this method has to run off the main thread.
            String url = String.format("http://i.images.example/thumb/%s.jpg", imageId);
            bitmap = Picasso
                    .with(getBaseContext())
                    .load(url)
                    .get();

            Log.d(TAG, "download file bitmap = " + bitmap);
            FileOutputStream out = new FileOutputStream(file);
            // Saves the bitmap as JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Log.d(TAG, "download save bitmap = " + bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // The result is null only when the load itself throws. If the load succeeds but writing
        // the file fails, the bitmap is still returned.
        return bitmap;
    }


    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The link targets the store page of whatever package name Constants.PACKAGE currently
        // holds.
        Intent intent = IntentUtils.getIntentForOpenAppInMarket(getBaseContext(), Constants.PACKAGE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        // Adding MainActivity's parent stack makes Back from the opened screen return into the
        // app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 122 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every notification.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(122, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                NotificationHelper.createNotificationBuilder(getBaseContext(), JobsId.UPDATE_APP_CHANNEL_ID);

        mBuilder.setSmallIcon(NotificationHelper.getNotificationIcon())
                .setContentTitle(getBaseContext().getString(R.string.app_name))
                .setNumber(1)
                .setAutoCancel(true)
                .setSubText(msg);

        mBuilder.setContentIntent(contentIntent);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.d(TAG, "uri " + soundUri);
        mBuilder.setSound(soundUri);
        Notification notification = mBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Log.d(TAG, "notify ");
        // The channel is created before notify, because on Android O and later a notification
        // posted to a missing channel is not shown.
        NotificationHelper.createAndApplyChannel(mNotificationManager, JobsId.UPDATE_APP_CHANNEL_ID, JobsId.UPDATE_APP_CHANNEL_ID
                , NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Returns the context passed to the constructor, so every system service and resource lookup
     * above uses that context.
     */
    private Context getBaseContext() {
        return context;
    }
}
