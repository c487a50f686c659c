/*
 * Screen for the automatic wallpaper change settings: it shows the stored settings, saves each
 * change right away and restarts the wallpaper changer. onCreate binds the views and builds the
 * interval steps. setup then loads AutoWallpaperDetails through AutoWallpaperHelper, copies them
 * into the controls with updateUI, and only after that attaches the listeners. Listeners write to
 * details, PrefHelper, SettingsPref, SettingsHelper or the helper. Most of them call
 * restartAutoWallpapers, which waits five seconds through a Handler before calling
 * AutoWall.startAutoWall. The master switch enables or disables every control through
 * enableParameters and disableParameters, which also set controlsColor, the color CSpinnerAdapter
 * reads when it draws spinner rows.
 */
package ru.pelvaFen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.dialogs.WarningWallDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.utils.DrawableHelper;
import ru.pelvaFen.utils.Logger;
import ru.pelvaFen.wallpapers.auto.AutoWall;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;
import ru.pelvaFen.wallpapers.auto.entities.Interval;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;

public class SettingsAutoWallpaperActivity extends BaseActivity {
    /**
     * Adapter for the wallpaper order spinner. All three adapters color their rows from
     * controlsColor, so each is notified whenever that color changes.
     */
    CSpinnerAdapter adapter;
    CSpinnerAdapter mSettingWallAdapter;
    CSpinnerAdapter mSyncFavAdapter;
    @BindView(R.id.box_sync_fav)
    LinearLayout boxSyncFav;
    @BindView(R.id.dir_path)
    TextView mDirPath;
    @BindView(R.id.seek_bar_interval)
    AppCompatSeekBar mSeekBarInterval;
    @BindView(R.id.sp_order_change_wallpaper)
    AppCompatSpinner mSpOrderChangeWallpaper;
    @BindView(R.id.sp_sp_setting_wall)
    AppCompatSpinner mSpinnerSettingWall;
    @BindView(R.id.sp_sync_fav)
    AppCompatSpinner mSpinnerSyncFav;
    @BindView(R.id.tv_interval_count)
    TextView mTxtIntervalCount;
    @BindView(R.id.tv_interval_value)
    TextView mTxtIntervalValue;
    public static final String TAG = "SettingsAutoWallpaperActivity";
    /**
     * Count shown by updateIntervalUI when the interval is null or its count is zero; for example,
     * a stored count of 0 with value 1 shows 5 with the hour plural.
     */
    public static final int DEFAULT_COUNT = 5;
    private final static int FILE_SELECT_CODE = 0;
    /**
     * Request code for the folder picker; onActivityResult acts only on this code.
     */
    private final static int REQUEST_DIRECTORY = 1;
    @BindView(R.id.lbl_interval) TextView lbl_interval;
    @BindView(R.id.lbl_order_change_wallpaper) TextView lbl_order_change_wallpaper;
    @BindView(R.id.lbl_choose_folder) TextView lbl_choose_folder;
    @BindView(R.id.lbl_downloaded_folder) TextView lbl_downloaded_folder;
    @BindView(R.id.lbl_favorite_folder) TextView lbl_favorite_folder;
    @BindView(R.id.lbl_setting_wall) TextView lbl_setting_wall;
    @BindView(R.id.lbl_download_fav) TextView lbl_download_fav;
    @BindView(R.id.lbl_optimized) TextView lbl_optimized;
    @BindView(R.id.lbl_standart) TextView lbl_standart;
    @BindView(R.id.lbl_service) TextView lbl_service;
    @BindView(R.id.lbl_wifi_setting) TextView lbl_wifi_setting;

    @BindView(R.id.lbl_change_wall_unlock) TextView lbl_change_wall_unlock;
    @BindView(R.id.mTxtAutoChangeNotWorking) TextView mTxtAutoChangeNotWorking;
    @BindView(R.id.ch_change_wall_unlock) AppCompatCheckBox ch_change_wall_unlock;

    @BindView(R.id.box_warning_autochange) View mBoxWarning;

    @BindView(R.id.divider1) View divider1;
    @BindView(R.id.divider2) View divider2;
    @BindView(R.id.divider3) View divider3;

    @BindView(R.id.toolbar) Toolbar mToolbar;

