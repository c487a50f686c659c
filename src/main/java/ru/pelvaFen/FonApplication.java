/*
 * Sets up process-wide state when the app starts, then serves it through static fields and the
 * instance from getInstance. onCreate records the language and tablet flag and bumps a launch
 * counter in the "app" preferences. It then starts the ActiveAndroid database, registers the job
 * creator, schedules the favorite job, loads the like and download helpers and arms the update and
 * best-picture alarms. Code that reaches the context statically, such as getResolutionId and
 * HttpHelper's address, goes through sInstance, so it works only after onCreate has run.
 */
package ru.pelvaFen;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.activeandroid.ActiveAndroid;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

import java.util.Locale;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.wallpapers.best.BestWallpaperAlarmReceiver;
import ru.pelvaFen.wallpapers.bestmonth.BestWallpaperMonthAlarmReceiver;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;
import ru.pelvaFen.wallpapers.update.UpdateAlarmReceiver;

/**
 * The program's start: sets up the database, the background jobs and alarms, and holds the
 * app-wide state (device language, tablet flag, image quality, the signed-in account).
 */
public class FonApplication extends Application {

    public static final String PREFS = "app";
    /** Sessions before ads would be shown; ads are not part of this build. */
    public static final int AD_SHOW = 3;

    public static int imageQuality;
    /**
     * Language code of the default locale at start, e.g. "ru"; it is read once in onCreate and
     * does not follow a later locale change.
     */
    public static String Lang;
    public static boolean mIsTablet;
    /** Billing is not rebuilt: the app stays unpaid (0). */
    public static int SUBSCRIBED_STATUS = 0;
    public static int mCountSessionApp;

    /**
     * Set in onCreate; getInstance returns null until then, so any static use of it before
     * onCreate fails.
     */
    private static FonApplication sInstance;
    private String mIdentificator;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Lang = Locale.getDefault().getLanguage();
        mIsTablet = DisplayUtils.isTablet(this);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Counts launches: the first launch reads the default 0 and stores 1, the next stores 2,
        // and so on.
        mCountSessionApp = prefs.getInt("count_session", 0) + 1;
        prefs.edit().putInt("count_session", mCountSessionApp).apply();

        // Runs before anything below can save or query ImgObj rows, since ActiveAndroid models
        // need it first.
        ActiveAndroid.initialize(this);
        // The creator is registered before FavoriteJob.start, so the job manager can turn a
        // scheduled job's tag into a job object. An unknown tag gets null, which tells the job
        // manager that this creator does not handle it.
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                if (FavoriteJob.FavoriteJob.equals(tag)) {
                    return new FavoriteJob();
                }
                if (AutowallSyncJob.TAG.equals(tag)) {
                    return new AutowallSyncJob();
                }
                return null;
            }
        });
        FavoriteJob.start();

        LikeHelper.load(this);
        LoadedImgHelper.load(this);
        LoadedImgHelper.startCheckingDownloaded(this);

        new UpdateAlarmReceiver().setAlarm(this);
        // Only the best-of-day alarm depends on a configuration flag; the update and best-of-month
        // alarms are always set.
        if (ConfigHelper.isEnableBestDayWallpaper(this)) {
            new BestWallpaperAlarmReceiver().setAlarm(this);
        }
        new BestWallpaperMonthAlarmReceiver().setAlarm(this);
    }

    public String getIdentificator() {
        // Asked of RequestHelper once, on first use, and then cached for the life of the instance.
        if (mIdentificator == null) {
            mIdentificator = RequestHelper.getIdentificator(this);
        }
        return mIdentificator;
    }

    /**
     * The signed-in account, or null. Sign-in is not part of this build: an account exists only
     * when one was stored under the "email" and "auch" keys of the app's preferences.
     */
    public User getUser_2() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String email = prefs.getString("email", null);
        // Only the email decides whether a user exists; the "auch" value may still be null.
        return email == null ? null : new User(email, prefs.getString("auch", null));
    }

    /** Id of the preview resolution chosen in the settings; 0 leaves it to the server. */
    public static int getResolutionId() {
        // Static, so it reads the preferences through sInstance and needs onCreate to have run.
        return sInstance.getSharedPreferences(PREFS, MODE_PRIVATE).getInt("resolution_id", 0);
    }

    /** 0 is the dark theme, the one this build ships. */
    public int getCurrentThemeId() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getInt("theme_id", 0);
    }

    public Point getDisplaySize() {
        return DisplayUtils.getDisplaySize(this);
    }

    public static class User {
        private final String email;
        private final String auch;

        public User(String email, String auch) {
            this.email = email;
            this.auch = auch;
        }

        public String getEmail() {
            return email;
        }

        public String getAuch() {
            return auch;
        }
    }
}
