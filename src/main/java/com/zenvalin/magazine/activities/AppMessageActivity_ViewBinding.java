/*
 * Binds an AppMessageActivity to its layout. It looks up the container, web view, image, title,
 * progress bar and four required buttons, wires each button and an optional close button to a
 * handler on the activity, and copies five action labels from string resources into the activity's
 * fields. The constructor fills everything at once and unbind reverses it, so the two must run in
 * that order and unbind only once. The parent binding runs first on bind and last on unbind.
 */
package com.zenvalin.magazine.activities;

import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class AppMessageActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Held only between construction and unbind; its being null afterwards is what makes a second
   * unbind throw.
   */
  private AppMessageActivity target;

  /**
   * Each clicked view is kept here so unbind can detach its listener even after the activity's own
   * field has been cleared.
   */
  private View actionButtonView;

  private View refreshButtonView;

  private View backButtonView;

  private View forwardButtonView;

  private View closeButtonView;

  /**
   * Binds against the window's decor view, so the activity's content must already be set when this
   * runs.
   */
  public AppMessageActivity_ViewBinding(AppMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppMessageActivity_ViewBinding(final AppMessageActivity target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw if the id is missing or the view has another type, and the quoted
    // text names the field in that error.
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", RelativeLayout.class);
    target.mLayoutWrapper = Utils.findRequiredViewAsType(source, R.id.layout_wrapper, "field 'mLayoutWrapper'", LinearLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.infoWebView, "field 'mWebView'", WebView.class);
    target.mImagePage = Utils.findRequiredViewAsType(source, R.id.image_page, "field 'mImagePage'", ImageView.class);
    target.mTextPage = Utils.findRequiredViewAsType(source, R.id.text_page_title, "field 'mTextPage'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_action, "field 'mButtonAction' and method 'actionButtonPressed'");
    target.mButtonAction = Utils.castView(view, R.id.button_action, "field 'mButtonAction'", Button.class);
    actionButtonView = view;
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // then passes the tapped view to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionButtonPressed(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.button_refresh, "field 'mButtonRefresh' and method 'refreshButtonPressed'");
    target.mButtonRefresh = Utils.castView(view, R.id.button_refresh, "field 'mButtonRefresh'", ImageButton.class);
    refreshButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "field 'mButtonBack' and method 'backButtonPressed'");
    target.mButtonBack = Utils.castView(view, R.id.button_back, "field 'mButtonBack'", ImageButton.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButtonPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forward, "field 'mButtonForward' and method 'forwardButtonPressed'");
    target.mButtonForward = Utils.castView(view, R.id.button_forward, "field 'mButtonForward'", ImageButton.class);
    forwardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardButtonPressed(p0);
      }
    });
    // The close button is optional in the layout
    view = source.findViewById(R.id.button_close);
    // When the layout has no close button, nothing is stored and unbind skips it.
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeButtonPressed(p0);
        }
      });
    }
    // Labels are read once at bind time from the view's context, so a later locale change only
    // shows up after a new binding.
    Resources res = source.getContext().getResources();
    target.sActionSubscrbe = res.getString(R.string.SUBSCRIBE_BUTTON_SUBSCRIBE);
    target.sActionBuy = res.getString(R.string.ACTION_BUY_TEXT);
    target.sActionSignUp = res.getString(R.string.SIGNUP_BUTTON_SIGNUP);
    target.sActionSignIn = res.getString(R.string.SIGNIN_BUTTON_SIGNIN);
    target.sActionContact = res.getString(R.string.SIDE_MENU_CONTACT);
  }

  @Override
  public void unbind() {
    AppMessageActivity target = this.target;
    // Clearing target before the fields means a repeated unbind fails at once instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mLayoutWrapper = null;
    target.mWebView = null;
    target.mImagePage = null;
    target.mTextPage = null;
    target.mButtonAction = null;
    target.mProgressBar = null;
    target.mButtonRefresh = null;
    target.mButtonBack = null;
    target.mButtonForward = null;

    // Listeners are removed so the views no longer reference the activity through the anonymous
    // handlers.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    forwardButtonView.setOnClickListener(null);
    forwardButtonView = null;
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }

    // Parent cleanup runs last, mirroring the constructor where it runs first.
    super.unbind();
  }
}
