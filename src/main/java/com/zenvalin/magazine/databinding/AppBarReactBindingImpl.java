package com.zenvalin.magazine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenvalin.magazine.BR;
import com.zenvalin.magazine.R;

public class AppBarReactBindingImpl extends AppBarReactBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final android.util.SparseIntArray sViewsWithIds = null;
  static {
    // content_react is a direct child of the root (slot 0) and takes slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(2);
    sIncludes.setIncludes(0, 
        new String[] {"content_react"},
        new int[] {1},
        new int[] {R.layout.content_react});
  }
  // bit 0: bundle changed, bit 1: everything invalidated
  private long mDirtyFlags = -1L;
  @NonNull
  private final android.view.ViewGroup mboundView0;
  @NonNull
  private final com.zenvalin.magazine.databinding.ContentReactBinding mboundView1;

  public AppBarReactBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private AppBarReactBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1);
    this.mboundView0 = (android.view.ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (com.zenvalin.magazine.databinding.ContentReactBinding) bindings[1];
    setContainedBinding(this.mboundView1);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    mboundView1.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (mboundView1.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.bundle == variableId) {
      setBundle((com.zenvalin.magazine.models.Bundle) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBundle(@Nullable com.zenvalin.magazine.models.Bundle Bundle) {
    updateRegistration(0, Bundle);
    this.mBundle = Bundle;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.bundle);
    super.requestRebind();
  }
  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    mboundView1.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeBundle((com.zenvalin.magazine.models.Bundle) object, fieldId);
    }
    return false;
  }
  private boolean onChangeBundle(com.zenvalin.magazine.models.Bundle Bundle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.zenvalin.magazine.models.Bundle bundle = mBundle;
    if ((dirtyFlags & 0x3L) != 0) {
        mboundView1.setBundle(bundle);
    }
    executeBindingsOn(mboundView1);
  }
}
