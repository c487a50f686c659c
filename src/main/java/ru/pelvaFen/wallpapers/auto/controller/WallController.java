/*
 * Picks the next wallpaper from favourites, downloaded images or a chosen folder and applies it,
 * downloading the image first when it is missing and the network rule allows. The constructor
 * reads the stored settings once and builds a REST adapter. start() gates on the enabled flag and
 * the screen state, then calls tryGetAndSet(), which chooses a file and passes it to
 * setWallpaperOnScreen() to look up a crop value before applying. Random or sequential order comes
 * from the "order_wallpapers" preference, and the last pick is kept in the "main" preferences so
 * the next run can avoid or follow it.
 */
package ru.pelvaFen.wallpapers.auto.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.InstallImageHelper;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.utils.RequestInterceptor;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

public class WallController {
    private static final String TAG = "WallController";

    public boolean isEnabledAutoWall;
    /**
     * Read in fetchSettings() but only logged; isIncludeNonExistFiles() asks the helper again on
     * each run.
     */
    private boolean isOnlyWify;
    private AutoWallpaperHelper mAutoWallpaperHelper;
    /**
     * Change interval in seconds, computed by fetchSettings() as count times unit length.
     */
    private int time = 0;
    private Context context;
    private Intent intent;
    private boolean isStart;
    /**
     * Attempts made by start(); it is set to zero only in the constructor, so the cap of five in
     * start() counts across every call on this instance.
     */
    private int trying;
    /**
     * Image source: 0 favourites, 1 downloaded, 2 custom directory. It defaults to 1 when no
     * settings row exists.
     */
    private int source;
    /**
     * Size of the current source, set by tryGetAndSet(); when it is 1, start() does not retry
     * after an exception because no other file could be chosen.
     */
    private int countFiles;
    private AutoWallpaperDetails autoWallpaperDetails;

    RestAdapter restAdapter;

