/*
 * Binds ModalActivity's four view fields to their layout views by ID, on top of the base
 * activity's bindings, and clears them on unbind. Each lookup is required, so a layout that lacks
 * one of these IDs fails at bind time.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class ModalActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ModalActivity target;

  public ModalActivity_ViewBinding(ModalActivity target) {
    // With no root view given, the views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ModalActivity_ViewBinding(ModalActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.mPlaceholderLayout = Utils.findRequiredViewAsType(source, R.id.placeholder_layout, "field 'mPlaceholderLayout'", RelativeLayout.class);
    target.mPlaceholderImage = Utils.findRequiredViewAsType(source, R.id.placeholder_image, "field 'mPlaceholderImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ModalActivity target = this.target;
    // A second unbind throws; the fields are nulled before the base class clears its own bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.progressBar = null;
    target.mPlaceholderLayout = null;
    target.mPlaceholderImage = null;

    super.unbind();
  }
}
