package com.zenvalin.magazine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenvalin.magazine.views.viewpagers.CustomViewPager;
import com.zenvalin.webview.ZenvalinTokenParser;
import com.zenvalin.webview.ZenvalinWebView;
import com.zenvalin.webview.ZenvalinWebViewActivity;

/**
 * One page in a ZenvalinWebView: a page file of an issue folder, or a preview url.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    private ZenvalinWebView mWebView;
    private CustomViewPager mViewPager;

    public WebViewFragment() {}

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is the pager that shows this page
        if (container instanceof CustomViewPager) {
            mViewPager = (CustomViewPager) container;
        }

        mWebView = new ZenvalinWebView(getActivity());
        if (getActivity() instanceof ZenvalinWebViewActivity) {
            mWebView.setIssueActivity((ZenvalinWebViewActivity) getActivity());
        }
        mWebView.setFragment(this);
        loadPage(getArguments().getString(ARG_URL));
        return mWebView;
    }

    private void loadPage(String url) {
        // Pages of an issue may hold reader tokens, replaced before the page is shown
        if (url.startsWith("file://") && com.zenvalin.magazine.models.Bundle.getInstance().isEnableTokenParser()) {
            String html = ZenvalinTokenParser.getInstance().parseHtmlWithTokenAtPath(url);
            if (html != null) {
                mWebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
                return;
            }
        }
        mWebView.loadUrl(url);
    }

    public ZenvalinWebView getWebView() {
        return mWebView;
    }

    /**
     * The web view turns the pager's swipe off while it is touched and on again when it scrolls
     * past its edge.
     */
    public void setViewPagerEnableScroll(boolean enable) {
        if (mViewPager != null) {
            mViewPager.setPagingEnabled(enable);
        }
    }
}
