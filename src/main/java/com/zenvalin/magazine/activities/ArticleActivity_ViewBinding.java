/*
 * Binds the pager, the tutorial views and the tutorial text of ArticleActivity on top of the
 * parent binding, and clears the three view fields again on unbind.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

public class ArticleActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ArticleActivity target;

  public ArticleActivity_ViewBinding(ArticleActivity target) {
    // Uses the decor view, so setContentView must come first.
    this(target, target.getWindow().getDecorView());
  }

  public ArticleActivity_ViewBinding(ArticleActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its view is absent or has another type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mLayoutTutorial = Utils.findRequiredViewAsType(source, R.id.layoutTutorial, "field 'mLayoutTutorial'", RelativeLayout.class);
    target.mTextViewTutorial = Utils.findRequiredViewAsType(source, R.id.textViewTutorial, "field 'mTextViewTutorial'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // The text is resolved once from resources at bind time.
    target.sTutorialArticle = res.getString(R.string.TUTORIAL_ARTICLE);
  }

  @Override
  public void unbind() {
    ArticleActivity target = this.target;
    // A second unbind throws because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mLayoutTutorial = null;
    target.mTextViewTutorial = null;

    super.unbind();
  }
}
