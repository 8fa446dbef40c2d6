/*
 * Wires a ProfileActivity's views, click handlers, newsletter switch handler and string resources
 * when constructed, and undoes the same wiring in unbind. The constructor looks up each view by id
 * in the source view and assigns it to the matching activity field. For each view that gets a
 * listener, it also keeps the view in a private field so unbind can later detach that listener.
 * The close button is the only listener view that may be absent and therefore null. unbind may run
 * once after construction: a second call throws, and the base binding is released last.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound. It is set in the constructor, and unbind nulls it, which is how a
   * repeated unbind call is detected.
   */
  private ProfileActivity target;

  /**
   * Each view7f0a… field holds a view that received a listener here, so unbind can detach it;
   * view7f0a004c stays null when the layout has no close button.
   */
  private View view7f0a025e;

  private View view7f0a01d7;

  private View view7f0a02f2;

  private View view7f0a0050;

  private View view7f0a0052;

  private View view7f0a0053;

  private View view7f0a0054;

  private View view7f0a0339;

  private View view7f0a004c;

  private View view7f0a004e;

  @androidx.annotation.UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Binds against the window's decor view, so every id is searched across the activity's whole
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @androidx.annotation.UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // layout_container is optional, and the field is left null if the id is absent. Every
    // findRequired… call below throws instead, with the quoted description in its message.
    target.mLayoutContainer = Utils.findOptionalViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
    target.mLabelName = Utils.findRequiredViewAsType(source, R.id.label_name, "field 'mLabelName'", TextView.class);
    target.mLabelEmail = Utils.findRequiredViewAsType(source, R.id.label_email, "field 'mLabelEmail'", TextView.class);
    target.mLayoutConfirm = Utils.findRequiredViewAsType(source, R.id.layout_confirm, "field 'mLayoutConfirm'", RelativeLayout.class);
    // One lookup serves both the field and the click handler. castView throws if the view is not a
    // Button, and the view is kept in view7f0a02f2 for unbind.
    view = Utils.findRequiredView(source, R.id.button_resend, "field 'mButtonResend' and method 'resendButtonPressed'");
    target.mButtonResend = Utils.castView(view, R.id.button_resend, "field 'mButtonResend'", Button.class);
    view7f0a02f2 = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable callback runs on
    // the main thread, so taps landing in the same pass do not call resendButtonPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendButtonPressed(p0);
      }
    });
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.input_firstname, "field 'mFirstName'", EditText.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.input_lastname, "field 'mLastName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mPassword'", EditText.class);
    target.mLabelNewsletter = Utils.findRequiredViewAsType(source, R.id.label_newsletter, "field 'mLabelNewsletter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_newsletter, "field 'mSwitchNewsletter' and method 'newsletterSwitchChanged'");
    target.mSwitchNewsletter = Utils.castView(view, R.id.switch_newsletter, "field 'mSwitchNewsletter'", SwitchCompat.class);
    view7f0a0339 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // castParam checks that the reporting button is a SwitchCompat before passing it and the
        // new checked state to newsletterSwitchChanged; a mismatch throws.
        target.newsletterSwitchChanged(Utils.castParam(p0, "onCheckedChanged", 0, "newsletterSwitchChanged", 0, SwitchCompat.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'bSave' and method 'saveButtonPressed'");
    target.bSave = Utils.castView(view, R.id.button_save, "field 'bSave'", Button.class);
    view7f0a01d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveButtonPressed(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The four edit buttons share one handler, enableButton, which receives the tapped view cast
    // to Button, and castParam throws at click time if it is not one. These views are kept only in
    // the private fields for unbind, not on the activity.
    view = Utils.findRequiredView(source, R.id.button_edit_firsname, "method 'enableButton'");
    view7f0a0052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableButton(Utils.castParam(p0, "doClick", 0, "enableButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit_lastname, "method 'enableButton'");
    view7f0a0053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableButton(Utils.castParam(p0, "doClick", 0, "enableButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit_email, "method 'enableButton'");
    view7f0a0050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableButton(Utils.castParam(p0, "doClick", 0, "enableButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit_password, "method 'enableButton'");
    view7f0a0054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableButton(Utils.castParam(p0, "doClick", 0, "enableButton", 0, Button.class));
      }
    });
    // Plain findViewById rather than a required lookup, so layouts without button_close bind
    // without error and get no close listener.
    view = source.findViewById(R.id.button_close);
    if (view != null) {
      view7f0a004c = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeButtonPressed(p0);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.button_confirm, "method 'confirmButtonPressed'");
    view7f0a004e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_signout, "method 'signoutButtonPressed'");
    view7f0a025e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signoutButtonPressed(p0);
      }
    });

    // String resources are read once at bind time from the source view's context, so these fields
    // hold the text for the configuration active then.
    Context context = source.getContext();
    Resources res = context.getResources();

    target.sResendInfo = res.getString(R.string.CONFIRMATION_RESEND_INFO);
    target.sConfirmInfo = res.getString(R.string.CONFIRMATION_CONFIRM_INFO);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // The target is nulled before anything else, so a second unbind fails here instead of clearing
    // listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to its views; only a new binding sets
    // them again.
    target.mLayoutContainer = null;
    target.mLabelName = null;
    target.mLabelEmail = null;
    target.mLayoutConfirm = null;
    target.mButtonResend = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mLabelNewsletter = null;
    target.mSwitchNewsletter = null;
    target.bSave = null;
    target.mProgressBar = null;

    // Each stored view loses its listener so it can no longer call back into the activity. These
    // views came from required lookups and cannot be null here.
    view7f0a02f2.setOnClickListener(null);
    view7f0a02f2 = null;
    ((CompoundButton) view7f0a0339).setOnCheckedChangeListener(null);
    view7f0a0339 = null;
    view7f0a01d7.setOnClickListener(null);
    view7f0a01d7 = null;
    view7f0a0052.setOnClickListener(null);
    view7f0a0052 = null;
    view7f0a0053.setOnClickListener(null);
    view7f0a0053 = null;
    view7f0a0050.setOnClickListener(null);
    view7f0a0050 = null;
    view7f0a0054.setOnClickListener(null);
    view7f0a0054 = null;
    // Only the close button can be missing, so only it is null-checked.
    if (view7f0a004c != null) {
      view7f0a004c.setOnClickListener(null);
      view7f0a004c = null;
    }
    view7f0a004e.setOnClickListener(null);
    view7f0a004e = null;
    view7f0a025e.setOnClickListener(null);
    view7f0a025e = null;

    // The base binding clears its own state after this class has cleared its fields.
    super.unbind();
  }
}
