/*
 * Declares the binding type for the activity_shelf layout. It holds twelve views as final fields,
 * a bindable Bundle model, and static factories that either inflate the layout or bind an existing
 * view of it. Views reach the fields only through the constructor. setBundle is abstract, so a
 * subclass must supply change tracking and rebinding. Each factory without a component argument
 * passes DataBindingUtil.getDefaultComponent() to its twin, and those twins call into
 * ViewDataBinding with R.layout.activity_shelf.
 */
package com.zenvalin.magazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;

public abstract class ActivityShelfBinding extends ViewDataBinding {
  @NonNull
  public final Button bAccount;

  @NonNull
  public final Button buttonAccount;

  @NonNull
  public final Button buttonLanguage;

  /**
   * This is the layout's root view: the subclasses fill it from binding slot 0 and clear its tag
   * as the root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imageProfile;

  @NonNull
  public final LinearLayout layoutAccount;

  @NonNull
  public final RelativeLayout layoutContainerAccount;

  @NonNull
  public final RelativeLayout layoutImage;

  @NonNull
  public final NavigationView navigationDrawerContainer;

  @NonNull
  public final RecyclerView recylerViewSideMenu;

  @NonNull
  public final ImageView separator;

  @NonNull
  public final TextView textVersion;

  /**
   * The model returned by getBundle. It stays null until setBundle is called and may be set back
   * to null.
   */
  @Bindable
  protected Bundle mBundle;

  /**
   * Views arrive already found, so the fields can be final; _localFieldCount tells the base how
   * many observable values the subclass tracks.
   */
  protected ActivityShelfBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button bAccount, Button buttonAccount, Button buttonLanguage, DrawerLayout drawerLayout,
      ImageView imageProfile, LinearLayout layoutAccount, RelativeLayout layoutContainerAccount,
      RelativeLayout layoutImage, NavigationView navigationDrawerContainer,
      RecyclerView recylerViewSideMenu, ImageView separator, TextView textVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bAccount = bAccount;
    this.buttonAccount = buttonAccount;
    this.buttonLanguage = buttonLanguage;
    this.drawerLayout = drawerLayout;
    this.imageProfile = imageProfile;
    this.layoutAccount = layoutAccount;
    this.layoutContainerAccount = layoutContainerAccount;
    this.layoutImage = layoutImage;
    this.navigationDrawerContainer = navigationDrawerContainer;
    this.recylerViewSideMenu = recylerViewSideMenu;
    this.separator = separator;
    this.textVersion = textVersion;
  }

  /**
   * The implementations shown register the new model for change callbacks, store it, set a dirty
   * bit and schedule a rebind.
   */
  public abstract void setBundle(@Nullable Bundle bundle);

  @Nullable
  public Bundle getBundle() {
    return mBundle;
  }

  @NonNull
  public static ActivityShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityShelfBinding>inflateInternal(inflater, R.layout.activity_shelf, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the returned root has no parent layout parameters until the caller
    // adds it to a view group.
    return ViewDataBinding.<ActivityShelfBinding>inflateInternal(inflater, R.layout.activity_shelf, null, false, component);
  }

  public static ActivityShelfBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShelfBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the base pick the binding for activity_shelf; the cast relies on the view
    // having been inflated from that layout.
    return (ActivityShelfBinding)bind(component, view, R.layout.activity_shelf);
  }
}
