/*
 * Shows the app's privacy policy as HTML inside a WebView on a popup-style screen. onCreate binds
 * the views, styles the action bar from the shared app Bundle's colours, lets tablets close the
 * screen by tapping the container, then builds the page. The page wraps the policy markup from the
 * app Bundle with a stylesheet link resolved against the app's asset folder. After each page load,
 * a Jockey "init" message passes the app and user ids to the page's scripts. Any link the page
 * tries to follow opens in a modal web view instead of replacing this content.
 */
package com.zenvalin.magazine.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyImpl;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * TermsAndPrivacyActivity
 * Terms of service and Privacy policy screen.
 */

public class PrivacyAndPolicyActivity extends BasePopupActivity {

    /**
     * TAG
     * Useful for debugging.
     */
    private static final String TAG = "TermsAndPrivacyActivity";

    @BindView(R.id.layout_container)
    RelativeLayout mLayoutContainer;

    @BindView(R.id.webView)
    WebView mWebView;
    /**
     * Jockey bridge that sends messages into the page; it is assigned in loadData() before any
     * page is loaded, so onPageFinished can use it.
     */
    Jockey jockey;

    /**
     * onCreate()
     * Set the layout and view binding according to the view design.
     *
     * @param savedInstanceState Data bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_policy);
        // Binding must follow setContentView because the views are looked up in that layout; the
        // three setup calls below rely on the bound fields.
        ButterKnife.bind(this);

        setupActionBar();
        setupAction();
        loadData();
    }

    /**
     * closeButtonPressed()
     * User pressed (tapped) the close button.
     */
    @Optional
    @OnClick(R.id.button_close)
    public void closeButtonPressed(View btnClose) {
        finish();
    }

    /**
     * setupActionBar()
     * Setup action bar
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme provides no action bar, and then all
        // styling is skipped.
        if (actionBar != null) {

            // The custom layout replaces the default title, which is hidden on the next line.
            actionBar.setCustomView(R.layout.custom_action_bar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            ToolbarHelper.colorizeActionbar(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * setupAction()
     * On tablets, tapping the container closes the screen.
     */
    private void setupAction() {

        // Only the "tablet" device type closes the screen on an outside tap; on other devices the
        // container ignores taps.
        if (AppConfiguration.getDeviceType().equals("tablet")) {
            mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Replaces the default exit transition with a fade.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
                }
            });
        }
    }

    /**
     * loadData()
     * Load data to webView content.
     */
    private void loadData() {

        jockey = JockeyImpl.getDefault();
        WebSettings settings = mWebView.getSettings();

        // Enable javascript
        settings.setJavaScriptEnabled(true);
        // Disable zoom
        settings.setSupportZoom(false);
        // Do not use a wide viewport
        settings.setUseWideViewPort(false);
        // Hide zoom controls
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        // set the text encoding to utf-8
        settings.setDefaultTextEncodingName("utf-8");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Map<String, Object> data = new HashMap<>();
                data.put("app_id", Settings.getInstance().getAppId());
                data.put("user_id", AppConfiguration.getUserId());
                // Runs on every finished page load, so "init" is sent again each time the WebView
                // loads a page.
                jockey.send("init", view, data);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops this WebView from navigating, so the policy stays on screen
                // while the link opens in the modal.
                openLinkInModal(url);

                return true;
            }
        };


        mWebView.setWebViewClient(webViewClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        jockey.configure(mWebView);
        // The same client is registered with Jockey after configure, so its callbacks are tied to
        // Jockey as well as to the WebView.
        jockey.setWebViewClient(webViewClient);

        // Lets content in this WebView store third-party cookies; this CookieManager call needs
        // API level 21 or later.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);


        // The stylesheet href is relative, so it resolves against the base URL passed to
        // loadDataWithBaseURL below.
        String html =
                "<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/>"
                        + "</HEAD><body>"
                        + com.zenvalin.magazine.models.Bundle.getInstance().getAppPrivacyPolicy()
                        + "</body></HTML>";
        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * onOptionsItemSelected()
     * Closes the screen when the Home/Up button is pressed.
     *
     * @param item MenuItem selected
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in setupActionBar arrives as android.R.id.home.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from shouldOverrideUrlLoading for every link the page tries to open.
     */
    public void openLinkInModal(String url) {
        openModalWebView(url);
    }
}
