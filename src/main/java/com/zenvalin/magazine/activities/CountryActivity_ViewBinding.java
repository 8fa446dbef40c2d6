/*
 * Wires CountryActivity's container, list and title views from a root view and routes clicks on
 * the close button to close, then undoes all of this on unbind. All three views and the button are
 * required, so a layout missing any of them fails at lookup. unbind nulls the fields, detaches the
 * click listener and throws if called twice.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class CountryActivity_ViewBinding implements Unbinder {
  private CountryActivity target;

  /**
   * Kept so unbind can detach the listener it attached.
   */
  private View buttonCloseView;

  @UiThread
  public CountryActivity_ViewBinding(CountryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CountryActivity_ViewBinding(final CountryActivity target, View source) {
    this.target = target;

    View view;
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", ConstraintLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'mTextViewTitle'", TextView.class);
    // The description string names the bound method for the lookup's failure message.
    view = Utils.findRequiredView(source, R.id.buttonClose, "method 'close'");
    buttonCloseView = view;
    // The debouncing listener collapses rapid repeated taps, so close runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CountryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind throws at the check above.
    this.target = null;

    target.mLayoutContainer = null;
    target.mRecyclerView = null;
    target.mTextViewTitle = null;

    // The listener is detached before the field is dropped, so the button no longer holds a
    // reference to the activity.
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
  }
}
