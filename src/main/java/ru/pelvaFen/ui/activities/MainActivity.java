/*
 * Wires the section list, the tabbed pager and the toolbar menu of the launcher. onCreate builds
 * the views, registers the badge receiver, opens any list the intent asks for and then requests
 * the sections. When the sections arrive, the first server list opens only if no list is shown
 * yet. Choosing a section or a search replaces the pager's adapter through showList, which resets
 * mPos and hides the tabs for a single page. Page changes store the tab in the static mPos and
 * post a TabChangedMessageEvent on the default EventBus. The receiver refreshes the section
 * adapter until onDestroy unregisters it.
 */
package ru.pelvaFen.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.net.responses.SectionsRes;
import ru.pelvaFen.net.responses.Warning;
import ru.pelvaFen.ui.adapters.SearchSettingsSpinnerAdapter;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.events.TabChangedMessageEvent;
import ru.pelvaFen.ui.fragments.ImageGridFragment;
import ru.pelvaFen.ui.fragments.LocalImagesFragment;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.utils.Constants;

/**
 * The launcher: the section list from the server beside the chosen list, shown in tabs by top
 * (0 latest, 1 popular, 2 top rated, 3 random) or as one page (favorites, downloaded, search, the
 * best picture of a notification).
 */
public class MainActivity extends BaseActivity implements SectionListener, SectionAdapter.OnMenuClickListener {

    public static final String TAG = "MainActivity";
    /** Height of the ads banner under the lists; no ads are shown. */
    public static int mAdsHeight;
    /** The selected list tab (top). */
    public static int mPos;
    /** The warning of the last list response. */
    public static Warning mWarning;

    /**
     * Created in onCreate and used by the receiver and the sections callback, so both rely on
     * onCreate having run.
     */
    private SectionAdapter mSectionAdapter;
    private ViewPager mPager;
    private TabLayout mTabs;

    /** Redraws the favorites and downloaded badges. */
    private final BroadcastReceiver mBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSectionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        RecyclerView sections = (RecyclerView) findViewById(R.id.sections);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        sections.setLayoutManager(linearLayoutManager);
        mSectionAdapter = new SectionAdapter(this, this, 0, linearLayoutManager, this);
        sections.setAdapter(mSectionAdapter);

