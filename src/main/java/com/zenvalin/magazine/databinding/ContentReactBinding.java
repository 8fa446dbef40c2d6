package com.zenvalin.magazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Bundle;

public abstract class ContentReactBinding extends ViewDataBinding {
  @Nullable
  public final LinearLayout imageFrame;

  @Nullable
  public final ImageView launchImage;

  @NonNull
  public final FrameLayout reactFrame;

  @NonNull
  public final RelativeLayout shelfBackgroundView;

  @NonNull
  public final LinearLayout skeletonFrame;

  @Bindable
  protected Bundle mBundle;

  protected ContentReactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout imageFrame, ImageView launchImage, FrameLayout reactFrame,
      RelativeLayout shelfBackgroundView, LinearLayout skeletonFrame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageFrame = imageFrame;
    this.launchImage = launchImage;
    this.reactFrame = reactFrame;
    this.shelfBackgroundView = shelfBackgroundView;
    this.skeletonFrame = skeletonFrame;
  }

  public abstract void setBundle(@Nullable Bundle bundle);

  @Nullable
  public Bundle getBundle() {
    return mBundle;
  }

  @NonNull
  public static ContentReactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentReactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContentReactBinding>inflateInternal(inflater, R.layout.content_react, root, attachToRoot, component);
  }

  @NonNull
  public static ContentReactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentReactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ContentReactBinding>inflateInternal(inflater, R.layout.content_react, null, false, component);
  }

  public static ContentReactBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentReactBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentReactBinding)bind(component, view, R.layout.content_react);
  }
}