    /**
     * Created in setup. It reads and writes the enabled flag, the unlock mode, the Wi-Fi only flag
     * and the service type, and supplies the stored details.
     */
    AutoWallpaperHelper mHelper;
    @BindView(R.id.switch_autowall_enabled) SwitchCompat mChBxIsEnabledAuto;
    @BindView(R.id.chx_only_wifi) AppCompatCheckBox mChOnlyWifi;

    @BindView(R.id.ch_google_service) AppCompatCheckBox mChGoogleService;
    @BindView(R.id.ch_alaram_service) AppCompatCheckBox mChAlaramService;


    /**
     * Persisted source, source folder and interval. Every change calls save() at once. Loaded in
     * setup; the listeners create a new instance if it is null.
     */
    AutoWallpaperDetails details;
    @BindView(R.id.ch_auto_wallpaper_favorite) AppCompatCheckBox mChBxAutoWallpaperFavorite;
    @BindView(R.id.ch_auto_wallpaper_downloaded) AppCompatCheckBox mChBxAutoWallpaperDownloaded;
    @BindView(R.id.ll_choose_folder) LinearLayout mLLChooseFolder;
    @BindView(R.id.ch_auto_wallpaper_custom) AppCompatCheckBox mChBxAutoWallpaperCustom;
    @BindView(R.id.box_setting_wall)
    LinearLayout mBoxSettingWall;
    /**
     * Filled once by initInterval; a seek bar progress value is used directly as an index into
     * this list.
     */
    List<Interval> mListInterval = new ArrayList<>();
    boolean isChangeAutoWallpaperSettings;
    /**
     * Counts order spinner callbacks so the first one, caused by restoring the saved selection, is
     * not saved.
     */
    int countSpOrder = 0;


    /**
     * External storage root, shown as the folder path when details carry no source folder; set in
     * setup before updateUI reads it.
     */
    File mDefaultCustomFolder;
    /**
     * Folder returned by the picker during this screen's life. It stays null until a folder is
     * chosen, and the source listener copies it into details only when it is non-empty.
     */
    String mCustomFolder;


    /**
     * Tint and text color shared with CSpinnerAdapter. It starts white and is replaced by
     * enableParameters or disableParameters before the adapters are notified.
     */
    int controlsColor = 0;


