/*
 * Gives typed access to the views of the activity_preview_image layout and holds one bindable
 * SettingApp value. Callers get an instance from an inflate overload, which builds the layout, or
 * a bind overload, which wraps a view that is already inflated. Both paths go through
 * DataBindingUtil or ViewDataBinding.bind with a DataBindingComponent, using the default one when
 * none is given. The view fields are filled once in the constructor, and setSettings is left for
 * the concrete subclass to implement.
 */
package ru.pelvaFen.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ActivityPreviewImageBinding extends android.databinding.ViewDataBinding {
  /**
   * The view fields below are final and set only in the constructor, so each one stays tied to the
   * view inflated for this binding.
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
   * Holds the bound SettingApp. The subclass setSettings writes it and getSettings reads it, and
   * it stays null until something is stored.
   */
  @Bindable
  protected ru.pelvaFen.SettingApp mSettings;

  /**
   * Receives every view already located by the caller, in the same order as the fields.
   * localFieldCount tells ViewDataBinding how many observable local fields to track.
   */
  protected ActivityPreviewImageBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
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
   * The concrete binding implements this, and its setVariable routes BR.settings here.
   */
  public abstract void setSettings(@Nullable ru.pelvaFen.SettingApp settings);
  @Nullable
  public ru.pelvaFen.SettingApp getSettings() {
    // Returns whatever setSettings last stored; reading it does not trigger a rebind.
    return mSettings;
  }
  @NonNull
  public static ActivityPreviewImageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component, so a different component
    // can only be used by passing it explicitly.
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPreviewImageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the layout against root. When attachToRoot is false the view comes
    // back unattached, but root still supplies its layout params.
    return android.databinding.DataBindingUtil.<ActivityPreviewImageBinding>inflate(inflater, ru.pelvaFen.R.layout.activity_preview_image, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityPreviewImageBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    // Same as the two-argument overload, with the default component filled in.
    return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityPreviewImageBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Passes a null parent and false, so the new root view has no parent and the caller must add
    // it to a hierarchy.
    return android.databinding.DataBindingUtil.<ActivityPreviewImageBinding>inflate(inflater, ru.pelvaFen.R.layout.activity_preview_image, null, false, bindingComponent);
  }
  public static ActivityPreviewImageBinding bind(@NonNull android.view.View view) {
    // Wraps an existing view instead of inflating a new one, using the default component.
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static ActivityPreviewImageBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
    // Passes the activity_preview_image layout id so ViewDataBinding.bind can pick the binding for
    // that layout, then casts the untyped result to this type.
    return (ActivityPreviewImageBinding)bind(bindingComponent, view, ru.pelvaFen.R.layout.activity_preview_image);
  }
}
