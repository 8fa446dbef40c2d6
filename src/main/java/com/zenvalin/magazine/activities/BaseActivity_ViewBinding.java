/*
 * Binds a BaseActivity's reconnect banner views and connection-dialog strings from a root view, or
 * from the window's decor view, and clears the view fields again on unbind. The three views are
 * looked up as optional, so a layout without them leaves the fields null instead of failing.
 * Subclass bindings call this constructor first and this unbind last.
 */
package com.zenvalin.magazine.activities;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class BaseActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared and makes a second unbind throw.
   */
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // Without an explicit root, views are looked up in the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.mLayoutReconnect = Utils.findOptionalViewAsType(source, R.id.layout_reconnect, "field 'mLayoutReconnect'", LinearLayout.class);
    target.mTextReconnect = Utils.findOptionalViewAsType(source, R.id.textview_reconnect, "field 'mTextReconnect'", TextView.class);
    target.mProgressBarReconnect = Utils.findOptionalViewAsType(source, R.id.progressbar_reconnect, "field 'mProgressBarReconnect'", ProgressBar.class);

    // Strings come from the root view's context and stay set after unbind, which only clears the
    // view fields.
    Resources res = source.getContext().getResources();
    target.sNoConnectionTitle = res.getString(R.string.INTERNET_CONNECTION_UNAVAILABLE_TITLE);
    target.sNoConnection = res.getString(R.string.INTERNET_CONNECTION_UNAVAILABLE_MESSAGE);
    target.sConnectionReconnectTitle = res.getString(R.string.INTERNET_CONNECTION_RECONNECTING_TITLE);
    target.sYes = res.getString(R.string.TITLE_OK);
    target.sNo = res.getString(R.string.TITLE_CANCEL);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutReconnect = null;
    target.mTextReconnect = null;
    target.mProgressBarReconnect = null;
  }
}
