/*
 * Shows one app page, looked up by the "pageId" intent extra, in a popup WebView, either by
 * loading the page's URL or by rendering its stored HTML with an optional action button. A
 * WebViewClient intercepts navigation: custom action links, mp3 files, mailto and tel links are
 * handled natively, and other links go through the URL wrapper, which decides between the in-page
 * view, a modal and an external browser. After each page finishes, injected JavaScript collects
 * iframe sources and passes them back through the "Android" interface, which fills in reader
 * placeholders and reloads the matching iframes. Most actions close this popup and then delegate
 * to the shelf activity when a reference to it is still held. One MediaPlayer is reused for mp3
 * links and released in onDestroy.
 */
package com.zenvalin.magazine.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyImpl;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.AppPageManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.models.AppPage;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.ShareItem;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.webview.ZenvalinURL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppMessageActivity extends BasePopupActivity {
    private static final String TAG = "AppMessageActivity";

    /**
     * Default Jockey instance; after every finished page it sends "init" to the page with the app
     * and user ids.
     */
    Jockey jockey;

    /**
     * Null when no page matches the extra; onCreate then loads nothing and the WebView stays
     * empty.
     */
    private AppPage mAppPage;

    @BindView(R.id.layout_container)
	RelativeLayout mLayoutContainer;

    @BindView(R.id.layout_wrapper)
	LinearLayout mLayoutWrapper;

	@BindView(R.id.infoWebView)
	WebView mWebView;

	@BindView(R.id.button_action)
	Button mButtonAction;

	@BindView(R.id.button_back)
	ImageButton mButtonBack;

	@BindView(R.id.button_forward)
	ImageButton mButtonForward;

	@BindView(R.id.button_refresh)
	ImageButton mButtonRefresh;

	@BindView(R.id.image_page)
	ImageView mImagePage;

	@BindView(R.id.text_page_title)
	TextView mTextPage;

	@BindView(R.id.progressBar)
	ProgressBar mProgressBar;

	@BindString(R.string.SIGNIN_BUTTON_SIGNIN)
	String sActionSignIn;
	@BindString(R.string.SIGNUP_BUTTON_SIGNUP)
	String sActionSignUp;
	@BindString(R.string.SUBSCRIBE_BUTTON_SUBSCRIBE)
	String sActionSubscrbe;
	@BindString(R.string.ACTION_BUY_TEXT)
	String sActionBuy;
	@BindString(R.string.SIDE_MENU_CONTACT)
	String sActionContact;

	/**
	 * Read once from a weak reference in onCreate; stays null if the manager holds none or it was
	 * collected, and then action links only close this popup.
	 */
	ShelfActivity shelfActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.screenTitle = "screen_message";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_message);
		ButterKnife.bind(this);

		// Pads the container top and bottom by the system window insets and consumes them, so
		// content sits between the status and navigation bars; left and right padding are kept.
		mLayoutContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(),
						v.getPaddingRight(), insets.getSystemWindowInsetBottom());
				return insets.consumeSystemWindowInsets();
			}
		});
		// Triggers an insets pass right away so the padding is in place before the first layout.
		mLayoutContainer.requestApplyInsets();

		String pageId = getIntent().getStringExtra("pageId");

		mAppPage = AppPageManager.getInstance().getPageById(pageId);
		jockey = JockeyImpl.getDefault();

		WeakReference<ShelfActivity> shelfActivityRef = ActivityManager.getInstance().getShelfActivityInstance();
		if(shelfActivityRef != null){
			shelfActivity = shelfActivityRef.get();
		}

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the Jockey bridge, the iframe scan and the injected
		// javascript: URLs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// The name "Android" must match the object the script in webViewCheckLoginParams calls.
		mWebView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext()), "Android");

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				// check for reader params
				webViewCheckLoginParams();
				// Order on each finished load: start the iframe scan, send "init", then hide the
				// progress bar and show back or forward only when the WebView history allows it.
				Map<String, String> configuration = new HashMap<>();
				configuration.put("app_id", Settings.getInstance().getAppId());
				configuration.put("user_id", AppConfiguration.getUserId());
				jockey.send("init", view, configuration);

				mProgressBar.setVisibility(View.INVISIBLE);
				mButtonBack.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
				mButtonForward.setVisibility(mWebView.canGoForward() ? View.VISIBLE : View.GONE);
				// Refresh is always shown for URL pages; for HTML pages only once navigation has
				// reached an address containing "http", which also covers "https".
				if(mAppPage != null){
					if(mAppPage.getPageUrl() != null && mAppPage.getPageUrl().length() > 0){
						//loaded url, but we still need to show refresh button
						mButtonRefresh.setVisibility(View.VISIBLE);
					}
					else if(url.contains("http") || url.contains("https")){
						mButtonRefresh.setVisibility(View.VISIBLE);
					}
					else{
						mButtonRefresh.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String urlFinal) {

				// Returning true stops the WebView from loading the link and false lets it load;
				// the progress bar shown here is hidden again in onPageFinished or on the modal
				// and external paths.
				mProgressBar.setVisibility(View.VISIBLE);
				////HOOK for MP3 - if the URL has an mp3 play that mp3
				if (urlFinal.endsWith(".mp3")) {
					playMp3(urlFinal);
					return true;
				}
				// A link that contains the current address, such as the current URL plus "#top",
				// is swallowed so the page does not reload itself.
				if(urlFinal.contains(view.getUrl())) {
					return true;
				}

				//itunes rating
				if(urlFinal.contains("zenvalin://action/itunes-review")){
					finish();
					if(shelfActivity != null) {
						shelfActivity.rateUs();
					}
					return true;
				}
				//subscription
				if(urlFinal.contains("zenvalin://action/subscriptions-dialog")){
					finish();
					if(shelfActivity != null) {
						shelfActivity.openSubscribeScreen();
					}
					return true;
				}
				//close vue
				if(urlFinal.contains("zenvalin://action/close-issue")){
					finish();
					return true;
				}
				if(urlFinal.contains("zenvalin://action/social-share")){
					share();
					return true;
				}

				if(urlFinal.contains("zenvalin://action/back")){
					finish();
					return true;
				}

				if(urlFinal.contains("auth")){
					String url = "javascript:window.location.reload( true )";
				}

				// The mailto fields are copied into a send intent; the type message/rfc822 keeps
				// the chooser to mail apps.
				if(urlFinal.startsWith("mailto:")){
					MailTo mt = MailTo.parse(urlFinal);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
					i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
					i.putExtra(Intent.EXTRA_CC, mt.getCc());
					i.setType("message/rfc822");
					startActivity(Intent.createChooser(i, "Send Email Using: "));
					return true;
				}
				if(urlFinal.startsWith("tel:")){
					// For "tel:+123" the dialog shows "+123"; the dialer opens only on YES and
					// ACTION_DIAL fills in the number without placing the call.
					String phonenumber = urlFinal.replace("tel:", "");
					new AlertDialog.Builder(AppMessageActivity.this)
							.setTitle(R.string.ALERT_MESSAGE_TITLE)
							.setMessage("do you want to call this number : " + phonenumber + "?")
							.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										Intent dialIntent = new Intent(Intent.ACTION_DIAL);
										dialIntent.setData(Uri.parse(urlFinal));
										startActivity(dialIntent);
									} catch (Exception e) {
										Log.e(TAG, "error : " + e.getMessage());
										LogManager.getInstance().addLog("warning", "AppMessage", "error open tel: " + e.getLocalizedMessage());
									}
								}
							})
							.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
					return true;
                }

				// Any other link goes through the URL wrapper: file links and web-referrer links
				// load in place, modal-referrer links open a modal, and any other valid referrer
				// opens the original URL externally.
				ZenvalinURL url = new ZenvalinURL(urlFinal);
				if (url.isValid()){
					if (url.isFile()) { return false; }

					// journal referrer
					if (url.getReferrer() == ZenvalinURL.REFERRER_MODALLY) {
						// Open the link in a modal view
						openLinkInModal(url.toString());
                        mProgressBar.setVisibility(View.INVISIBLE);
						return true;
					}

					// web referrer
					if (url.getReferrer() == ZenvalinURL.REFERRER_WEBVIEW) {
						// Open the link in the internal view
						return false;
					}

					// Unknown referrer, open the url stored in the package
					openLinkInExternalBrowser(url.getOriginalUrl());
                    mProgressBar.setVisibility(View.INVISIBLE);
					return true;
				}

				// A URL the wrapper rejects is blocked and nothing opens.
				return true;
			}

		};
		mWebView.setWebViewClient(webViewClient);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		jockey.configure(mWebView);

		jockey.setWebViewClient(webViewClient);
		CookieManager cookieManager = CookieManager.getInstance();
		// Third-party cookies are accepted for this WebView, for example for iframes served from
		// other hosts.
		cookieManager.setAcceptThirdPartyCookies(mWebView, true);

		// Title and icon are set before loading so the header is ready when the content appears.
		validatePage();

		if(mAppPage != null) {
			// URL pages skip setupAction, so the action button keeps its layout state and the
			// tablet tap-to-close is not wired.
			if (mAppPage.getPageUrl() != null && mAppPage.getPageUrl().length() > 0) {
				loadWebViewArticle();
			} else {
				setupAction();
				loadWebViewFromString();
			}
		}
	}

	private void loadWebViewArticle(){
		mWebView.loadUrl(mAppPage.getPageUrl());
	}

	/**
	 * The wrapper takes the page's bgcolor, which must be a form Color.parseColor accepts, such as
	 * "#1a2b3c" or a color name, or it throws; the HTML is loaded with no base URL, so relative
	 * links have nothing to resolve against.
	 */
	private void loadWebViewFromString(){
		String bgColor = getHtmlBodyColor();
		if(bgColor != null && bgColor.length() > 0) {
			mLayoutWrapper.setBackgroundColor(Color.parseColor(bgColor));
		}
		String body = mAppPage.getPageHtml();
		mWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
	}

	/**
	 * Returns the first single-quoted bgcolor attribute anywhere in the HTML, ignoring case:
	 * "<body BGCOLOR='#1a2b3c'>" gives "#1a2b3c", while a double-quoted value does not match and
	 * gives null.
	 */
	private String getHtmlBodyColor(){
		String htmlBody = mAppPage.getPageHtml();
		Pattern bgTagPatt = Pattern.compile("bgcolor='([^']*)'", Pattern.CASE_INSENSITIVE);
		Matcher bgColor = bgTagPatt.matcher(htmlBody);
		if (bgColor.find()){
			return bgColor.group(1);
		}

		return null;
	}

	@Optional
	@OnClick(R.id.button_close)
	public void closeButtonPressed(View v){
		finish();
	}

	/**
	 * URL pages reload; HTML pages reload only after navigating to an http address, otherwise the
	 * stored HTML is rendered again.
	 */
	@OnClick(R.id.button_refresh)
	public void refreshButtonPressed(View v){
		if(mAppPage.getPageUrl() != null && mAppPage.getPageUrl().length() > 0){
			mWebView.reload();
		}
		else{
			String currentUrl = mWebView.getUrl();
			if(currentUrl.contains("http") || currentUrl.contains("https")){
				mWebView.reload();
			}
			else {
				loadWebViewFromString();
			}
		}
	}

	@OnClick(R.id.button_back)
	public void backButtonPressed(View v){
		mWebView.goBack();
	}

	@OnClick(R.id.button_forward)
	public void forwardButtonPressed(View v){
		mWebView.goForward();
	}

	/**
	 * Logs the page id and the visible button label, closes the popup, then routes by the page
	 * action code; sign-up and sign-in open the profile instead when a reader session exists, and
	 * code 0 or unknown codes only close.
	 */
	@OnClick(R.id.button_action)
	public void actionButtonPressed(View v){
		Bundle params = new Bundle();
		params.putString("message_id", mAppPage.getPageId());
		params.putString("message_action", mButtonAction.getText().toString());
		AnalyticManager.getInstance().logEvent("open_app_page_action", params);

		finish();
		int action = mAppPage.getPageAction();
		switch (action) {
			case 1: // subscribe
			case 2: // buy issue
				if(shelfActivity != null) {
					shelfActivity.openSubscribeScreen();
				}
				break;
			case 3: // sign up
				if (Reader.getInstance().isUserSession()) {
					if(shelfActivity != null) {
						shelfActivity.openProfileScreen();
					}
				} else {
					if(shelfActivity != null) {
						shelfActivity.openSignUpScreen();
					}
				}
				break;
			case 4: // sign in
				if (Reader.getInstance().isUserSession()) {
					if(shelfActivity != null) {
						shelfActivity.openProfileScreen();
					}
				} else {
					if(shelfActivity != null) {
						shelfActivity.openSignInScreen();
					}
				}
				break;
			case 5: // email editor
				if(shelfActivity != null){
					shelfActivity.sendEmail();
				}
				break;
		}
	}

	/**
	 * On tablets a tap on the container closes the popup with a fade; the action codes below give
	 * the button the same meaning that actionButtonPressed acts on, and codes not listed leave the
	 * button as laid out.
	 */
	private void setupAction(){
		if(AppConfiguration.getDeviceType().equals("tablet")){
			mLayoutContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out_fast);
				}
			});
		}
		if(mAppPage != null) {
			int action = mAppPage.getPageAction();
			switch (action) {
                case 0: // open app
                    mButtonAction.setVisibility(View.GONE);
                    break;
				case 3: // sign up
					mButtonAction.setVisibility(View.VISIBLE);
					mButtonAction.setText(sActionSignUp);
					break;
				case 4: // sign in
					mButtonAction.setVisibility(View.VISIBLE);
					mButtonAction.setText(sActionSignIn);
					break;
				case 2: // buy issue
					mButtonAction.setVisibility(View.VISIBLE);
					mButtonAction.setText(sActionBuy);
					break;
				case 1: // subscribe
					mButtonAction.setVisibility(View.VISIBLE);
					mButtonAction.setText(sActionSubscrbe);
					break;
				case 5: // email editor
					mButtonAction.setVisibility(View.VISIBLE);
					mButtonAction.setText(sActionContact);
					break;
			}
		}
	}

	/**
	 * With a title, sets it and either hides the icon for "none" or looks the icon name up as a
	 * drawable, where an unknown name resolves to 0; an empty title hides both views but keeps
	 * their space.
	 */
	private void validatePage(){
		if(mAppPage!= null) {
			String title = mAppPage.getPageTitle();
			if (title != null && title.length() > 0) {
				mTextPage.setText(title);
				if (mAppPage.getPageIcon().equals("none")) {
					//hide image container
					mImagePage.setVisibility(View.GONE);
				} else {
					int resImage = getResources().getIdentifier(mAppPage.getPageIcon(), "drawable", getPackageName());
					mImagePage.setImageResource(resImage);
				}
			} else {
				mTextPage.setVisibility(View.INVISIBLE);
				mImagePage.setVisibility(View.INVISIBLE);
			}
		}
	}

    public void openLinkInModal(String link) {
        openModalWebView(link);
    }

    /**
     * The link is first passed through ShareManager.updateUrl and nothing opens when that returns
     * null; if no app handles the view intent, the original link opens in a modal instead.
     */
    public void openLinkInExternalBrowser(String link) {
        String updateLinkString = ShareManager.getInstance().updateUrl(link);
        if (updateLinkString != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLinkString));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Log.d("error", e.getMessage());
                openLinkInModal(link);
            }
        }
    }

    /**
     * Called by page JavaScript on a thread other than the UI thread, so WebView work is posted
     * through webViewLoadUrl.
     */
    private class JavaScriptInterface{
		Context mContext;

		JavaScriptInterface(Context c){
			this.mContext = c;
		}

		@JavascriptInterface
		public void getUrls(String urls){

			// Empty sources are kept in the split so the index stays aligned with the page's
			// iframes: for "a,,b" the third source gets index 2.
			String[] sources = urls.split(",");
			int index = 0;
			for(String src : sources) {
				if (src.length() > 0) {
					Uri uri = Uri.parse(src);
					List<String> segments = uri.getPathSegments();
					// only the app's own host receives the reader's email and token
					if (AppConfiguration.backendHost("www.publisher.example").equals(uri.getHost()) && segments.size() >= 3 && segments.get(0).equals("readers") && segments.get(1).equals("iframe") && segments.get(2).equals("[READER_EMAIL]")) {
						String path = uri.getPath();
						// Without a session, both placeholders become "anonymous".
						String email = "anonymous";
						String token = "anonymous";
						if (Reader.getInstance().isUserSession()) {
							Reader currentReader = Reader.getInstance();
							email = currentReader.email;
							token = currentReader.token;
						}
						path = path.replace("[READER_EMAIL]", email);
						path = path.replace("[READER_AUTH_TOKEN]", token);
						final Uri.Builder builder = new Uri.Builder();
						builder.scheme(uri.getScheme())
								.encodedAuthority(uri.getEncodedAuthority())
								.path(path);
						// quotes would end the javascript string literal
						String safeSrc = builder.build().toString().replace("'", "%27");
						// The index picks the iframe by its position in the document, matching the
						// order the scan collected them in.
						String newUrl = "javascript:var iframe = document.getElementsByTagName('iframe')[" + index + "]; iframe.setAttribute('src', '" + safeSrc + "');";
						// Load the full new url
						webViewLoadUrl(newUrl);
					}
				}
				// index follows the position of the iframe in the page
				index++;
			}
		}
	}

	/**
	 * Posts to the WebView's own thread, since WebView methods must run there and bridge calls
	 * arrive elsewhere.
	 */
	private void webViewLoadUrl(final String uri){
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(uri);
			}
		});
	}

	/**
	 * Array.toString joins the sources with commas, which is the separator getUrls splits on.
	 */
	private void webViewCheckLoginParams(){
		/* load javascript that loop throught all iframe in the page and
			get all iframe src. src will be pass to javascript interface where
		 	we will replace [READER_EMAIL] and [READER_AUTH_TOKEN] token with
		  	reader email and auth_token
		  */
		String url = "javascript:(function(){" +
				"var iframes = document.getElementsByTagName('iframe');" +
				"var urls = [];" +
				"for(var i=0; i < iframes.length; i++) {" +
				"urls.push(iframes[i].src);" +
				"};" +
				"Android.getUrls(urls.toString());" +
				"})();";
		mWebView.loadUrl(url);
	}

	/**
	 * Writes a screenshot, then shares the page URL, the title "AppName - PageTitle" and the
	 * screenshot path, which must stay the same as the one takeScreenshot builds.
	 */
	public void share(){
		String _storagePath = AppConfiguration.getCacheDirectory();
		_storagePath += File.separator + "screenshots-app-pages";
		String filepath = _storagePath + File.separator + "screenshot-app-page.jpg";

		takeScreenshot(mWebView);

		String shareUrl = mAppPage.getPageUrl();
		String shareTitle = Settings.getInstance().getAppName() + " - " + mAppPage.getPageTitle();
		ShareItem shareItem = new ShareItem(shareUrl, shareTitle, filepath);
		ShareManager.getInstance().share(this, shareItem);
	}

	/**
	 * Draws the WebView at its current size into an ARGB bitmap saved as JPEG at quality 100; the
	 * view must be laid out, since createBitmap throws for a zero width or height.
	 */
	private File takeScreenshot(WebView webView){
		String _storagePath = AppConfiguration.getCacheDirectory();
		_storagePath += File.separator + "screenshots-app-pages";
		String filepath = _storagePath + File.separator + "screenshot-app-page.jpg";
		File screenshotFile = new File(filepath);
		screenshotFile.getParentFile().mkdirs();

		try {
			// an earlier screenshot is written over
			if (screenshotFile.exists() || screenshotFile.createNewFile()) {
				Bitmap bm = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas bigcanvas = new Canvas(bm);
				webView.draw(bigcanvas);
				try {
					FileOutputStream outputStream = new FileOutputStream(screenshotFile);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "failed create screenshot file");
				LogManager.getInstance().addLog("warning", "AppMessage", "share: failed create screenshot file");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return screenshotFile;
	}

	/**
	 * One player is reused for all mp3 links; the URL field remembers the last one started.
	 */
	private MediaPlayer mediaPlayer;
	private String mediaPlayerUrl;

	@Override
	protected void onDestroy() {
		// Frees the player's native resources before the activity goes away.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void playMp3(String url){
		// A repeat of the last URL is ignored, even after it has finished playing.
		if(url.equals(mediaPlayerUrl)){
			//already playing mp3
			return;
		}

		mediaPlayerUrl = url;
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		else{
			// A reused player is reset to its idle state, because setDataSource is only allowed
			// there.
			mediaPlayer.reset();
		}

		try{
			mediaPlayer.setDataSource(mediaPlayerUrl);
			// buffers off the UI thread and starts once prepared
			mediaPlayer.setOnPreparedListener(MediaPlayer::start);
			mediaPlayer.prepareAsync();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		catch (IllegalStateException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}



	}
}
