/*
 * Extends the base binding: super binds the reconnect views and connection strings first, then
 * this class binds the screen's own views, click handlers and strings. The container and close
 * button are optional, so when they are absent the field stays null and no listener is attached;
 * the email field, progress bar and forgot button are required. unbind clears this class's fields
 * and listeners, then calls super.unbind to clear the base ones.
 */
package com.zenvalin.magazine.activities;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class ForgotPasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept separately from the base class's target, typed to this subclass and with its own
   * cleared-state check.
   */
  private ForgotPasswordActivity target;

  private View buttonCloseView;
  private View buttonForgotView;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mLayoutContainer = Utils.findOptionalViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mEmail'", EditText.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // A plain lookup is used because the button is optional; when it is null, no listener is
    // attached and buttonCloseView stays null.
    view = source.findViewById(R.id.button_close);
    if (view != null) {
      buttonCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.backButtonPressed(clickedView);
        }
      });
    }
    // Required: a layout without this button fails here.
    view = Utils.findRequiredView(source, R.id.button_forgot, "method 'forgotButtonPressed'");
    buttonForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.forgotButtonPressed(clickedView);
      }
    });

    Resources res = source.getContext().getResources();
    target.sForgotPasswordMessage = res.getString(R.string.FORGOT_PASSWORD_MESSAGE);
    target.sInformationTitle = res.getString(R.string.ALERT_MESSAGE_TITLE);
    target.sTitleOk = res.getString(R.string.TITLE_OK);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // On a second call this check throws before the base class's own check is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mEmail = null;
    target.mProgressBar = null;

    // Mirrors the optional lookup: detaches only if a close button was found.
    if (buttonCloseView != null) {
      buttonCloseView.setOnClickListener(null);
      buttonCloseView = null;
    }
    buttonForgotView.setOnClickListener(null);
    buttonForgotView = null;

    // Base bindings are cleared last, in the reverse of the order they were set up.
    super.unbind();
  }
}
