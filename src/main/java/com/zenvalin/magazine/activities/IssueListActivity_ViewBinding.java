/*
 * Binds IssueListActivity's pager and tab layout from a view root after the base binding, and
 * nulls both before the base unbind runs. A missing or wrongly typed view makes the lookup throw,
 * naming the field.
 */
package com.zenvalin.magazine.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zenvalin.magazine.R;

public class IssueListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private IssueListActivity target;

  public IssueListActivity_ViewBinding(IssueListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IssueListActivity_ViewBinding(IssueListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    IssueListActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabs = null;

    super.unbind();
  }
}