    /**
     * Takes the picker's "selected_dir" extra only on RESULT_OK, saves it to details and shows it.
     * A cancelled pick leaves the stored folder and the label unchanged. This path posts no
     * restart of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DIRECTORY:
                if (resultCode == RESULT_OK) {
                    mCustomFolder = data.getStringExtra("selected_dir");
                    setSourceDir(mCustomFolder);
                    updateCustomPath(mCustomFolder);
                }
                break;
        }
    }


    /**
     * Runs the delayed restart posted by restartAutoWallpapers. The enabled flag is read again
     * when the message fires, so a restart queued before the switch was turned off starts nothing.
     */
    Handler mHandlerRestartAutoWallpapers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage timePeriod isEnabled " + mHelper.isEnabled(SettingsAutoWallpaperActivity.this));
            if (mHelper.isEnabled(SettingsAutoWallpaperActivity.this)) {
                logEnabled();
                AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this);
            }
        }
    };


    /**
     * Makes the three source check boxes behave like radio buttons. The touched box always ends up
     * checked, even when the user tried to uncheck it, so a touch never leaves the source
     * unselected. The chosen source is then saved and a restart is posted.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // source: 0 - favorite, 1 - downloaded, 2 - custom folder
            int type = 0;
            // Listeners are detached while the boxes are set from code; otherwise each setChecked
            // call would re-enter this listener and save and restart again.
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(null);
            if (buttonView.getId() == R.id.ch_auto_wallpaper_favorite) {
                mChBxAutoWallpaperFavorite.setChecked(true);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(false);
            } else if (buttonView.getId() == R.id.ch_auto_wallpaper_downloaded) {
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(true);
                type = 1;
                mChBxAutoWallpaperCustom.setChecked(false);
            } else if (buttonView.getId() == R.id.ch_auto_wallpaper_custom) {
                // The picker only starts here. The save below still uses the previous
                // mCustomFolder, and the chosen folder is stored later through onActivityResult.
                openSelectManualFolder();
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                type = 2;
                mChBxAutoWallpaperCustom.setChecked(true);
            }

            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

            if (details == null) {
                details = new AutoWallpaperDetails();
            }
            details.setSource(type);
            // The folder is written only when one was picked on this screen, so choosing favorite
            // or downloaded keeps any folder already stored.
            if (!TextUtils.isEmpty(mCustomFolder)) {
                details.setSourceDir(mCustomFolder);
            }
            details.save();
            isChangeAutoWallpaperSettings = true;

            Log.d(TAG, "restartAutoWallpapers 3");

            // Debounced: the actual restart happens five seconds after the last change.
            restartAutoWallpapers();
        }
    };
    /**
     * Keeps the Google service and alarm service boxes mutually exclusive and stores the type of
     * whichever box is left checked (0 Google, 1 alarm). Unchecking one box checks the other; for
     * example, unchecking alarm checks Google and stores 0. No restart is posted for this change.
     */
    private CompoundButton.OnCheckedChangeListener mChServiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Detached for the same reason as in the source listener: the setChecked calls below
            // would otherwise call back into this listener.
            mChAlaramService.setOnCheckedChangeListener(null);
            mChGoogleService.setOnCheckedChangeListener(null);

            // service type: 0 - google service, 1 - alarm service
            if(buttonView.getId() == mChAlaramService.getId()) {

                if (isChecked) {
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                    mChGoogleService.setChecked(false);
                } else {
                    mChGoogleService.setChecked(true);
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                }

            } else {

                if (isChecked) {
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                    mChAlaramService.setChecked(false);
                } else {
                    mChAlaramService.setChecked(true);
                    mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                }
            }

            mChAlaramService.setOnCheckedChangeListener(mChServiceListener);
            mChGoogleService.setOnCheckedChangeListener(mChServiceListener);
        }
    };

    /**
     * Order matters here. The views are bound first, initInterval sets the seek bar max before
     * setup restores the saved progress, and setup loads the state before it attaches the
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_auto_wallpaper);
        ButterKnife.bind(this);
        controlsColor = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white);
        setupToolbar(mToolbar);
        initInterval();
        setup();
    }

    /**
     * Starts the folder picker; the result comes back to onActivityResult under REQUEST_DIRECTORY.
     */
    private void openSelectManualFolder() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    /**
     * Loads the stored settings into the controls first and only then attaches the listeners, so
     * restoring the screen fires no saves, service starts or restarts. The three adapters must
     * exist before enableParameters or disableParameters runs, because both notify them.
     */
    private void setup() {
        getSupportActionBar().setTitle(getString(R.string.title_settings_auto_wallpaper));

        // The wallpaper setting box is shown only on Lollipop (API 21) and newer.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBoxSettingWall.setVisibility(View.VISIBLE);
        } else {
            mBoxSettingWall.setVisibility(View.GONE);
        }



        // Must be set before updateUI, which shows it when no source folder is stored.
        mDefaultCustomFolder = new File(Environment.getExternalStorageDirectory().getPath());

        mLLChooseFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectManualFolder();
            }
        });

        mHelper = new AutoWallpaperHelper(this);
        // updateUI runs here while the switch, check boxes and seek bar still have no listeners
        // attached.
        details = mHelper.getAutoWallpaperDetails();
        updateUI(details);


        mSettingWallAdapter = new CSpinnerAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.set_wall_list));


        // Each progress change, including every step of a drag, updates the label and saves
        // position, count and value into details. Because restarts are debounced, a whole drag
        // leads to one restart.
        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /**
             * Notification that the progress level has changed. Clients can use the fromUser parameter
             * to distinguish user-initiated changes from those that occurred programmatically.
             *
             * @param seekBar  The SeekBar whose progress has changed
             * @param progress The current progress level. This will be in the range 0..max where max
             *                 was set by {@link ProgressBar#setMax(int)}. (The default value for max is 100.)
             * @param fromUser True if the progress change was initiated by the user.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress indexes mListInterval directly. With the list from initInterval, index
                // 3 is 4 minutes, 14 is 55 minutes, 15 is 1 hour, 37 is 23 hours, 38 is 1 day and
                // 67 is 30 days, the seek bar max.
                if (mListInterval.size() > progress) {
                    // Example: progress 20 reads index 20, which is 6 hours (count 6, value 1), so
                    // position 20, count 6 and value 1 are stored.
                    Interval interval = mListInterval.get(progress);
                    updateIntervalUI(interval);
                    details.setPosition(progress);
                    details.setCount(interval.count);
                    details.setValue(interval.value);
                    details.save();
                }

                Log.d(TAG, "restartAutoWallpapers 1");

                restartAutoWallpapers();

            }

            /**
             * Notification that the user has started a touch gesture. Clients may want to use this
             * to disable advancing the seekbar.
             *
             * @param seekBar The SeekBar in which the touch gesture began
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * Notification that the user has finished a touch gesture. Clients may want to use this
             * to re-enable advancing the seekbar.
             *
             * @param seekBar The SeekBar in which the touch gesture began
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Master switch. Turning it on schedules the sync job, broadcasts this package name on the
        // "ru.pelvaFen.autochange" action, shows the warning box, stores the flag and starts
        // either ScreenService (unlock mode) or AutoWall. Turning it off cancels the job, hides
        // the box, stops ScreenService and, outside unlock mode, also stops AutoWall.
        mChBxIsEnabledAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AutowallSyncJob.scheduleJob();
                } else {
                    AutowallSyncJob.cancelJob();
                }
                if(isChecked){
                    Intent intent = new Intent("ru.pelvaFen.autochange");
                    intent.putExtra("extra_package_name", getApplicationContext().getPackageName());
                    sendBroadcast(intent);
                }
                if(isChecked){
                    mBoxWarning.setVisibility(View.VISIBLE);
                } else {
                    mBoxWarning.setVisibility(View.GONE);
                }

                if(!isChecked){
                    Logger.write("AutoWall", "disabled (switch)");
                } else {
                    // Logged before the flag is stored; logEnabled reads only details, so this
                    // order does not change the message.
                    logEnabled();
                }

                // Stored before the branches below; the delayed restart handler reads this flag
                // when it fires.
                mHelper.enabled(SettingsAutoWallpaperActivity.this, isChecked);
                boolean isUnlock = mHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this);

                Log.d("WallpaperHelper", "Switch " + isChecked + " isUnlock " + isUnlock );


                // In unlock mode the wallpaper changes through ScreenService instead of the timed
                // AutoWall, so only one of the two is started.
                if(isChecked){
                    if(isUnlock){
                        ScreenService.start(SettingsAutoWallpaperActivity.this);
                    }else{
                        AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this);
                    }
                }else {

                    if(isUnlock){
                        ScreenService.stop(SettingsAutoWallpaperActivity.this);
                    }else{
                        ScreenService.stop(SettingsAutoWallpaperActivity.this);
                        AutoWall.stopAutoWall(SettingsAutoWallpaperActivity.this);
                    }


                }

                if (isChecked) {
                    //if `on` - enable controls
                    enableParameters();
                } else {
                    //if `off` disable controls
                    disableParameters();
                }
            }
        });

        // Stored at once; no restart is posted for this option.
        mChOnlyWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHelper.setOnlyWify(SettingsAutoWallpaperActivity.this, isChecked);
            }
        });

        // Attached only after updateUI has set the boxes from the stored source.
        mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // load order wallpapers
        int idOrder = new PrefHelper(this, "main").getInt("order_wallpapers", 0);

        // Rows of all three spinners are styled by CSpinnerAdapter from controlsColor.
        adapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.order_change_wallpapers_list));

        mSyncFavAdapter = new CSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.place_sync_fav));

        mSpOrderChangeWallpaper.setAdapter(adapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);
        mSettingWallAdapter.notifyDataSetChanged();

        Log.d(TAG, "mSpOrderChangeWallpaper orderId  " + idOrder);

        // Restoring the saved index makes the spinner report a selection on its own, and the
        // counter in the listener skips that report.
        mSpOrderChangeWallpaper.setSelection(idOrder);
        mSpOrderChangeWallpaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * <p>Callback method to be invoked when an item in this view has been
             * selected. This callback is invoked only when the newly selected
             * position is different from the previously selected position.
             * Implementers can call getItemAtPosition(position) if they need to access the
             * data associated with the selected item.</p>
             *
             * @param parent   The AdapterView where the selection happened
             * @param view     The view within the AdapterView that was clicked
             * @param position The position of the view in the adapter
             * @param id       The row id of the item that is selected
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: the restoring callback raises the count to 1 and is ignored. The next
                // user choice raises it to 2, saves the position under "order_wallpapers" and
                // posts a restart.
                countSpOrder++;

                // the first call comes from the initial setSelection
                if (countSpOrder > 1) {

                    new PrefHelper(SettingsAutoWallpaperActivity.this, "main").saveInt("order_wallpapers", position);

                    Log.d(TAG, "mSpOrderChangeWallpaper SAVE NEW order " + position);

                    restartAutoWallpapers();
                }
            }

            /**
             * Callback method to be invoked when the selection disappears from this
             * view. The selection can disappear for instance when touch is activated
             * or when the adapter becomes empty.
             *
             * @param parent The AdapterView that now contains no selected item.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Applies the enabled or disabled look and state to all controls; it needs the three
        // adapters created above.
        if (mHelper.isEnabled(this)) {
            enableParameters();
        } else {
            disableParameters();
        }

        // Attached after updateUI has checked one of the two boxes, so restoring the service type
        // stores nothing.
        mChGoogleService.setOnCheckedChangeListener(mChServiceListener);
        mChAlaramService.setOnCheckedChangeListener(mChServiceListener);

        // Unlock mode stores the flag. Turning it on starts ScreenService, greys out the interval
        // and stops AutoWall; turning it off does the reverse. setEnableControlls disables this
        // box while the master switch is off, so a user can toggle it only while auto change is
        // on.
        ch_change_wall_unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHelper.setUnlockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);

                if (isChecked) {
                    Logger.write("AutoWall", "UnlockChangeWall TURN ON");

                    startService(new Intent(SettingsAutoWallpaperActivity.this, ScreenService.class));
                    disableInterval();
                    AutoWall.stopAutoWall(SettingsAutoWallpaperActivity.this);
                } else {
                    Logger.write("AutoWall", "UnlockChangeWall TURN OFF");

                    stopService(new Intent(SettingsAutoWallpaperActivity.this, ScreenService.class));
                    enabledInterval();
                    AutoWall.startAutoWall(SettingsAutoWallpaperActivity.this);
                }
            }
        });

        // Unlike the order spinner, this listener has no guard; if the spinner reports the
        // restored selection, the same stored value is written back.
        int idWallSetType = SettingsPref.getSetWallType(SettingsAutoWallpaperActivity.this);
        mSpinnerSettingWall.setSelection(idWallSetType);
        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPref.setSetWallType(SettingsAutoWallpaperActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mTxtAutoChangeNotWorking.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white));

        // Set even when the box is hidden, so enableParameters and disableParameters can still
        // tint and notify this spinner.
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);

        // When config hides this feature, the box is hidden and, each time setup runs, the sync
        // mode is reset to 0 and the lock screen wallpaper flag to false.
        if (ConfigHelper.isShowAutoChange(this)) {
            boxSyncFav.setVisibility(View.VISIBLE);
            final int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Compared with the stored mode, so the initial callback for the restored
                    // selection does not save.
                    if (SettingsHelper.getSyncFavMode(SettingsAutoWallpaperActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsAutoWallpaperActivity.this, position);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            boxSyncFav.setVisibility(View.GONE);
            SettingsHelper.saveSyncFavMode(this, 0);
            SettingsHelper.setLockScreenWalpaper(this, false);
        }


    }


    /**
     * Re-enables the interval seek bar and paints its label and texts white under theme 0 and
     * black under any other theme, the same colors getEnableColor returns.
     */
    private void enabledInterval() {
        int color;
        if(FonApplication.getInstance().getCurrentThemeId() == 0) {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white);
        } else {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.black);
        }

        mSeekBarInterval.setEnabled(true);
        lbl_interval.setTextColor(color);
        mTxtIntervalCount.setTextColor(color);
        mTxtIntervalValue.setTextColor(color);
    }

    /**
     * Disables the interval seek bar and greys its texts; both theme branches give disabled_dark.
     */
    private void disableInterval() {
        int color;
        if(FonApplication.getInstance().getCurrentThemeId() == 0) {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark);
        } else {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark);
        }

        mSeekBarInterval.setEnabled(false);
        lbl_interval.setTextColor(color);
        mTxtIntervalCount.setTextColor(color);
        mTxtIntervalValue.setTextColor(color);
    }

    /**
     * Copies the stored state into the controls. It is called before the listeners are attached,
     * so none of these setChecked or setProgress calls saves or restarts anything. A source other
     * than 0, 1 or 2 leaves the three source boxes as the layout set them.
     */
    private void updateUI(AutoWallpaperDetails detailsAutoWallpaper) {
        boolean isEnabled = mHelper.isEnabled(SettingsAutoWallpaperActivity.this);
        mChBxIsEnabledAuto.setChecked(isEnabled);

        if(isEnabled){
            mBoxWarning.setVisibility(View.VISIBLE);
        } else {
            mBoxWarning.setVisibility(View.GONE);
        }

        boolean unlock = mHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this);
        ch_change_wall_unlock.setChecked(unlock);

        mChOnlyWifi.setChecked(mHelper.isOnlyWifi(SettingsAutoWallpaperActivity.this));

        if(detailsAutoWallpaper.getSource() == 1){
            mChBxAutoWallpaperDownloaded.setChecked(true);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(false);
        }  else if (detailsAutoWallpaper.getSource() == 0) {
           mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(true);
                mChBxAutoWallpaperCustom.setChecked(false);
        } else if (detailsAutoWallpaper.getSource() == 2) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(true);
        }

        // Without a stored folder the external storage root is shown, but nothing is saved.
        if (!TextUtils.isEmpty(detailsAutoWallpaper.getSourceDir())) {
            updateCustomPath(detailsAutoWallpaper.getSourceDir());
        } else {
            mDirPath.setText(mDefaultCustomFolder.getAbsolutePath());
        }

        // The label is built from the stored count and value rather than from mListInterval, so it
        // shows the stored interval even if the stored position points to a different step.
        updateIntervalUI(new Interval(detailsAutoWallpaper.getCount(), detailsAutoWallpaper.getValue()));
        // Uses the max that initInterval set in onCreate; the seek bar clamps a stored position
        // above 67 to 67.
        mSeekBarInterval.setProgress(detailsAutoWallpaper.getPosition());

        // Any stored type other than 0 is shown as the alarm service.
        if(mHelper.getTypeOfService(this) == 0){
            mChGoogleService.setChecked(true);
            mChAlaramService.setChecked(false);
        } else {
            mChGoogleService.setChecked(false);
            mChAlaramService.setChecked(true);
        }


    }

    /**
     * Debounces restarts: any pending message 301 is removed and a new one is posted 5000 ms
     * ahead. Example: changes at 0 s, 2 s and 3 s give a single restart at 8 s.
     */
    private void restartAutoWallpapers() {
        mHandlerRestartAutoWallpapers.removeMessages(301);
        mHandlerRestartAutoWallpapers.sendEmptyMessageDelayed(301, 5 * 1000);
    }

    /**
     * Writes the source and interval from details to the AutoWall log; source 2 is written as
     * "custom ( " plus the stored folder plus " )", and any source other than 1 or 2 as favorite.
     * details must be non-null.
     */
    private void logEnabled(){
        Interval interval = new Interval(details.getCount(), details.getValue());
        String source = "favorite";
        if(1 == details.getSource()){
            source = "downloaded";
        } else if(2 == details.getSource()  ){
            source = "custom ( " + details.getSourceDir() + " )";
        }

        Logger.write("AutoWall", "enabled from: " +source + " time every: "+interval.toString());
    }

    /**
     * Sets the count text and the matching minute, hour or day plural. A null interval gives 5
     * minutes, a count of 0 becomes 5, and a value other than 0, 1 or 2 leaves the unit text
     * empty. Example: Interval(15, 0) shows 15 with the minute plural chosen for 15.
     */
    private void updateIntervalUI(Interval interval) {

        int count = DEFAULT_COUNT;
        int value = 0;
        if (interval != null) {
            value = interval.getValue();
            count = interval.getCount();
        }

        if (count == 0) {
            count = DEFAULT_COUNT;
        }

        mTxtIntervalCount.setText(String.valueOf(count));
        String strInterval = "";
        if (value == 0) {
             strInterval = getResources().getQuantityString(R.plurals.interval_minute, count);
        } else if (value == 1) {
            strInterval = getResources().getQuantityString(R.plurals.interval_hour, count);
        } else if (value == 2) {
           strInterval = getResources().getQuantityString(R.plurals.interval_day, count);
        }
        mTxtIntervalValue.setText(strInterval);
    }

    /**
     * Builds 68 steps: 1 to 4 minutes, 5 to 55 minutes in steps of five, 1 to 23 hours and 1 to 30
     * days, each as Interval(count, value) with value 0 for minutes, 1 for hours and 2 for days.
     * The max is set to the last index, 67, so every progress value is a valid index. Clearing
     * first keeps a repeated call from doubling the list.
     */
    private void initInterval() {
        mListInterval.clear();
        for (int i = 1; i < 5; i++) {
            mListInterval.add(new Interval(i, 0));
        }

        for (int i = 5; i < 60; i = i + 5) {
            mListInterval.add(new Interval(i, 0));
        }
        for (int i = 1; i < 24; i++) {
            mListInterval.add(new Interval(i, 1));
        }
        for (int i = 1; i <= 30; i++) {
            mListInterval.add(new Interval(i, 2));
        }


        mSeekBarInterval.setMax(mListInterval.size() - 1);
    }




    /**
     * Shows the folder path. When FHelper.parse returns a DocFIle, its formatted full path is
     * shown instead of the raw string. An empty or null path leaves the label unchanged.
     */
    private void updateCustomPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            IFile file = FHelper.parse(path);

            if (file instanceof DocFIle) {
                String pathEx = ((DocFIle) file).getFormattedFullPath();
                mDirPath.setText(pathEx);
            } else {
                mDirPath.setText(path);
            }


        }
    }


    /**
     * Stores the folder in details, creating them if needed, and saves at once. It neither changes
     * the source type nor posts a restart.
     */
    public void setSourceDir(String sourceDir) {

        if (details == null) {
            details = new AutoWallpaperDetails();
        }
        details.setSourceDir(sourceDir);
        details.save();
    }





    /**
     * White under theme 0 and black under any other theme id; used for enabled controls.
     */
    public int getEnableColor() {
        int color;
        if(FonApplication.getInstance().getCurrentThemeId() == 0) {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white);
        } else {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.black);
        }

        return color;
    }

    /**
     * disabled_dark in both branches, so the theme does not change the result.
     */
    public int getDisableColor() {
        int color;
        if(FonApplication.getInstance().getCurrentThemeId() == 0) {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark);
        } else {
            color = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark);
        }
        return color;
    }

    /**
     * controlsColor is assigned before the adapters are notified. CSpinnerAdapter reads controlsColor when it
     * redraws rows.
     */
    private void enableParameters() {

        controlsColor = getEnableColor();


        // Enabled and colored as a pair; changeColorForControlls reads the unlock flag itself, so
        // it needs no enabled state from this call.
        setEnableControlls(true);
        changeColorForControlls(true, controlsColor);

        // Spinner backgrounds are tinted here because changeColorForControlls covers only the
        // check boxes and text labels.
        mSpOrderChangeWallpaper.getBackground().setColorFilter(controlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(controlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(controlsColor, PorterDuff.Mode.SRC_ATOP);


        // Forces the visible spinner rows to redraw with the new controlsColor.
        adapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();


        // Dividers use fixed active colors, whatever the theme.
        divider1.setBackgroundColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_active));
        divider2.setBackgroundColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_active));
        divider3.setBackgroundColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_active));
    }

    /**
     * Counterpart of enableParameters, using the disabled color and the inactive divider color. It
     * also leaves controlsColor set for CSpinnerAdapter before the adapters are notified.
     */
    private void disableParameters() {
        controlsColor = getDisableColor();

        changeColorForControlls(false, controlsColor);
        setEnableControlls(false);



        mSpOrderChangeWallpaper.getBackground().setColorFilter(controlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSettingWall.getBackground().setColorFilter(controlsColor, PorterDuff.Mode.SRC_ATOP);
        mSpinnerSyncFav.getBackground().setColorFilter(controlsColor, PorterDuff.Mode.SRC_ATOP);


        // Forces the visible spinner rows to redraw with the new controlsColor.
        adapter.notifyDataSetChanged();
        mSettingWallAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();

        divider1.setBackgroundColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
        divider2.setBackgroundColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
        divider3.setBackgroundColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.setting_autowall_divider_inactive));
    }

    /**
     * Tints every check box and paints every label with the given color. The interval texts follow
     * their own rule: with the controls enabled they get the disable color in unlock mode and the
     * enable color otherwise, and with the controls disabled they get the passed color. Example:
     * switch on with unlock mode on gives every label the enable color except the interval texts,
     * which get disabled_dark.
     */
    private void changeColorForControlls(boolean isEnable, int color) {
        DrawableHelper.setTint(mChBxAutoWallpaperFavorite, color);
        DrawableHelper.setTint(mChBxAutoWallpaperDownloaded, color);
        DrawableHelper.setTint(mChBxAutoWallpaperCustom, color);


        DrawableHelper.setTint(mChOnlyWifi, color);
        DrawableHelper.setTint(ch_change_wall_unlock, color);
        DrawableHelper.setTint(mChGoogleService, color);
        DrawableHelper.setTint(mChAlaramService, color);

        lbl_favorite_folder.setTextColor(color);
        lbl_downloaded_folder.setTextColor(color);

        lbl_choose_folder.setTextColor(color);
        mDirPath.setTextColor(color);
        lbl_wifi_setting.setTextColor(color);
        lbl_order_change_wallpaper.setTextColor(color);
        lbl_setting_wall.setTextColor(color);
        lbl_download_fav.setTextColor(color);

        lbl_optimized.setTextColor(color);
        lbl_standart.setTextColor(color);
        lbl_service.setTextColor(color);
        lbl_change_wall_unlock.setTextColor(color);

        if(!isEnable || !mHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this)) {
            lbl_interval.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }

        if(isEnable) {
            if(mHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this)){
                color = getDisableColor();
                lbl_interval.setTextColor(color);
                mTxtIntervalCount.setTextColor(color);
                mTxtIntervalValue.setTextColor(color);
            } else {
                color = getEnableColor();
                lbl_interval.setTextColor(color);
                mTxtIntervalCount.setTextColor(color);
                mTxtIntervalValue.setTextColor(color);
            }
        } else {
            lbl_interval.setTextColor(color);
            mTxtIntervalCount.setTextColor(color);
            mTxtIntervalValue.setTextColor(color);
        }


    }

    /**
     * Enables or disables all settings controls together. The interval seek bar is enabled only
     * when the controls are on and unlock mode is off, which keeps it in line with the interval
     * colors set by changeColorForControlls.
     */
    private void setEnableControlls(boolean isEnable) {
        mChBxAutoWallpaperFavorite.setEnabled(isEnable);
        mChBxAutoWallpaperDownloaded.setEnabled(isEnable);
        mChBxAutoWallpaperCustom.setEnabled(isEnable);
        mChOnlyWifi.setEnabled(isEnable);
        mSpOrderChangeWallpaper.setEnabled(isEnable);
        mLLChooseFolder.setEnabled(isEnable);
        mSpinnerSettingWall.setEnabled(isEnable);
        mSpinnerSyncFav.setEnabled(isEnable);


        mChGoogleService.setEnabled(isEnable);
        mChAlaramService.setEnabled(isEnable);

        // the interval is not used while the wallpaper changes on unlock
        if(isEnable) {
            if(mHelper.getUnlockChangeWall(SettingsAutoWallpaperActivity.this)) {
                mSeekBarInterval.setEnabled(false);
            } else {
                mSeekBarInterval.setEnabled(true);
            }
        } else {
            mSeekBarInterval.setEnabled(false);
        }

        ch_change_wall_unlock.setEnabled(isEnable);
    }

    /**
     * Opens the warning dialog under the fragment tag "dialog"; the view argument is not read.
     */
    @SuppressWarnings("UnusedParameters")
    public void onWarningBoxAutoWall(View view){
        WarningWallDialogFragment autoWallDialogFragment = new WarningWallDialogFragment();
        autoWallDialogFragment.show(getSupportFragmentManager(), "dialog");
    }




    /**
     * Spinner adapter whose text color follows controlsColor. Both branches currently use the same color
     * and size, so only controlsColor changes how rows look.
     */
    private class CSpinnerAdapter extends ArrayAdapter<String> {


        public CSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        /**
         * Reads controlsColor each time a row is bound, so notifyDataSetChanged after a color
         * change repaints the closed spinner's text with the new color.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            if (mChBxIsEnabledAuto.isChecked()) {
                textView.setTextColor(controlsColor);
                textView.setTextSize(14f);
            } else {
                textView.setTextColor(controlsColor);
                textView.setTextSize(14f);
            }
            return view;
        }

        /**
         * Casts the row itself to TextView, which holds for
         * android.R.layout.simple_spinner_dropdown_item, whose root is a text view. Each open
         * dropdown row takes the current controlsColor.
         */
        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            TextView textView = (TextView) view;

            if (mChBxIsEnabledAuto.isChecked()) {
                textView.setTextColor(controlsColor);
            } else {
                textView.setTextColor(controlsColor);
            }


            return view;
        }
    }
}
