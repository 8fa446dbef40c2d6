package com.zenvalin.magazine.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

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
}
