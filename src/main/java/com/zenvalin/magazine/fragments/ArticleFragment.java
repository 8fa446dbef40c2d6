package com.zenvalin.magazine.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.ArticleActivity;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.ArticleStreamingContentManager;
import com.zenvalin.magazine.managers.EncryptManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.managers.TimerManager;
import com.zenvalin.magazine.models.Article;
import com.zenvalin.magazine.models.Asset;
import com.zenvalin.magazine.utils.events.DownloadAssetCompleteEvent;
import com.zenvalin.magazine.utils.events.DownloadAssetErrorEvent;
import com.zenvalin.magazine.utils.helper.DateFormatter;
import com.zenvalin.webview.ZenvalinURL;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows a single article in a web view.
 */

public class ArticleFragment extends Fragment
{
    /**
     * Log tag used when opening the dialer fails.
     */
    private static final String TAG = "ArticleFragment";
    /**
     * Article currently shown; set from the arguments in onCreateView and replaced when a
     * related-article link is tapped, so later reloads, analytics and related-article lookups use
     * the newest one.
     */
    private Article article;
    /**
     * Host activity taken from ActivityManager's weak reference and then held directly; it stays
     * null when that reference is absent, and the link handlers, dialogs and fullscreen client all
     * call through it.
     */
    private ArticleActivity articleActivity;
    /**
     * Bundle key shared by newInstance, which writes the article id, and onCreateView, which reads
     * it.
     */
    private static final String ARG_ARTICLE_ID = "article_id";
    // timer
    private TimerManager timerManager;
    // visible hint
    private boolean isViewVisible = false;
    @BindView(R.id.placeholder_layout) RelativeLayout mPlaceholderLayout;
    @BindView(R.id.webView) WebView mWebView;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    /**
     * Label for the injected related-articles widget, written into the script between single
     * quotes.
     */
    @BindString(R.string.ARTICLE_RELATED_ARTICLES) String sRelatedArticles;

    /**
     * A public no-argument constructor lets the framework recreate the fragment, so the article id
     * travels in the arguments bundle rather than a constructor parameter.
     */
    public ArticleFragment() {}

