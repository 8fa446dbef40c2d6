package com.zenvalin.magazine.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyImpl;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.ShelfStatus;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.util.HashMap;
import java.util.Map;

public class InfoActivity extends BasePopupActivity {
    private static final String TAG = "InfoActivity";

    // Layout
    @BindView(R.id.layout_container) RelativeLayout mLayoutContainer;
    @BindView(R.id.imageView) ImageView mImageView;
    @BindView(R.id.text_version) TextView mTextVersion;
    @BindView(R.id.infoWebView) WebView mWebView;

    // Data
    @BindString(R.string.SIDE_MENU_VERSION) String sVersion;

    // Class
    Jockey jockey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        screenTitle = "screen_info";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ButterKnife.bind(this);

        setupActionBar();
        setupAction();

        // Labels.
        mTextVersion.setText(getVersion());

        // Javascript library to send event to WebView.
        jockey = JockeyImpl.getDefault();

        // Webview
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the Jockey bridge to reach the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        String html = "<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + com.zenvalin.magazine.models.Bundle.getInstance().getAppInfoTabHtml() + "</body></HTML>";

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Payload of the "init" event, sent after each page load.
                Map<String, String> hash = new HashMap<String, String>();
                hash.put("app_id", Settings.getInstance().getAppId());
                hash.put("user_id", AppConfiguration.getUserId());

                jockey.send("init", webView, hash);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exact match only; the result carries the extra "action" = "reload_shelf" with
                // RESULT_OK before the screen finishes.
                if (url.equals("magazine://reload_shelf")) {
                    Intent intent= new Intent();
                    intent.putExtra("action", "reload_shelf");
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                } else {
                    openLinkInModal(url);
                }
                // Returning true keeps the WebView from navigating itself, since the link was
                // handed to the modal.
                return true;
            }
        };

        mWebView.setWebViewClient(webViewClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Jockey is configured after the client is set, then given the same client, so the
        // page-finished and link callbacks above keep running alongside its bridge.
        jockey.configure(mWebView);
        jockey.setWebViewClient(webViewClient);

        // Lets the page store third-party cookies in this WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick(R.id.button_close)
    @Optional
    public void closeButtonPressed(View view) {
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar may be absent, in which case no styling is applied.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Set the navigation bar background color.
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));

            // Colorize the action bar with the navigation button color.
            ToolbarHelper.colorizeActionbar(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), this);
        }
    }

    private void setupAction() {
        final String deviceType = AppConfiguration.getDeviceType();
        // No null check is needed on tablets, because the binding requires mLayoutContainer.
        if (deviceType.equals("tablet")) {
            mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
                }
            });
        }
    }

    private void setupImageBackground() {
        // Load the modal background image.
        String URL = "http://cdn.magazine.example/" + com.zenvalin.magazine.models.Bundle.getInstance().getAppModalBackgroundImage();
        Glide.with(InfoActivity.this).load(URL).into(mImageView);
    }

    /**
     * For example, with sVersion "Version", app version "X" and an empty shelf update, the result
     * is "Version : X, Bundle : " followed by the bundle's default version; a non-empty shelf
     * update replaces the default version.
     */
    private String getVersion() {
        String currentVersion = sVersion + " : " + AppConfiguration.getAppVersion();
        String shelfStatusVersion = ShelfStatus.getInstance().getShelfLastUpdate();
        String bundleVersion = com.zenvalin.magazine.models.Bundle.getInstance().getAppBundleDefaultVersion();
        String version = "Bundle : ";

        if (shelfStatusVersion != null && shelfStatusVersion.length() > 0) {
            version += shelfStatusVersion;
        } else {
            version += bundleVersion;
        }

        currentVersion += ", " + version;
        return currentVersion;
    }

    /**
     * Delegates to the base popup's modal web view.
     */
    public void openLinkInModal(String url) {
        openModalWebView(url);
    }
}
