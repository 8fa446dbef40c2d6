/*
 * Binds IssuePreviewActivity's pager from a view root on top of the base binding, and nulls it
 * before the base unbind runs. The lookup throws if the id is missing or the view is not a
 * ViewPager.
 */
package com.zenvalin.magazine.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class IssuePreviewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private IssuePreviewActivity target;

  public IssuePreviewActivity_ViewBinding(IssuePreviewActivity target) {
    // Defaults the search root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public IssuePreviewActivity_ViewBinding(IssuePreviewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    IssuePreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;

    super.unbind();
  }
}