    /**
     * Use this factory method to create a new instance of ArticleFragment
     * {@link ArticleFragment}.
     *
     * @param articleId The id of the article to load in the activity
     * @return A new instance of fragment {@link ArticleFragment}.
     */
    public static ArticleFragment newInstance(Long articleId)
    {
        // putLong unboxes articleId, so a null Long throws NullPointerException here.
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        // Binding butterKnife
        ButterKnife.bind(this, view);

        // grabbing article activity and registering
        WeakReference<ArticleActivity> articleActivityInstance = ActivityManager.getInstance().getArticleActivityInstance();
        // ActivityManager may return no reference, which leaves articleActivity null.
        if (articleActivityInstance != null) {
            articleActivity = articleActivityInstance.get();
        }

        // setup del web view
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must stay enabled because invalidateUrls and generateRelatedArticles both
        // work through evaluateJavascript.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        // The page stays hidden until onPageFinished, so it appears only after its links are
        // rewritten; offline with missing assets it stays hidden behind the placeholder.
        mWebView.setVisibility(View.INVISIBLE);

        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Setup chrome client
        mWebView.setWebChromeClient(new CustomWebChromeClient());

        // setup web client
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlFinal) {
                // The progress bar is shown for every navigation attempt and is hidden again by
                // onPageFinished or by the modal and leave-app branches below.
                mProgressBar.setVisibility(View.VISIBLE);

                // handle local schemes
                if (urlFinal.contains("zenvalin://article/related-article")) {
                    // A related-article link without article_id is still consumed, and nothing
                    // changes.
                    if (urlFinal.contains("article_id")) {
                        // grab the article id and load it
                        String articleIdText = urlFinal.replace("zenvalin://article/related-article?article_id=", "");

                        Long articleId = Long.valueOf(articleIdText);

                        Article article = ArticleStreamingContentManager.getInstance().getArticleById(articleId);

                        // An unknown id leaves the current article and page unchanged.
                        if (article != null) {
                            // Replacing the field makes onPageFinished, onPause and the download
                            // event handler work on the new article.
                            ArticleFragment.this.article = article;

                            // check if is streaming or not
                            if (ArticleStreamingContentManager.getInstance().isAllAssetsDownloaded(article)) {
                                loadFromArticle(article);
                            } else {
                                // The page is loaded at once with whatever assets exist, and the
                                // completion handler reloads it when the last asset arrives;
                                // unlike loadArticle, this path does not check the network.
                                loadFromArticle(article);

                                // load content
                                if (!EventBus.getDefault().isRegistered(ArticleFragment.this)) {
                                    // The guard is needed because EventBus throws if the same
                                    // subscriber registers twice.
                                    EventBus.getDefault().register(ArticleFragment.this);
                                }

                                // download assets
                                List<Asset> assets = ArticleStreamingContentManager.getInstance().getAssetsByArticle(article);

                                // Hands the article's assets to the manager's download queue;
                                // completion and errors come back as EventBus events handled
                                // below.
                                ArticleStreamingContentManager.getInstance().checkAssetsQueue(assets);
                            }
                        }
                    }

                    // the article is loaded above; the web view does not follow the link itself
                    return true;
                }

                // Audio links are played by the activity instead of being navigated to.
                if (urlFinal.endsWith(".mp3")) {
                    articleActivity.playMp3(urlFinal);

                    return true;
                }

                // links to the page already shown are ignored
                if (urlFinal.contains(view.getUrl())) {
                    return true;
                } else if (urlFinal.contains("zenvalin://action/itunes-review")) {
                    // The rating and subscription actions close the reader first and then call the
                    // shelf activity.
                    articleActivity.finish();
                    articleActivity.shelfActivity.rateUs();
                    return true;
                } else if (urlFinal.contains("zenvalin://action/subscriptions-dialog")) {
                    articleActivity.finish();
                    articleActivity.shelfActivity.openSubscribeScreen();
                    return true;
                } else if (urlFinal.contains("zenvalin://action/close-issue")) {
                    articleActivity.finish();
                    return true;
                } else if (urlFinal.contains("zenvalin://action/social-share")) {
                    // Sharing keeps the reader open, unlike the other action schemes.
                    articleActivity.share();
                    return true;
                } else if (urlFinal.contains("zenvalin://action/back")) {
                    articleActivity.finish();
                    return true;
                }

                if (urlFinal.startsWith("mailto:")) {
                    // MailTo splits the link into recipient, body, subject and cc; the recipient
                    // goes into a one-element array because EXTRA_EMAIL expects a string array.
                    MailTo mt = MailTo.parse(urlFinal);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    i.setType("message/rfc822");
                    articleActivity.startActivity(Intent.createChooser(i,"Send Email Using: "));

                    return true;
                }

                if (urlFinal.startsWith("tel:")) {
                    // The question shows only the number, without the scheme, while the dial
                    // intent uses the full tel: URL.
                    final String phoneNumberFinal = urlFinal.replace("tel:", "");

                    // Asks before leaving the article; the NO button does nothing, so the dialog
                    // just closes.
                    new AlertDialog.Builder(articleActivity)
                            .setTitle(R.string.ALERT_MESSAGE_TITLE)
                            .setMessage("do you want to call this number : " + phoneNumberFinal + "?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // rather than placing the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse(urlFinal));
                                        articleActivity.startActivity(intent);
                                    } catch (Exception e) {
                                        // A failure, such as no dialer app, is logged to Logcat
                                        // and to LogManager instead of crashing.
                                        Log.e(TAG, "error : " + e.getMessage());
                                        LogManager.getInstance().addLog("warning", "ArticleReader", "error open tel: " + e.getLocalizedMessage());
                                    }
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

                    return true;
                }

                // From here on the link is an ordinary URL, and ZenvalinURL decides how it is
                // handled.
                ZenvalinURL url = new ZenvalinURL(urlFinal);

                if (!url.isValid()) {
                    // Invalid URLs are consumed, so nothing loads.
                    return true;
                }

                // local files are loaded by the web view
                if (url.isFile()) {
                    return false;
                }

                // links with the modal referrer open inside the app
                if (url.getReferrer() == ZenvalinURL.REFERRER_MODALLY) {
                    // The modal receives url.toString() rather than the original URL; the progress
                    // bar is hidden here because no page loads in this WebView.
                    articleActivity.openLinkInModal(url.toString());
                    mProgressBar.setVisibility(View.INVISIBLE);
                    return true;
                }

                // links with this referrer are loaded by the web view
                if (url.getReferrer() == ZenvalinURL.REFERRER_WEBVIEW) {
                    // invalidateUrls tags links with referrer=WebView or referrer=External; these
                    // branches act on the referrer ZenvalinURL reports, and every other case falls
                    // through to the prompt below.
                    return false;
                }

                // Any other URL asks before leaving the app; the WebView never loads it, so the
                // progress bar is hidden whichever answer is given.
                new AlertDialog.Builder(articleActivity).setMessage(articleActivity.getString(R.string.MESSAGE_ACTION_LEAVE_APP))
                        // user didn't want to leave app
                        .setNegativeButton(articleActivity.getString(R.string.TITLE_NO), (dialog, which) -> {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        })
                        // user wants to leave the app to open external url
                        .setPositiveButton(articleActivity.getString(R.string.TITLE_YES), (dialog, which) -> {
                            // The original URL is passed through ShareManager.updateUrl before the
                            // external ACTION_VIEW intent opens it.
                            String finalUrlString = ShareManager.getInstance().updateUrl(url.getOriginalUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrlString));
                            articleActivity.startActivity(intent);

                            mProgressBar.setVisibility(View.INVISIBLE);
                        }).show();