    /**
     * Settings are read once here through fetchSettings(), so a later change in stored settings
     * takes effect only in a new instance.
     */
    public WallController(Context context) {
        this.context = context;

        OkHttpClient okClient = new OkHttpClient();
        // A 6-second connect timeout bounds the crop lookup in setWallpaperOnScreen().
        okClient.setConnectTimeout(6, TimeUnit.SECONDS);


        // Gson skips final, transient and static fields and writes null fields, and the
        // interceptor is attached to every request made through this adapter.
        restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(new GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.FINAL,
                                Modifier.TRANSIENT, Modifier.STATIC)
                        .serializeNulls()
                        .create()))
                .setClient(new OkClient(okClient))
                .setEndpoint(HttpHelper.BASE_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(new RequestInterceptor())
                .build();

        mAutoWallpaperHelper = new AutoWallpaperHelper(FonApplication.getInstance());
        fetchSettings();
        trying = 0;
    }

    /**
     * With force false, a change happens only while the screen is on or when the last intent
     * carried extra_is_start. Any exception leads to a fresh recursive attempt while trying is
     * below 5 and the source does not hold exactly one file.
     */
    public void start(boolean force) {
        Log.d(TAG, "--START enabled: " + isEnabledAutoWall + " trying: " + trying);
        if (!isEnabledAutoWall) {
            return;
        }
        if (!force) {
            if(isDeviceScreenOn() || isStart){
                Log.d(TAG, "--need changed?: " + true);
            }else{
                Log.d(TAG, "--need changed?: " + false);
                return;
            }
        }

        try {
            trying++;
            tryGetAndSet();
        } catch (Exception e) {
            Log.e(TAG, "--Exception: " + e.getMessage());
            if (countFiles != 1 && trying < 5) {
                // A null intent leaves isStart as it was, so the retry keeps the same screen-state
                // exemption.
                setIntent(null);
                start(force);
            }
        }
    }

    /**
     * Resolves the candidate file for the configured source, applies it if it exists, and
     * otherwise downloads it into the same place before applying. A custom directory can never be
     * downloaded because img stays null for source 2.
     */
    private void tryGetAndSet() {
        ImgObj img = null;
        DocumentFile wallpaper = null;

        final boolean isIncludeNonExistFile = isIncludeNonExistFiles();
        final IFile file = PathHelper.getDownloadedFolder(FonApplication.getInstance());


        // 0 - favorites, 1 - downloaded, 2 - custom directory
        if (source == 0 || source == 1) {
            img = getFileWallpaper(source, isIncludeNonExistFile);
            // The DB sources map an image to "<sid>.jpg" in the downloaded folder, whichever of
            // the two lists it came from.
            wallpaper = toFile(file, img);
            if(source == 1){
                countFiles = ImgObj.getDownloadImages().size();
            }else if(source == 0){
                countFiles = ImgObj.getFavoritesImages().size();
            }
        } else if(source == 2)  {
            // A custom source with no directory set ends the run with no change and no retry.
            if(TextUtils.isEmpty(autoWallpaperDetails.sourceDir)){
                return;
            }
            IFile sourceDir = FHelper.parse(autoWallpaperDetails.sourceDir);
            countFiles = sourceDir.listFilesWithFilter().length;
            wallpaper = getWallpaperFileFromCustomDir(sourceDir);
        }

        Log.i(TAG, "--source: " + source + " countFiles: " + countFiles);

        if(wallpaper != null){
            Log.i(TAG, "--wallpaper: " + wallpaper.getName() + " exist: " + wallpaper.exists() + " uri: " + wallpaper.getUri());
        }

        if (wallpaper != null && wallpaper.exists()) {
            Log.i(TAG, "---wallpaper file: " + wallpaper.getUri() +
                    " " + wallpaper.getName());
            // Only DB images carry a stored crop; a custom-directory file uses 0, which makes
            // setWallpaperOnScreen() ask the server.
            int crop = img == null ? 0 : img.getCrop();
            boolean forceLoad = source!=2;
            // The sid is the name up to the first dot: "abc123.jpg" gives "abc123". A name without
            // a dot makes substring throw, and start() catches that and retries.
            setWallpaperOnScreen(wallpaper, wallpaper.getName().substring(0, wallpaper.getName().indexOf(".")), crop, img, forceLoad);
        } else {
            Log.i(TAG, "---wallpaper: null check if isIncludeNonExistFile = " + isIncludeNonExistFile);
            // Downloading is allowed only when isIncludeNonExistFiles() permits missing files,
            // that is off Wi-Fi-only mode or on Wi-Fi.
            if (wallpaper != null && isIncludeNonExistFile) {
                if (img != null) {
                    DocumentFile downloadFile = downloadFile(img, wallpaper);
                    Log.i(TAG, "---wallpaper: downloadFile = " + downloadFile);
                    if (downloadFile != null && downloadFile.exists()) {
                        Log.i(TAG, "---wallpaper: setting !!!!  = " + downloadFile);
                        int crop = img == null ? 0 : img.getCrop();
                        boolean forceLoad = source!=2;
                        setWallpaperOnScreen(downloadFile, downloadFile.getName().substring(0, downloadFile.getName().indexOf(".")), crop, img, forceLoad);
                    }
                }
            }
        }
    }

    /**
     * A crop of 0 means none is stored yet, so the server is asked for the image record. DB
     * sources pass forceLoad true and ask even without a detected connection; a failed request
     * still applies the wallpaper with crop 0. A nonzero crop is applied straight away.
     */
    void setWallpaperOnScreen(final DocumentFile wallpaper, final String sid, final int crop,
                              final ImgObj imgObj, boolean forceLoad){
        Log.d("CROPSAVE", "--setWallpaperOnScreen crop: " + crop);
        if(crop == 0 && (NetworkUtils.isInternetConnection(context) || forceLoad)) {
            Log.d("CROPSAVE", "--setWallpaperOnScreen LOAD FROM SERVER crop: " + crop);
            restAdapter.create(HttpService.class).getImage(sid, new Callback<ImgObj>() {
                @Override
                public void success(ImgObj image, Response response) {
                    if(imgObj != null) {
                        if(image != null){
                            Log.d("CROPSAVE", "--setWallpaperOnScreen LOADED " + image.getCrop() + "SID " + imgObj.getSid());
                        }
                        // The crop from the server is saved on the local record so later runs skip
                        // the request; with an empty response the passed-in crop is kept.
                        imgObj.setCrop(image == null ? crop : image.getCrop());
                        long res = imgObj.save();
                        Log.d("CROPSAVE", "--setWallpaperOnScreen SAVE CROP for: " + imgObj.getSid() + " " + res);
                    }
                    // The applied crop comes from the response only, so an empty body applies 0
                    // even if a crop was passed in.
                    int cropRespons = image==null?0:image.getCrop();
                    WallpaperHelper.setWallpaper(FonApplication.getInstance(), wallpaper, cropRespons);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d("CROPSAVE", "--setWallpaperOnScreen LOADED ERROR ");
                    WallpaperHelper.setWallpaper(FonApplication.getInstance(), wallpaper, 0);
                }
            });
        } else{
            Log.d("CROPSAVE", "--setWallpaperOnScreen NO INTERNET crop: " + crop);
            WallpaperHelper.setWallpaper(FonApplication.getInstance(), wallpaper, crop);
        }
    }

    public boolean isDeviceScreenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        // Below API 20 isScreenOn() is used; from API 20 isInteractive() reports the same state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isScreenOn();
        } else {
            screenOn = powerManager.isInteractive();
        }
        return screenOn;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        if(intent!=null){
            // extra_is_start lets start() run a change while the screen is off.
            this.isStart = intent.getBooleanExtra("extra_is_start",false);
        }
    }

    /**
     * Loads the enabled flag, the Wi-Fi rule and the single AutoWallpaperDetails row. Without a
     * row the defaults give count 5 in minutes and source 1.
     */
    private void fetchSettings() {
        isOnlyWify = mAutoWallpaperHelper.isOnlyWifi(FonApplication.getInstance());
        isEnabledAutoWall = mAutoWallpaperHelper.isEnabled(FonApplication.getInstance());
        autoWallpaperDetails = new Select().from(AutoWallpaperDetails.class).executeSingle();
        int count = 5;
        int type = 0;


        if (autoWallpaperDetails != null) {
            type = autoWallpaperDetails.getValue();
            count = autoWallpaperDetails.getCount();
        }

        // interval unit: 0 - minutes, 1 - hours, 2 - days
        int value = 60;
        // An unknown unit keeps the 60-second default, the same as minutes.
        if (type == 0) {
            value = 60;
        } else if (type == 1) {
            value = 60 * 60;
        } else if (type == 2) {
            value = 60 * 60 * 24;
        }

        // For example, count 3 with type 1 gives 3 × 3600 = 10800 seconds; with no row it is 5 ×
        // 60 = 300.
        time = count * value;

        source = 1;
        if(autoWallpaperDetails != null) {
            source = autoWallpaperDetails.getSource();
        }
        Log.d(TAG,
                "settings: time=" + time +
                        " isOnlyWify=" + isOnlyWify +
                        " isEnabledAutoWall=" + isEnabledAutoWall + " source="+source);
    }



    /**
     * True when Wi-Fi-only mode is off or the device is on Wi-Fi; then images without a local file
     * stay candidates and can be downloaded.
     */
    private boolean isIncludeNonExistFiles() {
        return !mAutoWallpaperHelper.isOnlyWifi(FonApplication.getInstance()) || NetworkUtils.isWifi(FonApplication.getInstance());
    }

    /**
     * Order 0 picks at random; any other value walks the list by id, keeping a separate position
     * per source under the keys "fav" and "down". Missing local files are filtered out first when
     * downloading is not allowed. A source other than 0 or 1 returns null.
     */
    private ImgObj getFileWallpaper(int source, boolean isIncludeNonExistFiles) {

        PrefHelper prefHelper = new PrefHelper(context, "main");
        int order_wall = prefHelper.getInt("order_wallpapers", 0);

        ImgObj file = null;
        if (source == 0) {
            if (order_wall == 0) {
                List<ImgObj> images = ImgObj.getFavoritesImages();
                Log.d(TAG, "---wallpaper FAVORITE [RANDOM] size: " + images.size());
                if(!isIncludeNonExistFiles){
                    images = getWithFiles(images);
                }
                Log.d(TAG, "---wallpaper FAVORITE [RANDOM] with file size: " + images.size());
                file = getRandomFile(images);
            } else {
                long lastTimeId = getLastTime("fav");
                List<ImgObj> images = ImgObj.getFavoritesImages();
                Log.d(TAG, "---wallpaper FAVORITE [ORDER] size: " + images.size() + " " + lastTimeId);
                if(!isIncludeNonExistFiles){
                    images = getWithFiles(images);
                }
                file = getByTime(images, lastTimeId, "fav");
            }
        } else if (source == 1) {
            if (order_wall == 0) {
                List<ImgObj> images = ImgObj.getDownloadImages();
                Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED RANDOM files: " + images.size());
                if(!isIncludeNonExistFiles){
                    images = getWithFiles(images);
                }
                file = getRandomFile(images);
                if(file != null) {
                    Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED RANDOM file: " + file);
                }else{
                    Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED RANDOM file: " + file);
                }
            } else {
                long lastTime = getLastTime("down");
                List<ImgObj> images = ImgObj.getDownloadImages();
                Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED files: " + images.size());
                for(ImgObj img : images){
                    Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED files detail: " + images.size() + " itemName:"+img.getSid() + " id:" + img.getId() + " sid:" + img.getSid() + " last_time: " + lastTime);
                }
                if(!isIncludeNonExistFiles){
                    images = getWithFiles(images);
                }
                file = getByTime(images, lastTime, "down");
                if(file != null) {
                    Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED BY_ORDER file: " + file);
                }else{
                    Log.d(TAG, "---wallpaper SOURCE_DOWNLOADED BY_ORDER file: " + file);
                }

            }
        }

        return file;
    }

    /**
     * Lists the filtered files of the chosen directory and picks one at random or, in sequential
     * mode, the next by modification time under the "custom" key.
     */
    private DocumentFile getWallpaperFileFromCustomDir(IFile file){
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        int order_wall = prefHelper.getInt("order_wallpapers", 0);

        DocumentFile wallpaperFile = null;
        final DocumentFile[] files = file.listFilesWithFilter();

        if(files == null){
            Log.d(TAG, "---wallpaper getByTimeFromCustomDir: file[] is null");
        }else{
            Log.d(TAG, "---wallpaper getByTimeFromCustomDir: file[] size: " + files.length);
        }

        if(order_wall == 0){
            wallpaperFile = getRandomFileFromCustomDir(files);
        }else{
            long lastTimeId = getLastTime("custom");
            // Sequential mode needs the files in ascending modification time so the next newer
            // file is found first.
            List<DocumentFile> filesList = sortByTime(files);
            wallpaperFile = getByTimeFromCustomDir(filesList, lastTimeId, "custom");
        }

        Log.d(TAG, "---wallpaper getByTimeFromCustomDir: file: " + wallpaperFile);
        if(wallpaperFile !=null){
            Log.d(TAG, "---wallpaper getByTimeFromCustomDir: file path: " + wallpaperFile.getUri());
        }


        return wallpaperFile;
    }

    /**
     * Returns the first file, oldest first, modified after the stored time, and stores that file's
     * time. Only the third pass compares against 0, so after the newest file the cycle wraps. For
     * example, with times 100, 200, 300 and 200 stored, 300 is picked; with 300 stored, the third
     * pass picks 100.
     */
    private DocumentFile getByTimeFromCustomDir(List<DocumentFile> filesList, long lastTimeId, String key){
        DocumentFile file = null;

        if(filesList == null){
            return null;
        }

        if(filesList.size() == 0){
            return null;
        }else if(filesList.size() == 1){
            // A single file is returned without updating the stored time.
            return filesList.get(0);
        }

        boolean foundFile = false;
        Log.d(TAG, "---wallpaper getByTimeFromCustomDir: while: " + true + " " + 0);
        // at most three passes; the last one starts over from the oldest file
        for (int count = 0; !foundFile && count < 3; count++) {
            if(count > 1){
                lastTimeId = 0;
            }
            Log.d(TAG, "---wallpaper getByTimeFromCustomDir: file list: " + filesList.size());
            for (DocumentFile img : filesList) {
                Log.d(TAG, "---wallpaper getByTimeFromCustomDir: " + img.lastModified());
                if (img.lastModified() > lastTimeId) {
                    saveLastTime(key, img.lastModified());
                    file = img;
                    foundFile = true;
                    break;
                }
            }
        }

        return file;
    }

    /**
     * Sorts the array's list view in place by lastModified, ascending; equal times compare as 0,
     * so their order is unspecified.
     */
    private List<DocumentFile> sortByTime(DocumentFile[] files) {
        List<DocumentFile> list = Arrays.asList(files);
        Collections.sort(list, new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile f1, DocumentFile f2) {
                if(f1.lastModified() > f2.lastModified()) {
                    return 1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return -1;
                }else{
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * Walks the images in list order and takes the first with an id above the stored one, then
     * stores that id. A stored value of -1, as on the first run, matches the first image. With ids
     * in order 3, 7, 9 and 7 stored, 9 is picked; with 9 stored, the third pass resets to -1 and
     * picks 3.
     */
    private ImgObj getByTime(List<ImgObj> images, long lastTimeId, String key) {

        if(images.size() == 0){
            return null;
        }

        PathHelper.getDownloadedFolder(FonApplication.getInstance());

        ImgObj file = null;

        boolean foundFile = false;
        if(images.size() == 1){
            // A single image is returned without storing its id.
            return images.get(0);
        }
        // at most three passes; the last one starts over from the first image
        for (int count = 0; !foundFile && count < 3; count++) {
            if(count > 1){
                lastTimeId = -1;
            }
            for (ImgObj img : images) {
                Log.d(TAG, "---wallpaper getByTime: " + img.getUpdated_date() + " > last_time: " + lastTimeId + " ID: " + img.getId());
                if (img.getId() > lastTimeId) {
                    Log.d(TAG, "---wallpaper getByTime: FOUND: " + file);
                    saveLastTime(key, img.getId());
                    file = img;
                    foundFile = true;
                    break;
                }
            }
        }

        return file;
    }

    /**
     * Shuffles the given list in place and repeats while the first element has the same sid as the
     * last pick, compared ignoring case. The chosen sid is then stored for the next run. Lists of
     * zero or one element skip this and store nothing.
     */
    private ImgObj getRandomFile(List<ImgObj> list) {

        if(list.size() == 0){
            return null;
        }

        if(list.size() == 1){
            return list.get(0);
        }

        ImgObj file = null;
        String lastId = getLastSid();

        // With no stored sid the comparison is against an empty string.
        if(TextUtils.isEmpty(lastId)){
            lastId = "";
        }

        do {
            Collections.shuffle(list);
            file = list.get(0);
        } while (lastId.equalsIgnoreCase(list.get(0).getSid()));

        if (file != null) {
            saveLastSid(file.getSid());
        }

        return file;
    }

    /**
     * Picks a random index and repeats while the file name equals the last stored name, ignoring
     * case, so two runs in a row differ whenever the folder holds two or more names. A null array
     * or an empty folder gives null, and a single file is returned without storing its name.
     */
    private DocumentFile getRandomFileFromCustomDir(DocumentFile[] files){
        DocumentFile file = null;
        if(files == null){
            return null;
        }
        if(files.length == 0){
            return null;
        }
        if(files.length == 1){
            return files[0];
        }
        Random random = new Random();
        String lastNameFile = getLastNameFile();

        if(lastNameFile==null){
            lastNameFile = "";
        }

        do {
            file = files[random.nextInt(files.length)];
            Log.d(TAG, "---wallpaper getByTimeFromCustomDir: file[] loop: " + file.getName() + " " + lastNameFile);
        } while (lastNameFile.equalsIgnoreCase(file.getName()));

        saveLastNameFile(file.getName());

        return file;
    }

    /**
     * Builds a new list of the images whose "<sid>.jpg" exists in the downloaded folder, keeping
     * their order; the input list is not changed.
     */
    private List<ImgObj> getWithFiles(List<ImgObj> imgObjs) {
        IFile downloadedFolder = PathHelper.getDownloadedFolder(FonApplication.getInstance());
        List<ImgObj> list = new ArrayList<ImgObj>();
        for(ImgObj i : imgObjs){
            DocumentFile file = toFile(downloadedFolder, i);
            if(file.exists()){
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Returns null when either argument is null; otherwise returns the folder's entry for
     * "<sid>.jpg", which may not exist yet.
     */
    private DocumentFile toFile(IFile directory, ImgObj img) {
        if(directory == null || img == null){
            return null;
        }else {
            String name = img.getSid() + ".jpg";
            return directory.getFile(name);
        }
    }

    /**
     * Last randomly chosen DB sid, shared by the favourites and downloaded sources.
     */
    private void saveLastSid(String file) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        prefHelper.saveString("last_auto_id", file);
    }

    private String getLastSid() {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        return prefHelper.getString("last_auto_id", null);
    }


    /**
     * Sequential position per key, stored under "auto_change_last_time_" plus the key; it holds an
     * image id for DB sources and a modification time for the custom directory. It defaults to -1
     * when nothing is stored.
     */
    private long getLastTime(String key) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        return prefHelper.getLong("auto_change_last_time_"+key, -1);
    }

    private void saveLastTime(String key, long time) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        prefHelper.saveLong("auto_change_last_time_"+key, time);
    }

    /**
     * Last randomly chosen custom-directory file name.
     */
    private void saveLastNameFile(String name){
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        prefHelper.saveString("filename_last_custom_dir", name);
    }

    private String getLastNameFile(){
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        return prefHelper.getString("filename_last_custom_dir", null);
    }


    /**
     * Requests the image at display size, or 1920×1080 when the size is unknown, and writes it
     * only when the response is HTTP 200 with Content-Type image/jpeg. A request exception leaves
     * the response null, so null is returned. Otherwise any existing file is deleted and the body
     * copied in. Returns the given handle on success, or null on rejection or IOException.
     */
    private DocumentFile downloadFile(ImgObj img, DocumentFile wallpaper) {
        InstallImageHelper installImageHelper = new InstallImageHelper();
        int w = FonApplication.getInstance().getDisplaySize() != null ? FonApplication.getInstance().getDisplaySize().x : 1920;
        int h = FonApplication.getInstance().getDisplaySize() != null ? FonApplication.getInstance().getDisplaySize().y : 1080;

        Response response = null;
        try {
            response = installImageHelper.downloadImageSync(FonApplication.getInstance(), img.getSid(), "down", w, h, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            if (response != null) {
                boolean isJpg = false;
                if (response.getStatus() == 200) {
                    List<Header> headers = response.getHeaders();
                    for (Header h2 : headers) {
                        if (h2.getName().equalsIgnoreCase("Content-Type") && h2.getValue().equalsIgnoreCase("image/jpeg")) {
                            isJpg = true;
                        }
                    }
                }

                if (isJpg && wallpaper != null) {
                    if(wallpaper.exists()){
                        wallpaper.delete();
                    }

                    FileOutputStream out;
                    wallpaper.createFile("image/*", img.getSid()+".jpg");
                    Log.i(TAG, "--downloadFile "+wallpaper.getName()+" "+wallpaper.getUri());
                    // A file-backed handle is written through a java.io.File built from its Uri
                    // path and "<sid>.jpg"; otherwise a file descriptor is opened on the handle's
                    // Uri in read-write mode through the content resolver.
                    if(wallpaper.isFile()){
                        Log.i(TAG, "--downloadFile isFile ");
                        out = new FileOutputStream(new File(wallpaper.getUri().getPath(), img.getSid()+".jpg"));
                    }else{
                        Log.i(TAG, "--downloadFile isFile2 ");
                        final DocumentFile file = wallpaper.createFile("image/*", img.getSid() + ".jpg");
                        Log.i(TAG, "--downloadFile isFile2 "+file);
                        out = new FileOutputStream(FonApplication.getInstance().getContentResolver()
                                .openFileDescriptor(wallpaper.getUri(), "rw").getFileDescriptor());
                    }

                    StorageHelper.copyStream(response.getBody().in(),out);
                    out.close();

                    Log.d(TAG, " isDownloaded = " + wallpaper.exists());
                    return  wallpaper;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Interval in seconds as computed by fetchSettings(); it stays 0 only if fetchSettings() had
     * not run, which the constructor rules out.
     */
    public long getTime() {
        return time;
    }
}
