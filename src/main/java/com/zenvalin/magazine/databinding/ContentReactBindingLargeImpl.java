/*
 * Binds a layout variant with an image frame and launch image to a ContentReactBinding. The
 * constructor walks the view tree once through mapBindings into a six-slot array, passes the typed
 * views to the superclass, then marks everything dirty. One long of dirty bits is shared under the
 * object's lock by invalidateAll, onChangeBundle, hasPendingBindings and executeBindings. Storing
 * the bundle sets no bit, and executeBindings only clears bits, so the bundle never reaches a
 * view.
 */
package com.zenvalin.magazine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenvalin.magazine.BR;
import com.zenvalin.magazine.R;

public class ContentReactBindingLargeImpl extends ContentReactBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Values are slots in the bindings array: 0 is the root and 1 is mboundView1, so id-mapped
        // views take slots 2 to 5.
        sViewsWithIds.put(R.id.skeletonFrame, 2);
        sViewsWithIds.put(R.id.imageFrame, 3);
        sViewsWithIds.put(R.id.launchImage, 4);
        sViewsWithIds.put(R.id.reactFrame, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ContentReactBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots hold the root, mboundView1 and the four id-mapped views. The null sIncludes
        // means no other layouts are included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContentReactBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3 and 4 go first as the LinearLayout and ImageView, then the react frame, root and
        // skeleton frame. The 1 is the local field count, covering only the bundle.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // The tag that mapBindings matched this view by has served its purpose once the field
        // holds the view.
        this.mboundView1.setTag(null);
        this.shelfBackgroundView.setTag(null);
        setRootTag(root);
        // Field initializers have already run, so the all-ones start value of mDirtyFlags is
        // replaced by 0x2 and a first rebind is queued.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops a pending bundle bit 0x1 in favour of the
                // invalidate-all bit 0x2.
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
        // Other ids return false and leave the object as it was. A non-null value that is not a
        // Bundle throws ClassCastException at the cast.
        if (BR.bundle == variableId) {
            setBundle((com.zenvalin.magazine.models.Bundle) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBundle(@Nullable com.zenvalin.magazine.models.Bundle Bundle) {
        // Stores the reference only, with no dirty bit and no rebind request, so
        // hasPendingBindings stays as it was.
        this.mBundle = Bundle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0, the bundle, is tracked; every other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeBundle((com.zenvalin.magazine.models.Bundle) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBundle(com.zenvalin.magazine.models.Bundle Bundle, int fieldId) {
        // Field id 0 signals a change to the whole bundle and sets bit 0x1, returning true.
        // Changes to single properties return false with no bit set.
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
        synchronized(this) {
            // Resets all bits to zero; since mBundle is not read here, the views keep their
            // current state.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bundle
        flag 1 (0x2L): null
    flag mapping end*/
}