                // The link is consumed in this case too, since navigation happens only if the user
                // agrees.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Links are retagged after every load, including related-article reloads, because
                // each load replaces the DOM; the script skips links that already carry a
                // referrer.
                invalidateUrls();

                mProgressBar.setVisibility(View.INVISIBLE);
                // The page is revealed only now, ending the INVISIBLE state set in onCreateView.
                mWebView.setVisibility(View.VISIBLE);

                // related articles
                generateRelatedArticles();

                // The options menu is refreshed only for the page the user is looking at; hidden
                // neighbouring pages in the pager skip it.
                if (isViewVisible) {
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the default handling runs, so no error page or placeholder is shown.
                super.onReceivedError(view, request, error);
            }

        });

        // handle params
        long articleId = 0;
        // Without arguments the id stays 0, and the article lookup below decides whether anything
        // loads.
        if (getArguments() != null) {
            articleId = getArguments().getLong(ARG_ARTICLE_ID, 0);
        }

        // set the content
        if ((article = ArticleStreamingContentManager.getInstance().getArticleById(articleId)) != null) {
            // activate runs only when the lookup found an article; otherwise the WebView stays
            // blank and invisible.
            activate();
        }

        // setUserVisibleHint may have set the flag before the view was created; the timer for the
        // visible page is started here as well.
        if (isViewVisible) {
            startTimer();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // check timer
        int duration = 0;

        // duration stays 0 when no timer was ever created, and a 0 duration sends no analytics
        // event.
        if (timerManager != null) {
            duration = timerManager.stoppingTimer();
        }

        if (mWebView != null) {
            // Pauses the WebView along with the fragment; onResume resumes it.
            mWebView.onPause();

            // The event is logged only when the WebView exists, some time was measured and an
            // article is loaded.
            if (duration != 0 && article != null) {
                // set params
                Bundle params = new Bundle();
                params.putString("article_id", String.valueOf(article.getArticleId()));
                params.putString("article_parent_id", article.getArticleLocaleParentId());
                params.putString("article_folder_id", article.getArticleFolderId());
                params.putString("article_title", article.getArticleTitle());
                params.putInt("article_read_duration", duration);

                // track event
                AnalyticManager.getInstance().logEvent("read_article_details", params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // registered while the article's assets download
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering here stops download events from reloading a WebView whose view is
            // gone.
            EventBus.getDefault().unregister(this);
        }
    }

    private void startTimer() {
        // The TimerManager is created once and reused, so later visibility changes restart the
        // same instance.
        if (timerManager == null) {
            timerManager = new TimerManager();
        }

        // starting timer
        timerManager.startTimer();
    }

    /**
     * Check if the fragment is on the current page, if it is then set the options menu and start the timer.
     *
     * @param isVisibleToUser A boolean value
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The flag is stored so onCreateView and onPageFinished can act only for the visible page.
        isViewVisible = isVisibleToUser;

        if (isViewVisible) {
            // The menu refresh does nothing until both the view and an article exist.
            invalidateOptionsMenu();

            startTimer();
        }
    }

    /**
     * Iterate through the links and button widgets in the webview, set their target to _self
     * and tag them with a referrer parameter (External for _blank targets, WebView otherwise)
     */
    private void invalidateUrls() {
        // A link with target _blank and an href ending in .../a becomes target _self with
        // .../a?referrer=External, while .../a?b=1 becomes .../a?b=1&referrer=External, because
        // any text after the first ? selects & instead of ?. Links whose href already contains
        // "referrer" anywhere keep their href, so repeated loads do not append it twice. Links
        // with no target attribute (target '') match neither branch and stay unchanged. The same
        // rules apply to the link property of each button-widget element.
        mWebView.evaluateJavascript("" +
                        "javascript:" +
                        "for(var i = 0;i < document.links.length; i++){" +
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
                        "};" +
                        "", null);
    }

    /**
     * Generate related articles from the current article
     */
    private void generateRelatedArticles() {
        // The models Bundle class, written in full because android.os.Bundle is imported, switches
        // the feature on or off.
        if (com.zenvalin.magazine.models.Bundle.getInstance().isEnableRelatedArticles()) {
            List<Article> articles = ArticleStreamingContentManager.getInstance().getRelatedArticles(article, 5);

            // Nothing is injected when no related articles come back.
            if (articles.size() > 0) {

                List<JSONObject> articleList = new ArrayList<>();

                for (Article article : articles) {
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException skips the remaining fields of that object, yet the object is
                    // still added to the list.
                    try {
                        jsonObject.put("id", article.getArticleId());
                        jsonObject.put("date", DateFormatter.reformatEpochDate(article.getArticleDate()));
                        jsonObject.put("image", article.getArticleThumb());
                        jsonObject.put("title", article.getArticleTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    articleList.add(jsonObject);
                }

                String data = listToString(articleList);

                // The label and the encoded list are placed between single quotes, and the widget
                // is appended to the first page-widget element, so the page must contain one.
                final String script = "javascript:" +
                        "var relatedArticles = document.createElement('related-articles-widget');" +
                        "relatedArticles.setAttribute('label', '" + sRelatedArticles + "');" +
                        "relatedArticles.setAttribute('articles', '" + data + "');" +
                        "document.getElementsByTagName('page-widget')[0].appendChild(relatedArticles);";

                mWebView.evaluateJavascript(script, null);
            }
        }

    }

    /**
     * Converts the parameters to a string
     *
     * @param articles A list of objects
     * @return The list as a base64 encoded string
     */
    private String listToString(List<JSONObject> articles){
        // List.toString wraps each JSONObject's compact JSON in brackets, separated by ", ", so
        // two articles give text like [{"id":1,...}, {"id":2,...}], which is valid JSON array text
        // before it is encoded.
        String list = articles.toString();

        // base64 encode content
        return EncryptManager.base64Encode(list);
    }

    private void invalidateOptionsMenu() {
        // Both the view and an article are needed; setUserVisibleHint and onPageFinished call this
        // and may run before either exists.
        if (mWebView != null && article != null) {
            // ask activity to refresh options menu
            if (articleActivity != null) {
                articleActivity.invalidateOptionsMenuWithWebView(mWebView);
            }
        }
    }

    private void activate() {
        // load content
        if (mWebView != null) {
            // Loading proceeds only once the WebView is bound.
            loadArticle();
        }
    }

    private void loadArticle() {
        // Three cases: with every asset present, the article loads offline; online, it loads at
        // once while missing assets download in the background and trigger a reload on completion;
        // offline with missing assets, only the placeholder shows and the WebView stays invisible.
        if (ArticleStreamingContentManager.getInstance().isAllAssetsDownloaded(article)) {
            loadFromArticle(article);
        } else if (ApplicationManager.getInstance().isNetworkConnected()) {
            loadFromArticle(article);

            // load content
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // download assets
            List<Asset> assets = ArticleStreamingContentManager.getInstance().getAssetsByArticle(article);

            ArticleStreamingContentManager.getInstance().checkAssetsQueue(assets);
        } else {
            mPlaceholderLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void loadFromArticle(Article article) {
        // The manager's path serves as the base URL, so relative asset references in the HTML
        // resolve against it.
        String path = ArticleStreamingContentManager.getInstance().getPath();

        // load content
        String html = article.getArticleHtml();

        mWebView.loadDataWithBaseURL(path, html, "text/html; charset=UTF-8", null, null);
    }

    public Article getArticle() {
        return article;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Subscribe
    public void onEventMainThread(DownloadAssetCompleteEvent event) {
        Asset asset = event.getAsset();

        // Events for other articles' assets are ignored; the ids are compared with equals on the
        // asset's id object.
        if (article != null
                && asset.getArticleId().equals(article.getArticleId())) {
            // The page reloads only when every asset is present, so completions of earlier assets
            // change nothing.
            if (ArticleStreamingContentManager.getInstance().isAllAssetsDownloaded(article)) {
                // load the article
                loadFromArticle(article);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(DownloadAssetErrorEvent event) {
        // Any asset error shows this toast, whatever article the asset belongs to.
        Context ctx = ApplicationManager.getInstance().getApplicationContext();
        Toast.makeText(ctx, "Failed to load the Article assets", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles WebView fullscreen content by adding the custom view over the activity's decor view
     * in immersive mode, then restoring the saved system UI flags when it is hidden.
     */
    public class CustomWebChromeClient extends WebChromeClient {

        // Something to provide the custom view upon
        private View mCustomView;

        // The callback to call once we're done with fullscreen
        private CustomViewCallback mCustomViewCallback;

        // Device orientation prior to going fullscreen
        private int mOriginalOrientation;

        // Visibility of the system bars before going fullscreen
        private int mOriginalSystemUiVisibility;

        /**
         * Requires an earlier onShowCustomView, which set mCustomView and mCustomViewCallback;
         * clearing both lets the next show start fresh.
         */
        @Override
        public void onHideCustomView() {
            // Remove view from the activity
            ((FrameLayout)articleActivity.getWindow().getDecorView()).removeView(mCustomView);

            // And nullify it so our logic is sound
            mCustomView = null;

            // Restore system visibility
            articleActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);

            // call the callback and nullify it
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }

        /**
         * A second show while one is active hides the current view and discards the new one
         * instead of stacking them.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // If a custom view is already showing, hide it instead of showing the new one
            if (mCustomView != null) {
                // call hide
                onHideCustomView();
                return;
            }

            // register the current view as custom
            mCustomView = view;

            // store old UI rules so it's possible to restore them later
            mOriginalSystemUiVisibility = articleActivity.getWindow().getDecorView().getSystemUiVisibility();

            // store original orientation
            mOriginalOrientation = articleActivity.getRequestedOrientation();

            // register the callback so we get notified when dismissed
            mCustomViewCallback = callback;

            // add the custom view to the activity layout
            ((FrameLayout)articleActivity.getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // set as immersive fullscreen
            articleActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
