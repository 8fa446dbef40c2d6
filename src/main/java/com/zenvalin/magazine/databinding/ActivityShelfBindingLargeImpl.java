/*
 * Concrete activity_shelf binding for the Large class name. It fills the twelve base view fields
 * from a bindings array, owns the included app_bar_react binding, and feeds that binding the
 * Bundle model. A static id-to-slot table drives mapBindings, and the private constructor reads
 * each slot with a cast. setBundle and model change notifications set bits in mDirtyFlags under
 * the object lock. executeBindings swaps those bits for zero, passes the model to the app bar when
 * either bit is set, and then executes the app bar's own bindings.
 */
package com.zenvalin.magazine.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenvalin.magazine.BR;
import com.zenvalin.magazine.R;

public class ActivityShelfBindingLargeImpl extends ActivityShelfBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    // Thirteen slots: slot 0 holds the drawer root, slot 1 the included app bar binding, and slots
    // 2 to 12 the views put in the table below.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    // The include belongs to the view in slot 0, and its binding is placed in slot 1.
    sIncludes.setIncludes(0, 
        new String[] {"app_bar_react"},
        new int[] {1},
        new int[] {R.layout.app_bar_react});
    // The indices here must match the casts in the private constructor, or a view would land in
    // the wrong field or fail its cast.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.navigation_drawer_container, 2);
    sViewsWithIds.put(R.id.recyler_view_side_menu, 3);
    sViewsWithIds.put(R.id.layout_container_account, 4);
    sViewsWithIds.put(R.id.layout_image, 5);
    sViewsWithIds.put(R.id.image_profile, 6);
    sViewsWithIds.put(R.id.button_account, 7);
    sViewsWithIds.put(R.id.layout_account, 8);
    sViewsWithIds.put(R.id.b_account, 9);
    sViewsWithIds.put(R.id.button_language, 10);
    sViewsWithIds.put(R.id.separator, 11);
    sViewsWithIds.put(R.id.text_version, 12);
  }
  // bit 0: bundle changed, bit 1: everything invalidated
  private long mDirtyFlags = -1L;
  /**
   * The app bar binding, which receives the model and is rebound together with this binding.
   */
  @NonNull
  private final com.zenvalin.magazine.databinding.AppBarReactBinding mboundView1;

  public ActivityShelfBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root view tree once to fill the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private ActivityShelfBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[9]
        , (android.widget.Button) bindings[7]
        , (android.widget.Button) bindings[10]
        , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[5]
        , (com.google.android.material.navigation.NavigationView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.TextView) bindings[12]
        );
    // Drops the root's plain tag; setRootTag below stores this binding on the root instead.
    this.drawerLayout.setTag(null);
    this.mboundView1 = (com.zenvalin.magazine.databinding.AppBarReactBinding) bindings[1];
    // Sets this binding as the parent of the included binding.
    setContainedBinding(this.mboundView1);
    setRootTag(root);
    // Starts with everything dirty, so the first pass pushes the model even if setBundle was never
    // called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment, not OR: 0x2 by itself satisfies the 0x3 check in executeBindings, so a
        // pending 0x1 adds nothing.
        mDirtyFlags = 0x2L;
    }
    mboundView1.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Bindings are pending if either this binding or the nested app bar has unapplied changes.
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
    // Any variable id other than bundle is ignored and reported by returning false.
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
    // Slot 0 is the single local field announced to the base. The old model stops being observed
    // and the new one, possibly null, starts.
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
    // Only a whole-object change, fieldId 0, marks the model dirty; changes to single properties
    // return false.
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
      // Reading and clearing the flags together under the lock leaves any change made during this
      // pass for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.zenvalin.magazine.models.Bundle bundle = mBundle;
    // Either bit triggers the push. For example, flags 0x2 right after construction forward the
    // initial model.
    if ((dirtyFlags & 0x3L) != 0) {
        mboundView1.setBundle(bundle);
    }
    // Executes the app bar's bindings now, inside this pass.
    executeBindingsOn(mboundView1);
  }
}
