/*
 * Shows one web page in a WebView and decides, link by link, whether to load it in place, hand it
 * to another app, or call back into the open IssueActivity. After each page load it runs a script
 * that rewrites link targets and adds a referrer query parameter to them. If the starting URL is a
 * local issue file, it marks the page as an issue page, starts a reading timer and parses the page
 * title and ID. Closing through the home button then stops the timer and logs the reading time.
 * The options menu offers back, forward, refresh and share, and is rebuilt after every page load.
 */
package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.managers.TimerManager;
import com.zenvalin.magazine.models.ShareItem;
import com.zenvalin.magazine.utils.helper.FileHelper;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.webview.ZenvalinURL;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalActivity extends BaseActivity {

    private static final String TAG = "ModalActivity";
    /**
     * Set once in onCreate when the starting URL is a local issue file; it hides the share item
     * and gates the reading-time event in close.
     */
    private Boolean isIssuePage = false;
    /**
     * Taken from the weak reference held by ActivityManager, so it is null when no IssueActivity
     * was registered or it was already collected; every use checks for null.
     */
    private IssueActivity issueActivity;
    /**
     * Holds pageTitle and pageID parsed by generatePageDetails; stays null for other pages or when
     * the local file is missing or empty.
     */
    private JSONObject pageDetail;
    /**
     * Created only inside the issue-page branch of onCreate, so a non-null value means the reading
     * timer was started.
     */
    private TimerManager timerManager;

    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.placeholder_layout)
    RelativeLayout mPlaceholderLayout;
    @BindView(R.id.placeholder_image)
    ImageView mPlaceholderImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal);
        setupActionBar();
        // Binding must follow setContentView because the bound views are looked up in the inflated
        // layout; no bound field may be used before this call.
        ButterKnife.bind(this);

        // set instance
        ActivityManager.getInstance().setModalActivityInstance(this);

        // receive url
        final String pageUrl = getIntent().getStringExtra("url");
        WeakReference<IssueActivity> issueActivityWeakReference = ActivityManager.getInstance().getIssueActivityInstance();
        if (issueActivityWeakReference != null) {
            this.issueActivity = issueActivityWeakReference.get();
        }

        // The failure image is set up front but stays hidden until onReceivedError sees a
        // main-frame failure.
        mPlaceholderImage.setImageResource(R.drawable.placeholder_failed_load_url);

        // webview settings
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Lets an https page load http subresources instead of having them blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Returning true from shouldOverrideUrlLoading means the WebView does not load the URL
        // itself; returning false lets it load the URL normally.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                // The back-action URL is matched as an exact string, so any extra parameter sends
                // it on to ZenvalinURL parsing; without an IssueActivity it also falls through.
                if (url.equals("zenvalin://action/back?referrer=Baker") && issueActivity != null) {
                    issueActivity.handleActionBack();
                    return true;
                }
                final ZenvalinURL zenvalinURL = new ZenvalinURL(url);
                // An invalid URL is swallowed: returning true without loading means the tap does
                // nothing.
                if (!zenvalinURL.isValid()) {
                    return true;
                }
                if (zenvalinURL.getReferrer() == ZenvalinURL.REFERRER_MODALLY || zenvalinURL.getReferrer() == ZenvalinURL.REFERRER_WEBVIEW) {
                    // These referrers load in this WebView the ordinary way, which keeps history
                    // for the back and forward items.
                    return false;
                }
                if (zenvalinURL.getReferrer() == ZenvalinURL.REFERRER_SAFARI || zenvalinURL.getReferrer() == ZenvalinURL.REFERRER_EXTERNAL) {
                    // ShareManager rewrites the original URL and it is sent out as a VIEW intent;
                    // the current page stays as is, so the spinner is hidden.
                    final String finalUrl = ShareManager.getInstance().updateUrl(zenvalinURL.getOriginalUrl());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    startActivity(intent);
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                }
                // Any other referrer is loaded manually; the spinner shown here is hidden again by
                // onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Links are rewritten after each finished load because a new page arrives with its
                // original targets; the menu is then rebuilt so back and forward follow the new
                // history.
                invalidateUrls();
                progressBar.setVisibility(View.INVISIBLE);
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // only a failed page, not one of its images or scripts, shows the placeholder
                if (request.isForMainFrame()) {
                    view.setVisibility(View.GONE);
                    mPlaceholderLayout.setVisibility(View.VISIBLE);
                }
                Log.e("WebViewClient", "Error Received = " + error.getDescription());
                LogManager.getInstance().addLog("warning", "ModalWeb", "webViewClient: error received = " + error.getDescription());
                super.onReceivedError(view, request, error);
            }


        });

        // A missing url extra leaves the WebView empty.
        if (pageUrl != null) {
            final ZenvalinURL zenvalinURL = new ZenvalinURL(pageUrl);
            if (zenvalinURL.localFileExists()) {

                // The page counts as an issue page even when the book details below are missing;
                // the timer and page parsing need both IssueActivity and its book.
                this.isIssuePage = true;

                if(this.issueActivity != null && this.issueActivity.getJsonBook() != null) {
                    this.timerManager = new TimerManager();
                    this.timerManager.startTimer();
                    // Example: magazine name M and file name p.html give the path M/p.html under
                    // the app's private files directory.
                    String path = getApplicationContext().getFileStreamPath(this.issueActivity.getJsonBook().getMagazineName()).getPath() + File.separator + zenvalinURL.getFileName();
                    File file = new File(path);
                    if(file.exists()){
                        generatePageDetails(file);
                    }
                }

            }
            // The page loads in every case; the timer and parsing above only add bookkeeping.
            mWebView.loadUrl(pageUrl);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_modal_webview, menu);
        // invalidateOptionsMenu leads back here, so this loop recomputes the tint, visibility and
        // enabled state of every item on each rebuild.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the colour filter does not
                // spread to other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), PorterDuff.Mode.SRC_ATOP);
            }
            final MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.action_share) {
                // Shown only when the app settings allow sharing and the page is not a local issue
                // page.
                menuItem.setVisible(com.zenvalin.magazine.models.Bundle.getInstance().isEnableShareModalWebViewUrl() && !this.isIssuePage);
            }
            if (menuItem.getItemId() == R.id.action_back || menuItem.getItemId() == R.id.action_forward) {
                // Disabled first so they stay disabled if the WebView is not bound.
                menuItem.setEnabled(false);
            }
            if (mWebView != null) {
                if (menuItem.getItemId() == R.id.action_back) {
                    menuItem.setEnabled(mWebView.canGoBack());
                } else if (menuItem.getItemId() == R.id.action_forward) {
                    menuItem.setEnabled(mWebView.canGoForward());
                }
                if (menuItem.getItemId() == R.id.action_back || menuItem.getItemId() == R.id.action_forward) {
                    // Made visible once either direction has history; otherwise their visibility
                    // is left as the inflated menu sets it.
                    if (mWebView.canGoBack() || mWebView.canGoForward()) {
                        menuItem.setVisible(true);
                    }
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_back) {
            this.back();
            return true;
        } else if (itemId == R.id.action_forward) {
            this.forward();
            return true;
        } else if (itemId == R.id.action_refresh) {
            this.refresh();
            return true;
        } else if (itemId == R.id.action_share) {
            this.share();
            return true;
        } else if (itemId == android.R.id.home) {
            // The home button goes through close so the reading time is reported.
            this.close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the timer and, for an issue page with a known issue and at least one counted second,
     * logs read_issue_details with the issue IDs, title and duration. Example: 37 seconds gives
     * issue_read_duration 37, and 0 seconds logs nothing.
     */
    private void close() {
        if (this.timerManager != null) {
            int elapsedSeconds = this.timerManager.stoppingTimer();
            if (elapsedSeconds > 0 && this.isIssuePage) {
                if (this.issueActivity != null && this.issueActivity.issue != null) {
                    // This is android.os.Bundle from the imports; the app's settings class of the
                    // same name is always written with its full package in this file.
                    Bundle bundle = new Bundle();

                    bundle.putString("issue_id", this.issueActivity.issue.getID());
                    bundle.putString("issue_parent_id", this.issueActivity.issue.getLocaleParentId());
                    bundle.putString("issue_folder_id", this.issueActivity.issue.getFolderId());
                    bundle.putString("issue_title", this.issueActivity.issue.getTitle());
                    bundle.putInt("issue_read_duration", elapsedSeconds);

                    AnalyticManager.getInstance().logEvent("read_issue_details", bundle);
                }
            }
        }
        // Clears the cache, disk files included, before finishing.
        mWebView.clearCache(true);
        finish();
    }

    /**
     * Back, forward and refresh all show the spinner, and onPageFinished hides it when the load
     * completes.
     */
    private void back() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.mWebView.goBack();
    }

    private void forward() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.mWebView.goForward();
    }

    private void refresh() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.mWebView.reload();
    }

    private void share() {
        // Shares the URL shown now, which can differ from the starting URL after in-page
        // navigation.
        ShareItem shareItem = new ShareItem(this.mWebView.getUrl(), null, null);
        ShareManager.getInstance().share(this, shareItem);
    }

    /**
     * Runs before ButterKnife.bind and touches only the support action bar, colouring it with the
     * app colours and using a close icon as the up button.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            final Drawable d = getResources().getDrawable(R.drawable.ic_ab_close, getTheme());
            ToolbarHelper.colorizeActionbarWithIcon(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), d, this);
        }
    }

    /**
     * Reads the file and takes the title and a pageid meta tag by regex; an unreadable or empty
     * file leaves pageDetail null.
     */
    private void generatePageDetails(final File file) {

        String html = FileHelper.getContentsFromFile(file);

        if (html != null && html.length() > 0) {

            final String titleRegex = "<title>(.*)</title>";
            final String pageIDRegex = "<meta content='([0-9]+)' name='pageid'>";

            // With DOTALL and a greedy group, the title match runs to the last closing title tag
            // when there is more than one.
            final Pattern titlePattern = Pattern.compile(titleRegex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            final Pattern pageIDPattern = Pattern.compile(pageIDRegex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

            final Matcher titleMatcher = titlePattern.matcher(html);
            final Matcher pageIdMatcher = pageIDPattern.matcher(html);
            String pageTitle = null;
            String pageID = "0";

            if (titleMatcher.find())
                pageTitle = titleMatcher.group().replace("<title>", "").replace("</title>", "");

            if (pageIdMatcher.find())
                pageID = pageIdMatcher.group().replaceAll("\\D+", "");

            this.pageDetail = new JSONObject();

            try {
                // With org.json, putting a null value removes the key, so a page without a title
                // has no pageTitle entry.
                pageDetail.put("pageTitle", pageTitle);
                pageDetail.put("pageID", pageID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void invalidateUrls() {
        String js = "javascript:for(var i = 0;i < document.links.length; i++){" +
                "   if(document.links.item(i).target == '_blank') {" +
                "       document.links.item(i).target = '_self';" +
                "       if(!document.links.item(i).href.includes('referrer')) {" +
                "           document.links.item(i).href += (document.links.item(i).href.split('?')[1] ? '&':'?') + `referrer=External`;" +
                "       };" +
                "   }else if(document.links.item(i).target == '_self' || document.links.item(i).target == '_parent' || document.links.item(i).target == '_top') {" +
                "       document.links.item(i).target = '_self';" +
                "       if(!document.links.item(i).href.includes('referrer')) {" +
                "           document.links.item(i).href += (document.links.item(i).href.split('?')[1] ? '&':'?') + `referrer=WebView`;" +
                "       };" +
                "   };" +
                "};" +

                "var widgets = document.getElementsByTagName('button-widget');" +
                "for(var i = 0;i < widgets.length; i++){" +
                "   button = widgets.item(i);" +
                "   if(button.link.target == '_blank') {" +
                "       button.link.target = '_self';" +
                "       if(!button.link.href.includes('referrer')) {" +
                "           button.link.href += (button.link.href.split('?')[1] ? '&':'?') + `referrer=External`;" +
                "       };" +
                "   }else if(button.link.target == '_self' || button.link.target == '_parent' || button.link.target == '_top') {" +
                "       button.link.target = '_self';" +
                "       if(!button.link.href.includes('referrer')) {" +
                "           button.link.href += (button.link.href.split('?')[1] ? '&':'?') + `referrer=WebView`;" +
                "       };" +
                "   };" +
                "};";

        // When run as a script, the leading javascript: text parses as a statement label and does
        // nothing; the script returns no result, so the callback is null.
        this.mWebView.evaluateJavascript(js, null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's own processing while the activity is paused; onResume undoes it.
        this.mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy and must not be used afterwards.
        this.mWebView.destroy();
    }

}
