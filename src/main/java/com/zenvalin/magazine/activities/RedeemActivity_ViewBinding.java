/*
 * Binds RedeemActivity's container, code input and progress bar to its fields, and connects the
 * optional close button and the required redeem button to their handlers. unbind reverses all of
 * this. The container and close button may be missing from the layout and then stay null. The
 * input, progress bar and redeem button are required, and if any is missing, construction throws.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class RedeemActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RedeemActivity target;

  private View view7f0a004c;

  private View view7f0a01e9;

  @androidx.annotation.UiThread
  public RedeemActivity_ViewBinding(RedeemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @androidx.annotation.UiThread
  public RedeemActivity_ViewBinding(final RedeemActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The container is optional, so on layouts without it the activity's tablet tap-to-close setup
    // finds null and skips it.
    target.mLayoutContainer = Utils.findOptionalViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
    target.mRedeemCode = Utils.findRequiredViewAsType(source, R.id.input_redeem_code, "field 'mRedeemCode'", EditText.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // Looked up with findViewById so layouts without a close button still bind; view7f0a004c then
    // stays null, which unbind checks.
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
    view = Utils.findRequiredView(source, R.id.button_redeem_code, "method 'redeemCodeButtonPressed'");
    view7f0a01e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redeemCodeButtonPressed(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RedeemActivity target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mRedeemCode = null;
    target.mProgressBar = null;

    if (view7f0a004c != null) {
      view7f0a004c.setOnClickListener(null);
      view7f0a004c = null;
    }
    view7f0a01e9.setOnClickListener(null);
    view7f0a01e9 = null;

    super.unbind();
  }
}
