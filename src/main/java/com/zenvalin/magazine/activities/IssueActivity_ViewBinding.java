/*
 * Binds IssueActivity's view fields and two string fields from a view root, and clears the view
 * fields again on unbind. The base binding runs first in both directions: the constructor calls
 * super before its own lookups, and unbind clears this class's fields before delegating to super.
 * Each lookup goes through ButterKnife's Utils.findRequiredViewAsType, which throws when the id is
 * absent or the view has another type, naming the field in its message.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.views.viewpagers.CustomViewPager;
import com.zenvalin.webview.ZenvalinWebView;

public class IssueActivity_ViewBinding extends BaseActivity_ViewBinding {
  private IssueActivity target;

  public IssueActivity_ViewBinding(IssueActivity target) {
    // Without an explicit root the window's decor view is searched, so the content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public IssueActivity_ViewBinding(IssueActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", FrameLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", CustomViewPager.class);
    target.mWebviewIndex = Utils.findRequiredViewAsType(source, R.id.webview_index, "field 'mWebviewIndex'", ZenvalinWebView.class);
    target.mLayoutTutorial = Utils.findRequiredViewAsType(source, R.id.layoutTutorial, "field 'mLayoutTutorial'", RelativeLayout.class);
    target.mTextViewTutorial = Utils.findRequiredViewAsType(source, R.id.textViewTutorial, "field 'mTextViewTutorial'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // The strings come from the context's resources, and unbind leaves them in place; only the
    // view fields are nulled.
    target.sOpeningFailed = res.getString(R.string.ISSUE_OPENING_FAILED_MESSAGE);
    target.sTutorialIssue = res.getString(R.string.TUTORIAL_ISSUE);
  }

  @Override
  public void unbind() {
    IssueActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mViewPager = null;
    target.mWebviewIndex = null;
    target.mLayoutTutorial = null;
    target.mTextViewTutorial = null;

    super.unbind();
  }
}
