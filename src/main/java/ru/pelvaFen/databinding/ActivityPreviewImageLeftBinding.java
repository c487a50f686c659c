/*
 * Exposes the views of the activity_preview_image_left layout as typed fields, together with one
 * bindable SettingApp value. An instance comes either from an inflate overload, which builds that
 * layout, or from a bind overload, which wraps a view that already exists. Every overload ends in
 * DataBindingUtil or ViewDataBinding.bind, with the default DataBindingComponent filled in when
 * the caller gives none. The constructor assigns the view fields once, and the concrete subclass
 * provides setSettings.
 */
package ru.pelvaFen.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ActivityPreviewImageLeftBinding extends android.databinding.ViewDataBinding {
  /**
   * Each view field below is final and assigned only in the constructor, so it keeps pointing at
   * the view inflated for this binding.
   */
  @NonNull
  public final android.widget.TextView actionBarTitle;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionButton addFavorite;
  @NonNull
  public final android.widget.LinearLayout adsContainer;
  @NonNull
  public final android.support.design.widget.AppBarLayout appbar;
  @NonNull
  public final android.widget.RelativeLayout boxBtnInfo;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionsMenu btnActions;
  @NonNull
  public final android.widget.Button btnInfo;
  @NonNull
  public final android.widget.RelativeLayout container;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionButton deleteFavorite;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionButton download;
  @NonNull
  public final android.support.design.widget.FloatingActionButton fab;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionButton fabInstruction;
  @NonNull
  public final android.widget.LinearLayout fakeStatusBar;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionButton icSetWallpaper;
  @NonNull
  public final android.view.View iconColor;
  @NonNull
  public final com.getbase.floatingactionbutton.FloatingActionButton originalDownload;
  @NonNull
  public final android.support.v4.view.ViewPager pager;
  @NonNull
  public final android.widget.ProgressBar progressBar;
  @NonNull
  public final com.sothree.slidinguppanel.SlidingUpPanelLayout slidingLayout;
  @NonNull
  public final android.support.v7.widget.Toolbar toolbar;
  /**
   * The bound SettingApp. The subclass setSettings writes it, getSettings returns it, and it is
   * null before anything is set.
   */
  @Bindable
  protected ru.pelvaFen.SettingApp mSettings;

  /**
   * Takes views the caller has already found, in field order. localFieldCount is handed to
   * ViewDataBinding as the number of observable local fields it must track.
   */
  protected ActivityPreviewImageLeftBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
      , android.widget.TextView actionBarTitle
      , com.getbase.floatingactionbutton.FloatingActionButton addFavorite
      , android.widget.LinearLayout adsContainer
      , android.support.design.widget.AppBarLayout appbar
      , android.widget.RelativeLayout boxBtnInfo
      , com.getbase.floatingactionbutton.FloatingActionsMenu btnActions
      , android.widget.Button btnInfo
      , android.widget.RelativeLayout container
      , com.getbase.floatingactionbutton.FloatingActionButton deleteFavorite
      , com.getbase.floatingactionbutton.FloatingActionButton download
      , android.support.design.widget.FloatingActionButton fab
      , com.getbase.floatingactionbutton.FloatingActionButton fabInstruction
      , android.widget.LinearLayout fakeStatusBar
      , com.getbase.floatingactionbutton.FloatingActionButton icSetWallpaper
      , android.view.View iconColor
      , com.getbase.floatingactionbutton.FloatingActionButton originalDownload
      , android.support.v4.view.ViewPager pager
      , android.widget.ProgressBar progressBar
      , com.sothree.slidinguppanel.SlidingUpPanelLayout slidingLayout
      , android.support.v7.widget.Toolbar toolbar
      ) {
    super(bindingComponent, root, localFieldCount);
    this.actionBarTitle = actionBarTitle;
    this.addFavorite = addFavorite;
    this.adsContainer = adsContainer;
    this.appbar = appbar;
    this.boxBtnInfo = boxBtnInfo;
    this.btnActions = btnActions;
    this.btnInfo = btnInfo;
    this.container = container;
    this.deleteFavorite = deleteFavorite;
    this.download = download;
    this.fab = fab;
    this.fabInstruction = fabInstruction;
    this.fakeStatusBar = fakeStatusBar;
    this.icSetWallpaper = icSetWallpaper;
    this.iconColor = iconColor;
    this.originalDownload = originalDownload;
    this.pager = pager;
    this.progressBar = progressBar;
    this.slidingLayout = slidingLayout;
    this.toolbar = toolbar;
  }
  /**
   * The concrete binding provides this, and its setVariable calls it for BR.settings.
   */
  public abstract void setSettings(@Nullable ru.pelvaFen.SettingApp settings);
  @Nullable
  public ru.pelvaFen.SettingApp getSettings() {
    // Returns the last stored value; reading it does not trigger a rebind.
    return mSettings;
  }
  @NonNull
  public static ActivityPreviewImageLeftBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with the default component; a custom component has to
    // be passed explicitly.
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPreviewImageLeftBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the layout against root. With attachToRoot false the view is
    // returned unattached, while root still provides its layout params.
    return android.databinding.DataBindingUtil.<ActivityPreviewImageLeftBinding>inflate(inflater, ru.pelvaFen.R.layout.activity_preview_image_left, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityPreviewImageLeftBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // Equivalent to the two-argument overload with the default component.
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPreviewImageLeftBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Uses a null parent and false, so the returned root has no parent until the caller attaches
    // it somewhere.
    return android.databinding.DataBindingUtil.<ActivityPreviewImageLeftBinding>inflate(inflater, ru.pelvaFen.R.layout.activity_preview_image_left, null, false, bindingComponent);
  }
  public static ActivityPreviewImageLeftBinding bind(@NonNull android.view.View view) {
    // Binds to an existing view rather than inflating, using the default component.
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static ActivityPreviewImageLeftBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Hands ViewDataBinding.bind the activity_preview_image_left layout id so it can choose the
    // binding for that layout, then casts the result to this type.
    return (ActivityPreviewImageLeftBinding)bind(bindingComponent, view, ru.pelvaFen.R.layout.activity_preview_image_left);
  }
}
