/*
 * Binds PinActivity's fields to the views in a root view and routes close-button clicks to
 * closeButtonPressed through a debouncing listener. The constructor fills every field and fails if
 * a required id is missing or has the wrong type. It also keeps the close button view so that
 * unbind can detach its listener. unbind may run only once: it clears the stored target first, so
 * a second call throws, and then nulls every bound field.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class PinActivity_ViewBinding implements Unbinder {
  private PinActivity target;

  private View closeButtonView;

  public PinActivity_ViewBinding(PinActivity target) {
    // Without an explicit root, the window's decor view is searched, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PinActivity_ViewBinding(final PinActivity target, View source) {
    this.target = target;

    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layoutContainer, "field 'mLayoutContainer'", RelativeLayout.class);
    // The close button is looked up once as a plain View, which serves both the field, after the
    // cast below, and the click listener.
    View view = Utils.findRequiredView(source, R.id.button_close, "field 'mButtonClose' and method 'closeButtonPressed'");
    target.mButtonClose = Utils.castView(view, R.id.button_close, "field 'mButtonClose'", Button.class);

    closeButtonView = view;
    // The debouncing listener drops repeat clicks that arrive before the first one has been
    // handled, so a double tap calls closeButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeButtonPressed(clickedView);
      }
    });

    target.mPin0 = Utils.findRequiredViewAsType(source, R.id.tPin0, "field 'mPin0'", TextView.class);
    target.mPin1 = Utils.findRequiredViewAsType(source, R.id.tPin1, "field 'mPin1'", TextView.class);
    target.mPin2 = Utils.findRequiredViewAsType(source, R.id.tPin2, "field 'mPin2'", TextView.class);
    target.mPin3 = Utils.findRequiredViewAsType(source, R.id.tPin3, "field 'mPin3'", TextView.class);
    target.mPin4 = Utils.findRequiredViewAsType(source, R.id.tPin4, "field 'mPin4'", TextView.class);
    target.mErrorLabel = Utils.findRequiredViewAsType(source, R.id.tErrorLabel, "field 'mErrorLabel'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mHiddenField = Utils.findRequiredViewAsType(source, R.id.tHiddenField, "field 'mHiddenField'", EditText.class);
  }

  @Override
  public void unbind() {
    PinActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mButtonClose = null;
    target.mPin0 = null;
    target.mPin1 = null;
    target.mPin2 = null;
    target.mPin3 = null;
    target.mPin4 = null;
    target.mErrorLabel = null;
    target.mProgressBar = null;
    target.mHiddenField = null;

    // The anonymous listener captures target, so removing it here releases the activity from the
    // button.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
