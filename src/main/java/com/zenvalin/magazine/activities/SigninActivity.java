/*
 * Runs the sign-in flow inside a WebView. It clears cookies and web storage, loads the login URL
 * from AuthenticationManager, and hands every URL the page navigates to back to
 * AuthenticationManager to look for credentials. When credentials appear, signIn(String) sends
 * them with the selected country and login-provider details to the sign-in request. On success it
 * stores the reader data and session, posts UserSessionChangedEvent and routes through close(); on
 * failure it shows a toast and finishes. The isSignIn flag links the request and onPageFinished so
 * the progress bar stays up during the exchange.
 */
package com.zenvalin.magazine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebSettingsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.AuthenticationManager;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.managers.ThemeManager;
import com.zenvalin.magazine.models.Country;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.events.SignInCloseEvent;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity {
  private static final String TAG = "SigninActivity";

  @BindView(R.id.layout_container) RelativeLayout mLayoutContainer;
  @BindView(R.id.progressBar) ProgressBar mProgressBar;
  @BindView(R.id.webView) WebView mWebView;

  /**
   * True from the moment credentials are submitted until the sign-in request succeeds; while it is
   * set, onPageFinished leaves the progress bar visible.
   */
  private boolean isSignIn = false;
  /**
   * When true, a successful sign-in only finishes this screen instead of opening the shelf.
   */
  private boolean isAccessFromIssue;
  private boolean isAccessFromShelf;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the value is already in place when the base class's
    // onCreate runs.
    screenTitle = "screen_login";
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signin);
    ButterKnife.bind(this);

    setupActionBar();

    // Both extras default to false, so an intent without them takes the shelf path in close().
    Intent intent = getIntent();
    isAccessFromShelf = intent.getBooleanExtra("isAccessFromShelf", false);
    isAccessFromIssue = intent.getBooleanExtra("isAccessFromIssue", false);

    setup();
  }

  @Override public AssetManager getAssets() {
    return getResources().getAssets();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow and the back key both go through back(), so both post the close event.
    if (item.getItemId() == android.R.id.home) {
      back();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    back();
  }

  private void back() {
    // Posting after finish() still reaches subscribers; the event tells them the sign-in screen
    // was dismissed from the back or up control.
    finish();
    EventBus.getDefault().post(new SignInCloseEvent());
  }

  private void setup() {
    // Order matters: the insets are set first, then the WebView is configured and its cookies
    // cleared, and only then does setupData() load the login page, so the page loads into a
    // configured WebView with no leftover cookies.
    setupLayout();
    setupViews();
    setupData();
  }

  private void setupLayout() {
    mLayoutContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
        // Only top and bottom padding follow the system bars, while left and right keep the
        // layout's own padding. Consuming the insets stops child views from applying them a second
        // time.
        v.setPadding(v.getPaddingLeft(), windowInsets.getSystemWindowInsetTop(), v.getPaddingRight(), windowInsets.getSystemWindowInsetBottom());
        return windowInsets.consumeSystemWindowInsets();
      }
    });
    // Asks for an inset pass now so the padding is in place before the first layout.
    mLayoutContainer.requestApplyInsets();
  }

  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
      Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
      if (icon != null) {
        // Skipped when the drawable can't be loaded, leaving the default up indicator on the
        // transparent bar.
        ToolbarHelper.colorizeActionbarWithIcon(actionBar, getResources().getColor(R.color.brand_color), icon, this);
      }
    }
  }

  private void setupViews() {
    // JavaScript and DOM storage are turned on for the login page. The bridge object added below
    // is reachable from page scripts under the given name.
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mWebView.getSettings().setLoadsImagesAutomatically(true);
    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setAllowFileAccess(true);
    mWebView.getSettings().setAllowContentAccess(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    mWebView.addJavascriptInterface(new AmwayJavaScriptInterface(getApplicationContext()), "AmwayXperienceApp");

    // Forced dark rendering is only set when ThemeManager reports support, and then it follows the
    // app's current dark-mode state.
    if (ThemeManager.getInstance().isSupportDarkMode()) {
      WebSettingsCompat.setForceDark(mWebView.getSettings(),
              ThemeManager.getInstance().isDarkMode(this) ?
                      WebSettingsCompat.FORCE_DARK_ON:
                      WebSettingsCompat.FORCE_DARK_OFF
      );
    }
    // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http subresources.
    mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

    //Clean all cookies
    CookieManager.getInstance().removeAllCookies(null);
    CookieManager.getInstance().flush();

    //Clean all session cookies
    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
    cookieSyncManager.startSync();
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookie();
    cookieManager.removeSessionCookie();
    cookieSyncManager.stopSync();
    cookieSyncManager.sync();
    // Web storage is wiped as well, so together with the cleared cookies each visit to this screen
    // starts the login page with no earlier session.
    WebStorage.getInstance().deleteAllData();

    mWebView.setWebChromeClient(new WebChromeClient());
    mWebView.setWebViewClient(new WebViewClient() {
      // Returning false lets the WebView load every URL itself. Meanwhile the URL is offered to
      // AuthenticationManager, which reports credentials, an error, or neither through the
      // callback.
      @Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading url = " + url);
        mProgressBar.setVisibility(View.VISIBLE);
        AuthenticationManager.getInstance().getAuthCredentialsWithCallback(url, (credentials, throwable) -> {
          // With credentials, the page is hidden but keeps its layout space while the sign-in
          // request runs. With only an error, the WebView is removed, a toast shows and the screen
          // closes. When both are null nothing changes and navigation goes on.
          if (credentials != null) {
            view.setVisibility(View.INVISIBLE);
            signIn(credentials);
          }
          else if (throwable != null) {
            view.setVisibility(View.GONE);
            showAlertForError(throwable);
            finish(); // close this activity
          }
        });
        return false;
      }

      @Override public void onPageFinished(WebView view, String url) {
        // A redirect can still finish loading during the sign-in exchange; the isSignIn check
        // keeps the spinner shown until the request returns.
        if (!isSignIn) {
          mProgressBar.setVisibility(View.INVISIBLE);
        }
      }

      @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e("WebViewClient", "Error Received = " + error.getDescription());
        super.onReceivedError(view, request, error);
      }
    });
  }

  private void setupData() {
    signIn();
  }

  /**
   * Loads the sign-out URL into the same WebView that shows the login page.
   */
  private void signOut() {
    String signoutURL = AuthenticationManager.getInstance().buildUrlSignOut();
    mWebView.loadUrl(signoutURL);
  }

  private void signIn() {
    String url = AuthenticationManager.getInstance().buildUrl();
    String text = "setupData: start loading login page with url = " + url;
    LogManager.getInstance().addLog("info", "SignIn", text);
    mWebView.loadUrl(url);
  }

  private void showAlertForError(Throwable error) {
    showToast(error.getLocalizedMessage(), Toast.LENGTH_LONG);
  }

  private void signIn(String credentials) {
    // Set before the request so any page that finishes in the meantime can't hide the progress
    // bar.
    isSignIn = true;
    logEvent("login_reader");
    mProgressBar.setVisibility(View.VISIBLE);

    // Captured as final because the success callback uses the country and its client app after
    // this method has returned.
    final Country country = CountryManager.getInstance().getSelectedCountry();
    String countryCode = country.getCode();
    final String countryClientApp = country.getClientApp();
    String environment = AppConfiguration.getAppEnvironment();

    Map<String, String> parameters = new HashMap<>();
    parameters.put("country", countryCode);
    parameters.put("app_environment", environment);

    String loginProvider = AuthenticationManager.getInstance().getCountryAuthLoginProvider();
    // String.valueOf turns the login API version into the text form the parameter map needs.
    String gluuVersion = String.valueOf(AuthenticationManager.getInstance().getCountryAuthLoginApiVersion());
    parameters.put("login_provider", loginProvider);
    parameters.put("gluu_version", gluuVersion);
    parameters.put("flow", "authorization_code");
    NetworkManager.SignInParameters signInParameters = new NetworkManager.SignInParameters(credentials, parameters);
    AuthenticationManager.getInstance().signIn(signInParameters, new NetworkManager.NetworkManagerCallback() {
      @Override public void onNetworkManagerResponse(Object object) {
        JSONObject response = (JSONObject) object;
        // The reader data and the logged-in flag are stored before the session, country and
        // analytics calls, and before close(), which may open the shelf.
        saveToLocal(response);
        AuthenticationManager.getInstance().saveSession(countryClientApp);
        CountryManager.getInstance().setInitialCountry(country);
        AnalyticManager.getInstance().sendUserProfile();
        close();
        // update setting view after signin
        EventBus.getDefault().post(new UserSessionChangedEvent());
        // Reset only on success, because the failure path finishes the screen instead.
        isSignIn = false;
      }

      @Override public void onNetworkManagerFailure(Throwable t) {
        String message = "";
        Log.e(TAG, "ApiRequestError = " + t.toString());
        try {
          // The error message is parsed as a JSON object. A null message becomes the text "null",
          // which is not an object, so it lands in the catch block with no toast and no log entry.
          JSONObject errorMessage = new JSONObject(String.valueOf(t.getMessage()));
          // "error" wins over "message" when both keys exist. With neither key, no toast is shown
          // and the log line ends with an empty message.
          if (errorMessage.has("error")) {
            message = errorMessage.getString("error");
            showToast(message, Toast.LENGTH_SHORT);
          } else if (errorMessage.has("message")) {
            message = errorMessage.getString("message");
            showToast(message, Toast.LENGTH_SHORT);
          }
          String text = "signin: failed with error = " + message;
          LogManager.getInstance().addLog("error", "SignIn", text);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Reached on every failure path, including a parse failure.
        finish();
      }

    });
  }

  private void saveToLocal(JSONObject response) {
    Reader.getInstance().setReaderData(response);
    SharedPreferenceManager.getInstance().saveBooleanWithKey(AppConfiguration.KEY_CACHE_USER_HAS_LOGIN, true);
  }

  private void close() {
    // Hides the WebView so the login page isn't shown while the screen is torn down.
    mWebView.setVisibility(View.GONE);

    // When opened from an issue, the caller stays underneath. Otherwise the shelf is started and
    // the welcome screen is finished too if it is still alive, so going back from the shelf
    // returns to neither welcome nor sign-in.
    if (isAccessFromIssue) {
      finish();
    }
    else {
      startActivity(new Intent(this, ShelfActivity.class));

      WelcomeActivity welcomeActivity = getWelcomeActivity();
      if (welcomeActivity != null) {
        welcomeActivity.finish();
      }
      finish();
    }
  }

  private WelcomeActivity getWelcomeActivity() {
    // The weak reference can be missing or already cleared; both cases give null.
    WeakReference<WelcomeActivity> weakReference = ActivityManager.getInstance().getWelcomeActivityInstance();
    if (weakReference != null) {
      return weakReference.get();
    }
    return null;
  }

  /**
   * Bridge object exposed to the page's JavaScript; postToken only writes a debug log and doesn't
   * keep the token.
   */
  private class AmwayJavaScriptInterface {
    Context mContext;

    AmwayJavaScriptInterface(Context context) {
      mContext = context;
    }

    @JavascriptInterface
    public void postToken(String token) {
      Log.d("JavascriptInterface", "get the token");
    }
  }
}
