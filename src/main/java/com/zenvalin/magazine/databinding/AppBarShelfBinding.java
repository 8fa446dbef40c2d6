package com.zenvalin.magazine.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenvalin.magazine.models.Bundle;

public abstract class AppBarShelfBinding extends ViewDataBinding {
  @Bindable
  protected Bundle mBundle;

  protected AppBarShelfBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setBundle(@Nullable Bundle bundle);
}
