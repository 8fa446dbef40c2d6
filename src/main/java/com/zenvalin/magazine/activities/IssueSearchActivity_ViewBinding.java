/*
 * Binds IssueSearchActivity's list, placeholder layout and placeholder image from a view root and
 * clears them on unbind. Unlike the other activity bindings here it implements Unbinder directly,
 * so there is no base binding to call before the lookups or after the clears. Each lookup throws
 * when the id is missing or the view has another type.
 */
package com.zenvalin.magazine.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class IssueSearchActivity_ViewBinding implements Unbinder {
  private IssueSearchActivity target;

  public IssueSearchActivity_ViewBinding(IssueSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IssueSearchActivity_ViewBinding(IssueSearchActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mPlaceholderLayout = Utils.findRequiredViewAsType(source, R.id.placeholder_layout, "field 'mPlaceholderLayout'", RelativeLayout.class);
    target.mPlaceholderImage = Utils.findRequiredViewAsType(source, R.id.placeholder_image, "field 'mPlaceholderImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    IssueSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind hits the exception above.
    this.target = null;

    target.recyclerView = null;
    target.mPlaceholderLayout = null;
    target.mPlaceholderImage = null;
  }
}
