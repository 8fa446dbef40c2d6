/*
 * A magazine WebView that applies its settings when built, sends each link the page follows to an
 * app action or a destination, and after every page load passes app, device and reader data to the
 * page's script. The constructors look up the activities in initialSetup before setConfiguration,
 * because setConfiguration registers the ZenvalinApi bridge that initialSetup creates. Page
 * scripts call back through two bridges, "Android" and "Zenvalin". The JavaScriptInterface methods
 * post their loadUrl calls through webViewLoadUrl. Touch and over-scroll hooks turn the fragment's
 * view pager scrolling off and on.
 */
package com.zenvalin.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.webkit.WebSettingsCompat;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.IssueActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.fragments.WebViewFragment;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.FirebaseManager;
import com.zenvalin.magazine.managers.PushNotificationManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.managers.ThemeManager;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenvalinWebView extends WebView {

    @SuppressWarnings("UnusedDeclaration")
    private final static String TAG = "ZenvalinWebView";

    /**
     * Read from the XML attribute in the two-argument constructor before setConfiguration runs.
     * setConfiguration reads it only once, from the constructors, to choose the force-dark mode.
     */
    private boolean mForceLightMode = false;

    /**
     * Set through setIssueActivity. When it is null, .mp3 links are not handled, and any valid
     * ZenvalinURL that reaches the end of the routing opens a leave-the-app dialog instead.
     */
    private ZenvalinWebViewActivity mZenvalinWebViewActivity = null;
    private WebViewFragment mZenvalinWebViewFragment = null;
    /**
     * Called last in onPageFinished, after the init script and the iframe scan script have been
     * sent to the page.
     */
    private OnLoadCompleteListener mOnLoadCompleteListener = null;

    /**
     * When true, every URL that is not an .mp3 handled by the activity loads in the WebView as it
     * is, and all other routing is skipped.
     */
    private boolean disableUrlOverride;

    // The app's own web host: only its pages and iframes are given the reader's data
    private static final String APP_HOST = "www.publisher.example";

    private static final int MINIMUM_PASSWORD_LENGTH = 6;
    /**
     * margin and thumbWidth set the thumbnail step in activatePage. The scroll offset is (margin +
     * thumbWidth) * index, so index 3 gives 16*3 + 158*3 = 522.
     */
    private int margin = 16;
    private int thumbWidth = 158;

    /**
     * Both fields are taken once in initialSetup from weak references and then kept as plain
     * references. Either one is null if ActivityManager held no instance at construction time.
     */
    private IssueActivity issueActivity;
    private ShelfActivity shelfActivity;

    /**
     * Created in initialSetup and registered as the "Zenvalin" JavaScript interface in
     * setConfiguration, so initialSetup must run first.
     */
    private ZenvalinApi zenvalinApi;

    /**
     * Interface definition for callback to be invoked when a page has finished loading
     */
    public interface OnLoadCompleteListener {
        @SuppressWarnings("UnusedParameters")
        public void onLoadComplete(ZenvalinWebView zenvalinWebView);
    }

    /**
     * Only stored and returned; nothing else in the class reads it.
     */
    private JSONObject pageProperties;

    public ZenvalinWebView(Context context) {
        super(context);
        // In edit mode (a layout preview) setup is skipped, so no manager singletons or activities
        // are touched.
        if (!isInEditMode()) {
            initialSetup();
            setConfiguration();
        }
    }

    public ZenvalinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute must be read before setConfiguration, because the force-dark choice is
        // made there. The finally block recycles the TypedArray even if reading it throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ZenvalinWebView,
                0, 0
        );

        try {
            mForceLightMode = a.getBoolean(R.styleable.ZenvalinWebView_forceLightMode, false);
        } finally {
            a.recycle();
        }

        if (!isInEditMode()) {
            initialSetup();
            setConfiguration();
        }
    }

    private void initialSetup() {

        WeakReference<ShelfActivity> shelfActivityInstance = ActivityManager.getInstance().getShelfActivityInstance();
        if (shelfActivityInstance != null) {
            shelfActivity = shelfActivityInstance.get();
        }

        WeakReference<IssueActivity> issueActivityInstance = ActivityManager.getInstance().getIssueActivityInstance();
        if (issueActivityInstance != null) {
            issueActivity = issueActivityInstance.get();
        }

        // issueActivity may still be null here; ZenvalinApi gets whatever was found.
        zenvalinApi = new ZenvalinApi(issueActivity, this);
    }

    public void setDisableUrlOverride(boolean disableUrlOverride) {
        this.disableUrlOverride = disableUrlOverride;
    }

    public void setIssueActivity(ZenvalinWebViewActivity zenvalinWebViewActivity) {
        mZenvalinWebViewActivity = zenvalinWebViewActivity;
    }

    public void setFragment(WebViewFragment zenvalinWebViewFragment) {
        mZenvalinWebViewFragment = zenvalinWebViewFragment;
    }

    public void setPageProperties(JSONObject pageProperties) {
        this.pageProperties = pageProperties;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        mOnLoadCompleteListener = listener;
    }

    public void setSupportZoom(boolean supportZoom) {
        // Changes zoom support after setConfiguration has turned it on.
        getSettings().setSupportZoom(supportZoom);
    }


    /**
     * Only stores the flag and redraws. The WebSettings force-dark value chosen in
     * setConfiguration is not changed here.
     */
    public void setForceLightMode(boolean forceLightMode) {
        mForceLightMode = forceLightMode;
        invalidate();
        requestLayout();
    }

    public boolean isForceLightMode() {
        return mForceLightMode;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setConfiguration() {

        // Renders the WebView into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Use high render priority
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Scroll bars drawn over the content
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Single column layout
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Enable local storage and js etc
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setDefaultTextEncodingName("utf-8");

        // Allow local files; their scripts may not read other files or other origins
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);

        getSettings().setLoadsImagesAutomatically(true);

        // Enable audio playback
        getSettings().setMediaPlaybackRequiresUserGesture(false);

        setOverScrollMode(OVER_SCROLL_NEVER);

        // Remote debugging of the page is switched on only for development builds.
        if (Settings.getInstance().isDevelopmentApp()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Force-dark is set only when ThemeManager reports dark-mode support. forceLightMode takes
        // priority, and otherwise the setting follows the current dark mode of the context.
        if (ThemeManager.getInstance().isSupportDarkMode()) {
            if (mForceLightMode) {
                WebSettingsCompat.setForceDark(getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            } else {
                WebSettingsCompat.setForceDark(getSettings(), ThemeManager.getInstance().isDarkMode(getContext()) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
            }
        }

        // Cookies are accepted, including third-party cookies for this view. Mixed-content
        // compatibility mode lets https pages load some http resources.
        CookieManager.getInstance().setAcceptCookie(true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // Customize
        getSettings().setLoadWithOverviewMode(true);
        // With overview mode, the wide viewport makes the page open zoomed out to fit the screen
        // width.
        getSettings().setUseWideViewPort(true);

        // Javascript native interface
        addJavascriptInterface(new JavaScriptInterface(getContext()), "Android");
        addJavascriptInterface(zenvalinApi, "Zenvalin");

        setWebChromeClient(new CustomWebChromeClient());

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Order per load: first the init object is sent, then the iframes are scanned,
                // then the listener is told. Both scripts run as javascript: URLs in the page that
                // just finished.
                initZenvaLinApi();
                webViewCheckLoginParams();
                // Callback
                if (mOnLoadCompleteListener != null) {
                    mOnLoadCompleteListener.onLoadComplete((ZenvalinWebView) view);
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, final String urlFinal) {
                // Branches are checked in order and the first match wins. The .mp3 test comes
                // before disableUrlOverride and is case-sensitive, so ".MP3" falls through to the
                // later branches.
                if (urlFinal.endsWith(".mp3") && mZenvalinWebViewActivity != null) {
                    mZenvalinWebViewActivity.playMp3(urlFinal);
                    return true;

                } else if (disableUrlOverride) {
                    return false;


                } else if (urlFinal.equals(view.getUrl())) {
                    // We're already at the current URL
                    return false;

                } else if (urlFinal.contains("zenvalin://action/itunes-review")) {
                    // The action links are matched with contains, so the marker may appear
                    // anywhere in the URL. Returning true cancels the navigation, and each missing
                    // activity is skipped.
                    if (issueActivity != null) issueActivity.finish();
                    if (shelfActivity != null) shelfActivity.rateUs();
                    // stop this loading request
                    return true;

                } else if (urlFinal.contains("zenvalin://action/subscriptions-dialog")) {
                    if (issueActivity != null) issueActivity.finish();
                    if (shelfActivity != null) shelfActivity.openSubscribeScreen();
                    // stop this loading request
                    return true;

                } else if (urlFinal.contains("zenvalin://action/close-issue")) {
                    if (issueActivity != null) issueActivity.finish();

                    // stop this loading request
                    return true;
                } else if (urlFinal.contains("zenvalin://action/social-share")) {
                   if (issueActivity != null) issueActivity.share();

                    // stop this loading request
                    return true;

                } else if (urlFinal.contains("zenvalin://action/back")) {
                   if (issueActivity != null) issueActivity.handleActionBack();

                    return true;

                } else if (urlFinal.startsWith("mailto:")) {
                    // Turns the mailto: link into an ACTION_SEND chooser with its recipient, body,
                    // subject and cc. The message/rfc822 type offers the apps that handle email.
                    MailTo mailTo = MailTo.parse(urlFinal);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    i.setType("message/rfc822");
                    getContext().startActivity(Intent.createChooser(i, "Send Email Using: "));

                    return true;


                } else if (urlFinal.startsWith("tel:")) {
                    // The stripped number is used only in the dialog text. The dial intent uses
                    // the full tel: URI, and ACTION_DIAL opens the dialer without placing the
                    // call. Errors from starting it are logged.
                    final String phone = urlFinal.replace("tel:", "");
                    new AlertDialog.Builder(getContext())
                            .setTitle(com.amway.mobile.eu.R.string.ALERT_MESSAGE_TITLE)
                            .setMessage("do you want to call this number : " + phone + "?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        callIntent.setData(Uri.parse(urlFinal));
                                        getContext().startActivity(callIntent);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "error : " + ex.getMessage());
                                    }
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();
                    return true;
                }

                // Every link not matched above is parsed as a ZenvalinURL. An invalid one is
                // cancelled without feedback.
                final ZenvalinURL url = new ZenvalinURL(urlFinal);
                // Check validity
                if (!url.isValid()) {
                    // Fail silently
                    return true;
                }
                // No issue activity attached
                if (mZenvalinWebViewActivity == null) {
                    // With no activity attached, the user must confirm. The URL is then passed
                    // through ShareManager.updateUrl and opened outside the app with ACTION_VIEW.
                    new AlertDialog.Builder(getContext())
                            .setMessage(getResources().getString(com.amway.mobile.eu.R.string.MESSAGE_ACTION_LEAVE_APP))
                            .setNegativeButton(getResources().getString(com.amway.mobile.eu.R.string.TITLE_NO), null)
                            .setPositiveButton(getResources().getString(com.amway.mobile.eu.R.string.TITLE_YES), (dialogInterface, i) -> {
                                String shareUrl = ShareManager.getInstance().updateUrl(url.getOriginalUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                                getContext().startActivity(intent);
                            })
                            .show();
                    // We handled this
                    return true;
                }

                // File links: a filename that maps to an issue page jumps to that page. Otherwise
                // a webview referrer loads the file normally, and an existing local file opens in
                // a modal while this load is stopped. Any other file link is cancelled by the
                // final return.
                if (url.isFile()) {
                    // Attempt to find an internal page with this filename
                    int index = mZenvalinWebViewActivity.getPageIndexForFilename(url.getFileName());
                    if (index != -1) {
                        // Navigate directly to page at index
                        mZenvalinWebViewActivity.navigateToPageIndex(index);
                        return true;
                    }
                    // File was not internal
                    if (url.getReferrer() == ZenvalinURL.REFERRER_WEBVIEW) {
                        // Allow file to open
                        return false;
                    }
                    // Check if exists
                    if (url.localFileExists()) {
                        mZenvalinWebViewActivity.openLinkInModal(url.toString());
                        view.stopLoading();
                    }
                } else {

                    // Non-file links are routed by referrer: modal, in-place load, or a
                    // confirmation dialog before leaving the app. Only the modal path and the
                    // confirmed external path log an analytics event.
                    if (url.getReferrer() == ZenvalinURL.REFERRER_MODALLY) {
                        // Open the link in a modal
                        didOpenLink(url.toString());
                        mZenvalinWebViewActivity.openLinkInModal(url.toString());
                        // We handled this
                        return true;
                    } else if (url.getReferrer() == ZenvalinURL.REFERRER_WEBVIEW) {
                        // Let this normally load in the web view
                        return false;
                    } else {
                        // Ask before leaving the app
                        new AlertDialog.Builder(mZenvalinWebViewActivity)
                                .setMessage(mZenvalinWebViewActivity.getString(com.amway.mobile.eu.R.string.MESSAGE_ACTION_LEAVE_APP))
                                .setNegativeButton(mZenvalinWebViewActivity.getString(com.amway.mobile.eu.R.string.TITLE_NO), null)
                                .setPositiveButton(mZenvalinWebViewActivity.getString(com.amway.mobile.eu.R.string.TITLE_YES), (dialogInterface, i) -> {
                                    didOpenLink(url.toString());
                                    String shareUrl = ShareManager.getInstance().updateUrl(url.getOriginalUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                                    mZenvalinWebViewActivity.startActivity(intent);
                                })
                                .show();
                        // We handled this
                        return true;
                    }
                }
                // Reached only by file links that were not handled above; returning true cancels
                // them.
                return true;
            }
        });
    }

    /**
     * Logs "click_link" with the issue IDs and the URL, but only when an issue activity with a
     * loaded issue exists; otherwise nothing is logged.
     */
    private void didOpenLink(String url) {
        if(issueActivity != null && issueActivity.issue != null){
            Bundle bundle = new Bundle();
            bundle.putString("issue_id", issueActivity.issue.getID());
            bundle.putString("issue_parent_id", issueActivity.issue.getLocaleParentId());
            bundle.putString("issue_folder_id", issueActivity.issue.getFolderId());
            bundle.putString("link_url", url);
            AnalyticManager.getInstance().logEvent("click_link", bundle);
        }
    }

    public JSONObject getPageProperties() {
        return pageProperties;
    }

    /**
     * The range is the scrollable width minus the visible width, so 0 means the content fits.
     * Scrolling right allows a one-pixel tolerance: with range 1000, offset 999 already returns
     * false.
     */
    public boolean canScrollHorizontal(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // When the page hits its edge, pager scrolling is turned back on so the next swipe can
        // move to the next page.
        if (mZenvalinWebViewFragment != null) {
            mZenvalinWebViewFragment.setViewPagerEnableScroll(true);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is consumed. ACTION_DOWN turns pager scrolling off, so the web content
        // scrolls first; onOverScrolled turns it back on at the edge.
        super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mZenvalinWebViewFragment != null) {
                mZenvalinWebViewFragment.setViewPagerEnableScroll(false);
            }
        }
        return true;
    }

    /**
     * Shows fullscreen media (custom views) by adding them to the issue activity's decor view with
     * immersive system UI flags, and answers file chooser requests.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onHideCustomView() {
            ((FrameLayout) issueActivity.getWindow().getDecorView()).removeView(mCustomView);
            mCustomView = null;
            issueActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already shown, a second request hides the current one and does
            // not show the new one.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = view;
            // The current flags are saved first so onHideCustomView can restore them.
            mOriginalSystemUiVisibility = issueActivity.getWindow().getDecorView().getSystemUiVisibility();
            mOriginalOrientation = issueActivity.getRequestedOrientation();
            mCustomViewCallback = callback;
            ((FrameLayout) issueActivity.getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            issueActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A pending callback is answered with null before it is replaced, so the earlier
            // request does not stay open. Only images are offered, and the picker starts with
            // request code 3. Without an issue activity the default WebChromeClient behaviour
            // applies.
            if (issueActivity != null) {
                // Double check that we don't have any existing callbacks
                if (issueActivity.mFilePathCallback != null) {
                    issueActivity.mFilePathCallback.onReceiveValue(null);
                }
                issueActivity.mFilePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                issueActivity.startActivityForResult(intent, 3);

                return true;
            }

            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    public void scrollToThumbsPage(int pageIndex) {
        // Uses the page's IssueNavigator when it exists. Otherwise it calls back into the native
        // activatePage, which scrolls the thumbnail strip itself.
        evaluateJavascript("javascript:(function(){if(window.IssueNavigator){IssueNavigator.activatePage(" + pageIndex + "); }else{Android.activatePage(" + pageIndex + ");};})();", null);
    }

    private void webViewCheckLoginParams() {
        // The script joins every iframe src with commas and passes the list to Android.getUrls,
        // which rewrites the iframes.
        String urlToGetUrls = "javascript:(function(){var iframes = document.getElementsByTagName('iframe');var urls = [];for(var i=0; i < iframes.length; i++) {urls.push(iframes[i].src);};Android.getUrls(urls.toString());})();";
        loadUrl(urlToGetUrls);
    }

    /**
     * Builds the init object and passes it to ZenvalinApi.init as a JSON literal. If a
     * JSONException is thrown, init still runs with the fields added up to that point.
     */
    public void initZenvaLinApi() {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceId", AppConfiguration.getUserId());
            data.put("appId", AppConfiguration.getAppId());
            data.put("appVersion", AppConfiguration.getAppVersion());
            data.put("platform", AppConfiguration.getPlatform());
            data.put("apiHost", APP_HOST);
            data.put("pushToken", PushNotificationManager.getInstance().token);
            data.put("data", PushNotificationManager.getInstance().issueData);
            data.put("firebaseProjectId", FirebaseManager.getInstance().getFirebaseProjectId());

            // Pending push data is sent once and then cleared, so only the next page load receives
            // it.
            PushNotificationManager.getInstance().issueData = new JSONObject();

            // The selected country and its language are used without null checks.
            Country country = CountryManager.getInstance().getSelectedCountry();
            Language language = country.getSelectedLanguage();
            data.put("country", country.getCode());
            data.put("locale", language.getCode());

            if (issueActivity != null) {
                Issue activityIssue = issueActivity.issue;
                if (activityIssue != null){
                    JSONObject issueJson = new JSONObject();
                    String issueId = activityIssue.getID();
                    if(issueId != null){
                        issueJson.put("id", issueId);
                    }
                    String title = activityIssue.getTitle();
                    if(title != null){
                        issueJson.put("title", title);
                    }
                    data.put("issue", issueJson);
                }
            }

            // Reader credentials go only to app pages. An https page on another host gets no
            // "reader" field, even during a session.
            if(Reader.getInstance().isUserSession() && isAppPage(getUrl())){
                JSONObject readerJson = populateReaderData();
                data.put("reader", readerJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl("javascript:ZenvalinApi.init(" + data + ");");

    }

    /**
     * A page of the app: what the app loads itself (local files, data) or a web page on the app's
     * own host; web pages of other hosts are not.
     */
    private static boolean isAppPage(String url) {
        Uri uri = url != null ? Uri.parse(url) : null;
        return uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || isAppHost(uri);
    }

    private static boolean isAppHost(Uri uri) {
        // Compares against the host returned by AppConfiguration.backendHost for APP_HOST, not
        // against APP_HOST itself.
        return AppConfiguration.backendHost(APP_HOST).equals(uri.getHost());
    }

    public void sendZenvaLinApiResponse(int callBackId, JSONObject response){
        // Answers a page request by its callback id. The response is spliced in as a JSON literal,
        // and a null response becomes null in JavaScript.
        loadUrl("javascript:ZenvalinApiResponse(" + callBackId + ", " + response + ");");
    }

    /**
     * Returns null when there is no reader session. First and last names are added only when they
     * are set. A missing "aboNum" in customData throws a JSONException, which is caught, so the
     * object comes back without externalId.
     */
    public JSONObject populateReaderData() {
        JSONObject data = null;
        try {
            if(Reader.getInstance().isUserSession()){
                data = new JSONObject();
                Reader reader = Reader.getInstance();

                data.put("readerId", reader.id);
                data.put("email", reader.email);
                data.put("authenticationToken", reader.token);

                String firstName = reader.firstName;
                if(firstName != null) {
                    data.put("firstname", firstName);
                }

                String lastName = reader.lastName;
                if(lastName != null) {
                    data.put("lastname", lastName);
                }

                final JSONObject customData = Reader.getInstance().customData;
                if(customData != null) {
                    data.put("scope", customData);
                    data.put("externalId", (String) customData.get("aboNum"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void validateReader() {
        // Runs the reader-status script from ZenvalinTokenParser in the page and discards its
        // result.
        evaluateJavascript(ZenvalinTokenParser.getInstance().getJsReaderStatus(), null);
    }

    @SuppressWarnings("UnusedDeclaration")
    private class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Scroll the thumbnail navigation to the page and mark it active
         */
        @JavascriptInterface
        public void activatePage(int index) {
            // Both scripts are built from the index: one scrolls the strip to the offset, the
            // other sets "active" on exactly the list item at index and clears it on all the
            // others.
            final String pageScrolling = "javascript:document.documentElement.scrollLeft = " + ((margin * index) + (thumbWidth * index)) + ";";
            final String activate = "javascript:(function(){var listItems = document.body.querySelectorAll('.navigation li');for(var i=0; i<listItems.length; i++) {if(i == " + index + "){listItems[i].classList.toggle('active', true);}else{listItems[i].classList.toggle('active', false);}}})();";

            // Bridge methods run on a background thread, so the scripts are posted to the view's
            // thread through webViewLoadUrl.
            webViewLoadUrl(pageScrolling);
            webViewLoadUrl(activate);
        }

        @JavascriptInterface
        public void getUrls(String urlList) {

            String iframeUrl;
            String magazineUrl;
            // The list is split on commas. count goes up for every entry, including empty ones, so
            // it stays the position of the iframe in getElementsByTagName order.
            String[] urls = urlList.split(",");
            int count = 0;

            for (String siteUrl : urls) {
                if (siteUrl.length() > 0) {
                    Uri currentUri = Uri.parse(siteUrl);
                    List<String> segments = currentUri.getPathSegments();

                    // Only app-host iframes whose path starts with readers/iframe/[READER_EMAIL]
                    // are rewritten.
                    if (segments.size() >= 3 && isAppHost(currentUri)
                            && segments.get(0).equals("readers")
                            && segments.get(1).equals("iframe")
                            && segments.get(2).equals("[READER_EMAIL]")) {
                        iframeUrl = currentUri.getPath();

                        if (Reader.getInstance().isUserSession()) {
                            Reader reader = Reader.getInstance();
                            // With a session, /readers/iframe/[READER_EMAIL]/[READER_AUTH_TOKEN]
                            // becomes /readers/iframe/<email>/<token>; without one, both
                            // placeholders become "anonymous".
                            iframeUrl = iframeUrl.replace("[READER_EMAIL]", reader.email);
                            iframeUrl = iframeUrl.replace("[READER_AUTH_TOKEN]", reader.token);
                        } else {
                            iframeUrl = iframeUrl.replace("[READER_EMAIL]", "anonymous");
                            iframeUrl = iframeUrl.replace("[READER_AUTH_TOKEN]", "anonymous");
                        }
                        // The new URL keeps only the scheme, authority and path, so any query or
                        // fragment of the original src is not carried over.
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme(currentUri.getScheme());
                        // kept as it is written, so a port's colon is not escaped
                        builder.encodedAuthority(currentUri.getEncodedAuthority());
                        builder.path(iframeUrl);

                        // Quote the url as a JavaScript string literal
                        magazineUrl = "javascript:var iframe = document.getElementsByTagName('iframe')[" + count + "]; iframe.setAttribute('src', " + JSONObject.quote(builder.build().toString()) + ");";
                        webViewLoadUrl(magazineUrl);
                    }
                }
                // count follows the position of the iframe in the page
                count++;
            }
        }

    }

    private void webViewLoadUrl(final String url) {
        // Posts the load to the view's own thread, because the JavaScript bridge calls in from
        // another thread.
        ZenvalinWebView.this.post(new Runnable() {
            @Override
            public void run() {
                ZenvalinWebView.this.loadUrl(url);
            }
        });
    }
}