        mPager = (ViewPager) findViewById(R.id.container);
        // A limit of 3 keeps all four tabs alive, so switching tabs does not rebuild their lists.
        mPager.setOffscreenPageLimit(3);
        mTabs = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their titles from the pager adapter's getPageTitle, which showList sets
        // later.
        mTabs.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored before the event is posted, so subscribers that read mPos see the new
                // tab.
                mPos = position;
                EventBus.getDefault().post(new TabChangedMessageEvent(position));
            }
        });

        IntentFilter filter = new IntentFilter("ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE");
        filter.addAction("ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE");
        // From API 33 a runtime receiver can be flagged not exported, so it cannot receive
        // broadcasts from other apps; older platforms take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBadgeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBadgeReceiver, filter);
        }

        // The best picture of a notification heads the list of new images.
        ImgObj sid = getIntent().getParcelableExtra("sid");
        if (sid != null) {
            showList(ImageGridFragment.getInstance(3, "new", 0, null, 0, null, null, 0, null, null, null, sid));
        }
        // A colour chosen in the preview opens its list, titled by the server's answer.
        String color = getIntent().getStringExtra("color");
        if (color != null) {
            showList(ImageGridFragment.getInstance(0, "color", 0, null, 0, null, color, null, null, null));
        }
        // Sections load last, so a list opened from the intent is already set when the answer
        // arrives.
        loadSections();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the receiver stops touching the adapter of
        // a finished activity.
        unregisterReceiver(mBadgeReceiver);
        super.onDestroy();
    }

    private void loadSections() {
        // Asynchronous; the callbacks run after onCreate has returned.
        HttpHelper.getInstance().getHttpService().getSections(
                RequestHelper.getSectionData(FonApplication.Lang, Locale.getDefault().getCountry()),
                new Callback<SectionsRes>() {
                    @Override
                    public void success(SectionsRes sectionsRes, Response response) {
                        // The rows are filled even when a list is already shown, so the intent
                        // cases still get a section list.
                        mSectionAdapter.setData(sectionsRes.getSections());
                        // A list opened from the intent, or one chosen earlier, stays; only a bare
                        // start opens a section.
                        if (mPager.getAdapter() != null) {
                            return;
                        }
                        // The first list of images from the server opens.
                        for (int i = 0; i < mSectionAdapter.getItemCount(); i++) {
                            Section section = mSectionAdapter.getItemByPosition(i);
                            if (section.getType() != 1 && section.getType() != 2) {
                                section.setSelection(true);
                                mSectionAdapter.setSelectedPosition(i);
                                sectionSelect(section);
                                return;
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only a toast; the section list stays as it was and the request is not
                        // repeated.
                        Toast.makeText(MainActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Favorites (type 1) and downloaded (type 2) open their own list; new images (type 3) and the
     * other sections open the server's list in the four tabs.
     */
    @Override
    public void sectionSelect(Section section) {
        setActionBarTitle(section.getTitle());
        if (section.getType() == 1 || section.getType() == 2) {
            showList(LocalImagesFragment.getInstance(section.getType()));
            return;
        }
        // Type 3 asks for tip "new"; every other server section asks for "rzr" with its rzr id.
        String tip = section.getType() == 3 ? "new" : "rzr";
        // One fragment per top value from 0 to 3, each in its own tab and titled by the list_tabs
        // entry of the same index.
        Fragment[] pages = new Fragment[4];
        for (int top = 0; top < pages.length; top++) {
            pages[top] = ImageGridFragment.getInstance(section.getType(), tip, top, null, 0, section.getRzr(), null, null, null, null);
        }
        showList(pages);
    }

    private void showList(final Fragment... pages) {
        // Reset because the new adapter starts at its first page.
        mPos = 0;
        mTabs.setVisibility(pages.length > 1 ? View.VISIBLE : View.GONE);
        // A new FragmentStatePagerAdapter each time replaces the old pages; getItem returns the
        // fragments passed in, picked by index.
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come by index from list_tabs, so the array must have at least as many
                // entries as there are pages.
                return getResources().getStringArray(R.array.list_tabs)[position];
            }
        });
    }

    public void setActionBarTitle(String title) {
        // Needs setupToolbar from onCreate first, or there is no support action bar.
        getSupportActionBar().setTitle(title);
    }

    /**
     * A query with the size, sort and rate filters (the chosen position, 0 for none) opens a
     * search list.
     */
    private void showSearch() {
        View view = getLayoutInflater().inflate(R.layout.dialog_search, null);
        final EditText text = (EditText) view.findViewById(R.id.search_text);
        final Spinner size = setupSpinner(view, R.id.sp_size, R.array.search_size);
        final Spinner sort = setupSpinner(view, R.id.sp_sort, R.array.search_sort);
        final Spinner rate = setupSpinner(view, R.id.sp_rate, R.array.search_rate);
        new AlertDialog.Builder(this)
                .setTitle(R.string.search)
                .setView(view)
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String query = text.getText().toString();
                        // The real display size is saved to SettingsPref before the search list is
                        // built.
                        Point screen = DisplayUtils.getRealDisplaySize(MainActivity.this);
                        SettingsPref.setScreenSizeForSearch(MainActivity.this, screen.x, screen.y);
                        setActionBarTitle(query);
                        // Each filter's selected item id is sent as text, so the third size entry
                        // is sent as "2".
                        showList(ImageGridFragment.getInstance(0, "sch", 0, query, 0, null, null,
                                String.valueOf(size.getSelectedItemId()), String.valueOf(sort.getSelectedItemId()),
                                String.valueOf(rate.getSelectedItemId())));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Fills a spinner of the dialog view with the entries of the given string array through
     * SearchSettingsSpinnerAdapter.
     */
    private Spinner setupSpinner(View view, int id, int array) {
        Spinner spinner = (Spinner) view.findViewById(id);
        spinner.setAdapter(new SearchSettingsSpinnerAdapter(this, getResources().getStringArray(array)));
        return spinner;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                showSearch();
                return true;
            case R.id.action_sort_az:
                mSectionAdapter.sortByAZ();
                return true;
            case R.id.action_sort_count:
                mSectionAdapter.sortByCount();
                return true;
            case R.id.action_auto_wallpaper:
                startActivity(new Intent(this, SettingsAutoWallpaperActivity.class));
                return true;
        }
        // Items not handled above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu row of the section list (shown when the settings menu is off).
     */
    @Override
    public void onSelectMenuItem(View v) {
        // The auto wallpaper entry opens the same screen as the toolbar item; exit finishes only
        // this activity.
        switch (v.getId()) {
            case R.id.action_auto_wallpaper:
                startActivity(new Intent(this, SettingsAutoWallpaperActivity.class));
                break;
            case R.id.action_update:
                startActivity(IntentUtils.getIntentForOpenAppInMarket(this, Constants.PACKAGE));
                break;
            case R.id.action_exit:
                finish();
                break;
        }
    }
}
