/*
 * Backs a RecyclerView side menu that lists Section rows with a title, count badge, icon and
 * divider. When the settings menu is disabled in ConfigHelper, the list is fixed at five rows, and
 * row 4 becomes one large block of menu actions instead of a section. Selection is tracked three
 * ways: the selectedPosition index, each Section's own select flag, and lastView. onItemClick and
 * the two sort methods keep these in step and then rebind every row. Section taps go to
 * SectionListener, while clicks and touches on the action block go to OnMenuClickListener.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.ViewUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.ResourceUtils;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GeneralRecyclerAdapter.ClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * View types returned by getItemViewType: a section row inflated from item_section, or the
     * action block inflated from popup_example.
     */
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_MENU = 1;
    private static final String TAG = "SectionAdapter";
    /**
     * Receives every click and touch from the action block; the block's views get listeners only
     * when this is non-null.
     */
    OnMenuClickListener mOnMenuClickListener;
    /**
     * Controls whether the update action is shown; the constructor's version check sets it and
     * setNewVersion can override it.
     */
    boolean isNewVersion;
    int lastPosition;
    protected ArrayList<Section> mItems = new ArrayList<Section>();
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Index in mItems of the selected section; the row just above it also has its divider hidden.
     */
    private int selectedPosition;
    private SectionListener sectionListener;
    /**
     * Root view of the row last drawn or clicked as selected, so the next click can clear its
     * highlight directly.
     */
    private View lastView;

    public SectionAdapter(Context context, SectionListener sectionListener, int selectedPosition, LinearLayoutManager linearLayoutManager, OnMenuClickListener menuListener) {
        this.mContext = context;
        this.linearLayoutManager = linearLayoutManager;
        this.selectedPosition = selectedPosition;
        this.sectionListener = sectionListener;
        this.mOnMenuClickListener = menuListener;
        // Runs once per adapter, so the update flag reflects preferences as they were when the
        // adapter was built.
        isNewVersion();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_SECTION gets the action-block holder.
        if (viewType == VIEW_TYPE_SECTION)
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_section, parent, false));

        return new MenuHolder(LayoutInflater.from(mContext).inflate(R.layout.popup_example, parent, false));
    }

    /**
     * Sets isNewVersion to true only when a positive "current_version" is stored and it is greater
     * than the installed versionCode. For example, stored 12 and installed 10 gives true, while
     * stored 10 and installed 10 gives false. A missing or non-positive stored value leaves it
     * false and does not update SettingsHelper.
     */
    private void isNewVersion() {
        PrefHelper prefHelper = new PrefHelper(mContext, "main");
        int storedVersion = prefHelper.getInt("current_version", -1);
        isNewVersion = false;
        if (storedVersion > 0) {
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                int installedVersion = pInfo.versionCode;

                Log.d(TAG, "NewVersion onMessageEvent currentVersion: " + installedVersion + " pInfo.versionCode: " + pInfo.versionCode);

                if (storedVersion > installedVersion) {
                    isNewVersion = true;
                } else {
                    isNewVersion = false;
                }
                // Stores the result through SettingsHelper, but only on the path where the package
                // lookup succeeded.
                SettingsHelper.setNewVersion(mContext, isNewVersion);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNewVersion(boolean newVersion) {
        this.isNewVersion = newVersion;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {

        // The menu row at position 4 is always bound. Other rows beyond mItems are left unbound.
        if (mItems.size() > 0 && (position <= mItems.size() - 1 || rawHolder instanceof MenuHolder)) {
            //SECTIONS E.T.C.

            if (ConfigHelper.isEnableSettingsMenu(mContext) || !(rawHolder instanceof MenuHolder)) {

                // This cast holds because getItemViewType returns VIEW_TYPE_MENU only while the
                // settings menu is disabled, so this branch only sees section holders.
                Holder holder = (Holder) rawHolder;
                holder.setClickListener(this);
                Section section = mItems.get(position);

                // Text direction comes from a resource boolean rather than the view's layout
                // direction; the log line records both for comparison.
                boolean isRtl = mContext.getResources().getBoolean(R.bool.is_rtl);
                Log.d(TAG, "isRtl " + isRtl + " isLayoutRtl " + ViewUtils.isLayoutRtl(holder.title) + " position " + position);

                if (isRtl) {
                    // Assumes the title's parent is a LinearLayout, so its layout params can take
                    // a gravity.
                    LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)
                            holder.title.getLayoutParams();
                    lparams.gravity = Gravity.END;
                    holder.title.setGravity(Gravity.END);
                    holder.title.setLayoutParams(lparams);
                } else {
                    LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)
                            holder.title.getLayoutParams();
                    lparams.gravity = Gravity.START;
                    holder.title.setGravity(Gravity.START);
                    holder.title.setLayoutParams(lparams);
                }

                // Recycled holders must have both states reset: the selected row gets its
                // highlight and loses its divider, and any other row gets its divider back.
                if (section.isSelect()) {
                    lastView = holder.root_item;
                    holder.root_item.setSelected(true);
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.root_item.setSelected(false);
                    holder.divider.setVisibility(View.VISIBLE);
                }

                // Hides the divider of the row directly above the selection. For example,
                // selectedPosition 3 hides row 2's divider even though row 2 is not selected.
                if (selectedPosition - 1 == position) {
                    holder.divider.setVisibility(View.INVISIBLE);
                }

                holder.title.setText(section.getTitle());

                //Показываем количество изображений в новинках
                if (section.getType() == 3) {
                    // Either shows the stored "max_screens" value (0 if it is absent) or the
                    // section's own count with a leading "+". Either way, type 3 rows never show a
                    // divider.
                    if (ConfigHelper.isShowMaxCountInNewItemMenu()) {
                        PrefHelper prefHelper = new PrefHelper(mContext, "main");
                        long max_screens = prefHelper.getLong("max_screens", 0);
                        holder.badge.setText(max_screens + "");
                    } else {
                        holder.badge.setText("+" + String.valueOf(section.getCount()));
                    }
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.badge.setText(String.valueOf(section.getCount()));
                }

                //для пункта меню с заголовком
                if (section.getType() == 0)
                    holder.icon.setVisibility(View.GONE);
                else if (section.getType() == 1 || section.getType() == 2 || section.getType() == 4 || section.getType() == 3) {
                    // An icon id of 0 leaves the icon's visibility and image as they were set
                    // before.
                    if (section.getIcon() != 0) {
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setImageDrawable(ResourceUtils.getDrawableById(mContext, section.getIcon()));
                    }
                }

                // Types 1 and 2 replace the badge set earlier with the live sizes of the
                // LikeHelper and LoadedImgHelper lists.
                if (section.getType() == 1) {
                    holder.badge.setText(String.valueOf(LikeHelper.mItems.size()));
                } else if (section.getType() == 2) {
                    holder.badge.setText(String.valueOf(LoadedImgHelper.mItems.size()));
                }

                //color for section
                if (FonApplication.getInstance().getCurrentThemeId() == 0) {
                    // Under theme id 0, the first three rows use the top divider colour and later
                    // rows use the regular dark divider colour.
                    if (position < 3) {
                        holder.divider.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_divider_top_dark_color));
                    } else {
                        holder.divider.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_divider_dark_color));
                    }
                } else {
                    holder.divider.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_divider_color));
                }

                //set state item // set bg for item
                if (holder.root_item.isSelected()) {
                    // Background priority is: selected highlight first, then the top-item colour
                    // for any non-zero type, then the lower-item colour for type 0. Each has a
                    // theme-0 (dark) variant.
                    if (FonApplication.getInstance().getCurrentThemeId() == 0) {
                        holder.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.bg_menu_dark_pressed));
                    } else {
                        holder.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.bg_menu_pressed));
                    }

                } else if (section.getType() != 0) {
                    if (FonApplication.getInstance().getCurrentThemeId() == 0) {
                        holder.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_top_item_dark_color));
                    } else {
                        holder.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_top_item_color));
                    }

                } else {
                    if (FonApplication.getInstance().getCurrentThemeId() == 0) {
                        holder.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_down_item_dark_color));
                    } else {
                        holder.root_item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.menu_down_item_color));
                    }

                }
            } else if (!ConfigHelper.isEnableSettingsMenu(mContext) && rawHolder instanceof MenuHolder) {
                //MENU AND SETTINGS
                MenuHolder holder = (MenuHolder) rawHolder;

                // Adapter-level listeners for every action and switch; switches get touch
                // listeners so that onTouch can report the tap while the switch still toggles.
                if (mOnMenuClickListener != null) {
                    holder.action_settings.setOnClickListener(this);
                    holder.action_website.setOnClickListener(this);
                    holder.action_auto_wallpaper.setOnClickListener(this);
                    holder.action_feedback.setOnClickListener(this);
                    holder.switchRemoveAds.setOnTouchListener(this);
                    holder.action_developer_link.setOnClickListener(this);
                    holder.action_rate_app.setOnClickListener(this);
                    holder.action_vk.setOnClickListener(this);
                    holder.action_exit.setOnClickListener(this);
                    holder.action_add_wall.setOnClickListener(this);
                    holder.action_update.setOnClickListener(this);

                    holder.switchBestImageDay.setOnTouchListener(this);
                    holder.switchBestImageWeek.setOnTouchListener(this);
                    holder.new_app_link.setOnClickListener(this);
                    holder.action_pro.setOnClickListener(this);
                }
                //если нет подписки и количество сессий больше чем AD_SHOW
                if (FonApplication.SUBSCRIBED_STATUS == 0 && FonApplication.mCountSessionApp > FonApplication.AD_SHOW)
                    holder.switchRemoveAds.setChecked(false);
                else
                    holder.switchRemoveAds.setChecked(true);

                // Each of these rows is hidden when its ConfigHelper flag is off; this method
                // never makes them visible again.
                if (!ConfigHelper.isEnableBestDayWallpaper(mContext))
                    holder.item_best_image_day.setVisibility(View.GONE);
                if (!ConfigHelper.isEnableBestWeekWallpaper(mContext))
                    holder.item_best_image_week.setVisibility(View.GONE);
                if (!ConfigHelper.isShowAutoChange(mContext))
                    holder.action_auto_wallpaper.setVisibility(View.GONE);
                if (!ConfigHelper.isShowDeveloperLink(mContext))
                    holder.action_developer_link.setVisibility(View.GONE);
                if (!ConfigHelper.isShowSubscribe(mContext))
                    holder.action_remove_ads.setVisibility(View.GONE);
                if (!ConfigHelper.isNewApp())
                    holder.new_app_link.setVisibility(View.GONE);
                // Unlike the rows above, the update row is set in both directions, so a rebind
                // after setNewVersion(false) hides it.
                if (!isNewVersion)
                    holder.action_update.setVisibility(View.GONE);
                else
                    holder.action_update.setVisibility(View.VISIBLE);


                PrefHelper prefHelper = new PrefHelper(mContext, "main");
                boolean noads = prefHelper.getInt("noads", 0) == 1;
                // The PRO action is shown only when ConfigHelper.getPro() is non-empty,
                // SUBSCRIBED_STATUS is not 1, and the "noads" preference is not 1.
                boolean isEnablePRO = !TextUtils.isEmpty(ConfigHelper.getPro()) && FonApplication.SUBSCRIBED_STATUS != 1 && !noads;
                if (isEnablePRO)
                    holder.action_pro.setVisibility(View.VISIBLE);
                else
                    holder.action_pro.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!ConfigHelper.isEnableSettingsMenu(mContext)) {
            // Only position 4 can be the action block, and only when more than two sections are
            // loaded; with two or fewer sections, row 4 is a section row.
            if (position == 4 && mItems.size() > 2) { //big item
                return VIEW_TYPE_MENU;
            }
        }
        return VIEW_TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        // With the settings menu enabled, the list has exactly one row per section and no action
        // block.
        if (ConfigHelper.isEnableSettingsMenu(mContext))
            return mItems.size();
        // Fixed at five rows whatever the size of mItems: rows 0 to 3 are sections and row 4 is
        // the action block.
        return 5; //big item
    }

    @Override
    public void onItemClick(int position, View v) {
        // Returns null when the position is past the end of mItems, and that null is what the
        // listener receives.
        Section item = getItemByPosition(position);
        if (sectionListener != null)
            sectionListener.sectionSelect(item);

        // Clears the highlight directly on the old view so that it changes at once, before the
        // full rebind below.
        if (lastView != null) {
            lastView.setSelected(false);
            lastView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
        lastView = v;

        //previous view
        View previous_view = linearLayoutManager.findViewByPosition(this.selectedPosition - 1);
        if (previous_view != null)
            previous_view.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        v.setSelected(true);
        v.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

        // Moves the Section select flag from the old index to the new one. getItemByPosition's
        // null check skips indices beyond mItems.
        if (getItemByPosition(selectedPosition) != null)
            getItemByPosition(selectedPosition).setSelection(false);
        selectedPosition = position;
        if (getItemByPosition(selectedPosition) != null)
            getItemByPosition(selectedPosition).setSelection(true);

        //current view
        View current_view = linearLayoutManager.findViewByPosition(this.selectedPosition - 1);
        if (current_view != null)
            current_view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

        lastPosition = position;
        // The full rebind redraws every row from the Section flags and selectedPosition updated
        // above.
        notifyDataSetChanged();
    }


    /**
     * Empties the list without notifying the RecyclerView; the caller must trigger a refresh.
     */
    public void clear() {
        mItems.clear();

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        // Forwards any click on an action-block view.
        mOnMenuClickListener.onSelectMenuItem(v);
    }

    /**
     * Called for every touch event of a gesture; only the lift of the finger calls
     * onSelectMenuItem, once per tap. Returning false lets the switch still handle the touch and
     * toggle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            mOnMenuClickListener.onSelectMenuItem(v);
        return false;
    }

    /**
     * Callback for the action block; it receives the tapped view, so the implementer can tell
     * actions apart by view id.
     */
    public interface OnMenuClickListener {
        public void onSelectMenuItem(View v);
    }

    /**
     * Sorts sections by az in ascending order and keeps the same section selected. It returns
     * without sorting when the list is empty or selectedPosition is out of range.
     */
    public void sortByAZ() {

        if (mItems.size() == 0)
            return;
        if (selectedPosition >= mItems.size())
            return;
        // The selection is remembered by its rzr string, because its index changes during the
        // sort.
        String rzr = mItems.get(selectedPosition).getRzr();
        Collections.sort(mItems, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {

                // Sections of type 1, 2, 3 or 4 go ahead of the others, in their own order, without
                // looking at az.
                boolean lhsSpecial = lhs.getType() == 3 || lhs.getType() == 1 || lhs.getType() == 2 || lhs.getType() == 4;
                // Collections.sort is stable, so special sections keep their existing relative
                // order, as do non-special sections with equal az. For example, a type 3 section
                // compared with a type 0 section gives -1, which puts it first.
                boolean rhsSpecial = rhs.getType() == 3 || rhs.getType() == 1 || rhs.getType() == 2 || rhs.getType() == 4;
                if (lhsSpecial || rhsSpecial) {
                    return lhsSpecial == rhsSpecial ? 0 : (lhsSpecial ? -1 : 1);
                }
                if (lhs.getAz() > rhs.getAz()) {
                    return 1;
                } else if (lhs.getAz() < rhs.getAz()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // If several sections share the rzr, ignoring case, the last match becomes selected. If
        // none match, every flag is cleared and the index falls back to 0.
        int tmp_selectedPosition = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getRzr().equalsIgnoreCase(rzr)) {
                mItems.get(i).setSelection(true);
                tmp_selectedPosition = i;
            } else {
                mItems.get(i).setSelection(false);
            }
        }
        selectedPosition = tmp_selectedPosition;

        notifyDataSetChanged();
    }

    /**
     * Sorts sections by download count from highest to lowest, with the same guards and selection
     * restore as sortByAZ.
     */
    public void sortByCount() {
        if (mItems.size() == 0)
            return;
        if (selectedPosition >= mItems.size())
            return;
        String rzr = mItems.get(selectedPosition).getRzr();

        Collections.sort(mItems, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {

                // Special types 1 to 4 are kept ahead of the others without looking at the
                // download count.
                boolean lhsSpecial = lhs.getType() == 3 || lhs.getType() == 1 || lhs.getType() == 2 || lhs.getType() == 4;
                boolean rhsSpecial = rhs.getType() == 3 || rhs.getType() == 1 || rhs.getType() == 2 || rhs.getType() == 4;
                if (lhsSpecial || rhsSpecial) {
                    return lhsSpecial == rhsSpecial ? 0 : (lhsSpecial ? -1 : 1);
                }

                // Comparing in reverse puts larger counts first. For example, getDown 10 against 4
                // gives -1, so the section with 10 comes first.
                if (lhs.getDown() > rhs.getDown()) {
                    return -1;
                } else if (lhs.getDown() < rhs.getDown()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Finds the remembered section again by rzr, ignoring case. The last match wins, and the
        // index becomes 0 when there is no match.
        int tmp_selectedPosition = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getRzr().equalsIgnoreCase(rzr)) {
                mItems.get(i).setSelection(true);
                tmp_selectedPosition = i;
            } else {
                mItems.get(i).setSelection(false);
            }
        }
        selectedPosition = tmp_selectedPosition;

        notifyDataSetChanged();
    }

    /**
     * Replaces the list. A null argument leaves the list empty and does not notify.
     */
    public void setData(List<Section> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }



    /**
     * Only moves the index; the Section select flags are unchanged, so highlights come from those
     * flags on the next bind.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Appends items to the current list; a null argument changes nothing.
     */
    public void addData(List<Section> items) {
        if (items != null) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one section; a null item is ignored.
     */
    public void addData(Section item) {
        if (item != null) {
            mItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for any position at or past the end of mItems.
     */
    public Section getItemByPosition(int position) {
        if (position < mItems.size())
            return mItems.get(position);
        return null;

    }

    /**
     * Holds views from popup_example, found by id once when the holder is created;
     * onBindViewHolder sets their listeners and visibility.
     */
    public static class MenuHolder extends GeneralRecyclerAdapter.ViewHolder {
        LinearLayout action_settings;
        LinearLayout action_website;
        LinearLayout action_auto_wallpaper;
        LinearLayout action_feedback;
        LinearLayout action_remove_ads;
        LinearLayout action_developer_link;
        LinearLayout action_rate_app;
        LinearLayout action_vk;
        LinearLayout action_exit;
        LinearLayout action_add_wall;
        LinearLayout action_update;
        LinearLayout item_best_image_day;
        LinearLayout item_best_image_week;
        LinearLayout new_app_link;
        SwitchCompat switchBestImageDay;
        SwitchCompat switchBestImageWeek;
        SwitchCompat switchRemoveAds;
        LinearLayout action_pro;

        public MenuHolder(View v) {
            super(v);

            action_settings = (LinearLayout) v.findViewById(R.id.action_settings);
            action_website = (LinearLayout) v.findViewById(R.id.action_website);
            action_auto_wallpaper = (LinearLayout) v.findViewById(R.id.action_auto_wallpaper);
            action_feedback = (LinearLayout) v.findViewById(R.id.action_feedback);
            action_remove_ads = (LinearLayout) v.findViewById(R.id.action_remove_ads);
            action_developer_link = (LinearLayout) v.findViewById(R.id.action_developer_link);
            action_rate_app = (LinearLayout) v.findViewById(R.id.action_rate_app);
            action_vk = (LinearLayout) v.findViewById(R.id.action_vk);
            action_exit = (LinearLayout) v.findViewById(R.id.action_exit);
            action_add_wall = (LinearLayout) v.findViewById(R.id.action_add_wall);
            action_update = (LinearLayout) v.findViewById(R.id.action_update);

            item_best_image_day = (LinearLayout) v.findViewById(R.id.item_best_image_day);
            item_best_image_week = (LinearLayout) v.findViewById(R.id.item_best_image_week);
            new_app_link = (LinearLayout) v.findViewById(R.id.new_app_link);

            switchBestImageDay = (SwitchCompat) v.findViewById(R.id.switchBestImageDay);
            switchBestImageWeek = (SwitchCompat) v.findViewById(R.id.switchBestImageWeek);
            switchRemoveAds = (SwitchCompat) v.findViewById(R.id.switchRemoveAds);
            action_pro = (LinearLayout) v.findViewById(R.id.action_pro);


        }


    }


    /**
     * Holds the views of one section row; root_item carries the selected state, and divider sits
     * inside the row layout.
     */
    public class Holder extends GeneralRecyclerAdapter.ViewHolder {

        TextView title;
        TextView badge;
        ImageView icon;
        View divider;
        RelativeLayout root_item;

        public Holder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            badge = (TextView) v.findViewById(R.id.badge);
            icon = (ImageView) v.findViewById(R.id.icon);
            divider = v.findViewById(R.id.divider);
            root_item = (RelativeLayout) v.findViewById(R.id.root_item);
        }


    }
}
