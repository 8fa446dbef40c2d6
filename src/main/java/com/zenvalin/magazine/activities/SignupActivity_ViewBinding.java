/*
 * Wires SignupActivity to its layout. It assigns the form's view fields, attaches debounced click
 * listeners that call closeButtonPressed, signupButtonPressed and signinButtonPressed, and fills
 * the three label strings from resources. The layout container and the close button are optional
 * and may be absent, while every other view is required and its lookup throws if it is missing.
 * Each clickable view is kept in a field so unbind() can detach its listener.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class SignupActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignupActivity target;

  /**
   * Holds the close button when the layout has one, and is null otherwise.
   */
  private View view7f08008d;
  private View view7f08009f;
  private View view7f080097;
  private View view7f0800a1;

  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The optional lookup returns null instead of throwing, which matches the @Nullable field.
    target.mLayoutContainer = Utils.findOptionalViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.input_firstname, "field 'mFirstName'", EditText.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.input_lastname, "field 'mLastName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mPassword'", EditText.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
    // findViewById is used for the close button, so a layout without one simply gets no close
    // handler.
    view = source.findViewById(R.id.button_close);
    if (view != null) {
      view7f08008d = view;
      // DebouncingOnClickListener ignores a second tap that arrives before the first one has been
      // handled.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeButtonPressed(p0);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.button_signup, "method 'signupButtonPressed'");
    view7f08009f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signupButtonPressed(p0);
      }
    });
    // Both the login button and the sign-in trigger go to the same signinButtonPressed handler.
    view = Utils.findRequiredView(source, R.id.button_login, "method 'signinButtonPressed'");
    view7f080097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signinButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_trigger_signin, "method 'signinButtonPressed'");
    view7f0800a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signinButtonPressed(p0);
      }
    });

    // The strings come from the resources of the source view's context, so they follow that
    // context's configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.sName = res.getString(R.string.SIGNUP_FIRSTNAME);
    target.sEmail = res.getString(R.string.SIGNUP_EMAIL);
    target.sPassword = res.getString(R.string.SIGNUP_PASSWORD);
  }

  @Override public void unbind() {
    SignupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mProgressBar = null;
    target.mTextMessage = null;

    // Only the close button needs a null check, since it is the one optional clickable view; the
    // required ones were always set in the constructor.
    if (view7f08008d != null) {
      view7f08008d.setOnClickListener(null);
      view7f08008d = null;
    }
    view7f08009f.setOnClickListener(null);
    view7f08009f = null;
    view7f080097.setOnClickListener(null);
    view7f080097 = null;
    view7f0800a1.setOnClickListener(null);
    view7f0800a1 = null;

    // The base binding is unbound last, after this class's own fields and listeners have been
    // cleared.
    super.unbind();
  }
}
