/*
 * Implements the binding for the activity_preview_image layout: it locates the views once, then
 * tracks pending work in a bit mask. The public constructor has mapBindings walk the view tree
 * into a 21-slot array, and the private constructor casts each slot into a field of
 * ActivityPreviewImageBinding. invalidateAll, hasPendingBindings and executeBindings share
 * mDirtyFlags, each guarding it with synchronized(this). setVariable forwards only BR.settings to
 * setSettings.
 */
package ru.pelvaFen.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ru.pelvaFen.BR;

public class ActivityPreviewImageBindingImpl extends ActivityPreviewImageBinding  {

    /**
     * Null because no included layouts are mapped into the array.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view id to its slot in the bindings array. Slots 0 to 2 have no entry here, so
        // the root, the sliding panel and the container are found without one.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ru.pelvaFen.R.id.pager, 3);
        sViewsWithIds.put(ru.pelvaFen.R.id.appbar, 4);
        sViewsWithIds.put(ru.pelvaFen.R.id.toolbar, 5);
        sViewsWithIds.put(ru.pelvaFen.R.id.icon_color, 6);
        sViewsWithIds.put(ru.pelvaFen.R.id.action_bar_title, 7);
        sViewsWithIds.put(ru.pelvaFen.R.id.box_btn_info, 8);
        sViewsWithIds.put(ru.pelvaFen.R.id.btn_info, 9);
        sViewsWithIds.put(ru.pelvaFen.R.id.btn_actions, 10);
        sViewsWithIds.put(ru.pelvaFen.R.id.download, 11);
        sViewsWithIds.put(ru.pelvaFen.R.id.original_download, 12);
        sViewsWithIds.put(ru.pelvaFen.R.id.add_favorite, 13);
        sViewsWithIds.put(ru.pelvaFen.R.id.delete_favorite, 14);
        sViewsWithIds.put(ru.pelvaFen.R.id.ic_set_wallpaper, 15);
        sViewsWithIds.put(ru.pelvaFen.R.id.fabInstruction, 16);
        sViewsWithIds.put(ru.pelvaFen.R.id.fab, 17);
        sViewsWithIds.put(ru.pelvaFen.R.id.progress_bar, 18);
        sViewsWithIds.put(ru.pelvaFen.R.id.fake_status_bar, 19);
        sViewsWithIds.put(ru.pelvaFen.R.id.ads_container, 20);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPreviewImageBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the array size: slots 0 through 20, where 20 is the highest slot put in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityPreviewImageBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange can simply
        // return false. The casts follow the parent constructor's parameter order; for example,
        // slot 7 becomes actionBarTitle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[13]
            , (android.widget.LinearLayout) bindings[20]
            , (android.support.design.widget.AppBarLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[8]
            , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[10]
            , (android.widget.Button) bindings[9]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[14]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[11]
            , (android.support.design.widget.FloatingActionButton) bindings[17]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[16]
            , (android.widget.LinearLayout) bindings[19]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[15]
            , (android.view.View) bindings[6]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[12]
            , (android.support.v4.view.ViewPager) bindings[3]
            , (android.widget.ProgressBar) bindings[18]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[1]
            , (android.support.v7.widget.Toolbar) bindings[5]
            );
        // Resets the tags on the three views missing from sViewsWithIds (slots 2, 0 and 1) once
        // mapping is finished.
        this.container.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.slidingLayout.setTag(null);
        // Links this binding to the root view, so a later lookup on that view returns this
        // instance.
        setRootTag(root);
        // Marks work as pending and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2. For example, a new instance goes from all bits set to 0x2,
                // and hasPendingBindings reports true until executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the settings id is accepted; any other id returns false and leaves the state
        // unchanged.
        if (BR.settings == variableId) {
            setSettings((ru.pelvaFen.SettingApp) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettings(@Nullable ru.pelvaFen.SettingApp Settings) {
        // Only stores the reference: mDirtyFlags is not touched and no rebind is requested.
        this.mSettings = Settings;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the flags and resets them together under the lock, so hasPendingBindings reads
            // false afterwards. The copied value is not used further.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
