/*
 * Displays the bundle's terms-of-service HTML in a WebView inside a popup. onCreate binds views,
 * styles the action bar with an up button and sets tablet tap-to-close before loadData configures
 * the WebView. loadData also attaches a Jockey bridge and loads the HTML with the app's asset
 * folder as the base. When the page finishes, an "init" Jockey event carries the app id and user
 * id to the page. Link navigation never happens inside this view: each URL goes to
 * openModalWebView instead.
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

public class TermsAndPrivacyActivity extends BasePopupActivity {
    private static final String TAG = "TermsAndPrivacyActivity";
    //Widgets
    @BindView(R.id.layout_container)
    RelativeLayout mLayoutContainer;
    @BindView(R.id.webView)
    WebView mWebView;

    /**
     * Assigned in loadData and read later by the WebViewClient's onPageFinished callback.
     */
    Jockey jockey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy);
        ButterKnife.bind(this);
        setupActionBar();
        setupAction();
        loadData();
    }

    @Optional
    @OnClick(R.id.button_close)
    public void closeButtonPressed(View view) {
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.custom_action_bar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            ToolbarHelper.colorizeActionbar(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupAction() {
        if (AppConfiguration.getDeviceType().equals("tablet")) {
            mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
                }
            });
        }
    }

    private void loadData() {
        jockey = JockeyImpl.getDefault();

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page's scripts to receive Jockey events such as "init".
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Map<String, Object> params = new HashMap<>();
                params.put("app_id", Settings.getInstance().getAppId());
                params.put("user_id", AppConfiguration.getUserId());
                // This runs on every finished load, so the page receives "init" with both ids each
                // time.
                jockey.send("init", view, params);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLinkInModal(url);

                // Returning true stops the WebView from navigating itself, so the link shows only
                // in the modal.
                return true;
            }
        };

        mWebView.setWebViewClient(webViewClient);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        //Jockey
        jockey.configure(mWebView);
        // The same client is set on the WebView and handed to Jockey after configure, so its
        // callbacks still run once Jockey is attached.
        jockey.setWebViewClient(webViewClient);

        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        String htmlString =
                "<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/>" +
                        "</HEAD><body>" + com.zenvalin.magazine.models.Bundle.getInstance().getAppTermsOfService() + "</body></HTML>";

        // The asset base URL lets the relative style.css link resolve from the app's assets. The
        // terms text goes into the body as raw HTML.
        mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This public entry point lets the WebView client route links to the modal web view.
     */
    public void openLinkInModal(String url) {
        openModalWebView(url);
    }
}
