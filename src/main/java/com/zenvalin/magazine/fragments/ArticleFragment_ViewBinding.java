/*
 * Binds ArticleFragment's placeholder, WebView and progress bar from the inflated view and loads
 * the related-articles label; unbind clears the view fields.
 */
package com.zenvalin.magazine.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvalin.magazine.R;

/**
 * View bindings for ArticleFragment
 */

public class ArticleFragment_ViewBinding implements Unbinder
{
    private ArticleFragment target;

    public ArticleFragment_ViewBinding(ArticleFragment target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws, naming the field, when the id is missing or the
        // view has another type.
        target.mPlaceholderLayout = Utils.findRequiredViewAsType(source, R.id.placeholder_layout, "field 'mPlaceholderLayout'", RelativeLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.sRelatedArticles = source.getContext().getResources().getString(R.string.ARTICLE_RELATED_ARTICLES);
    }

    @Override
    public void unbind() {
        ArticleFragment target = this.target;
        // A second unbind throws because the first one cleared target; sRelatedArticles stays set
        // since it holds no view.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mPlaceholderLayout = null;
        target.mWebView = null;
        target.mProgressBar = null;
    }
}
