/*
 * Shows articles in a swipeable pager, opened at the article whose id arrives in the intent. The
 * action bar closes the screen, shares the current article and drives whichever WebView was last
 * reported through invalidateOptionsMenuWithWebView. The back and forward menu items follow that
 * web view's history, and sharing reads the same manager article list the pager position was
 * computed against. A single MediaPlayer streams audio on request and is released on destroy, and
 * a one-time tutorial overlay appears a second after creation when tutorials are enabled.
 */
package com.zenvalin.magazine.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.fragments.ArticleFragmentStatePagerAdapter;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.ArticleStreamingContentManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.models.Article;
import com.zenvalin.magazine.models.ShareItem;
import com.zenvalin.magazine.utils.helper.ToolbarHelper;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleActivity extends BaseActivity {

    private static final String TAG = ArticleActivity.class.getSimpleName();
    @BindView(R.id.viewPager) ViewPager mViewPager;
    @BindView(R.id.layoutTutorial) RelativeLayout mLayoutTutorial;
    @BindView(R.id.textViewTutorial) TextView mTextViewTutorial;
    @BindString(R.string.TUTORIAL_ARTICLE)
    String sTutorialArticle;
    private ActionBar actionBar;
    /**
     * The last web view handed in. It stays null until then, which makes back, forward, refresh
     * and share do nothing.
     */
    private WebView webView;
    /**
     * May stay null when no shelf activity instance is registered or its weak reference has been
     * cleared.
     */
    public ShelfActivity shelfActivity;
    private MediaPlayer mediaPlayer;
    /**
     * Address of the audio currently loaded or loading. It is null when nothing is loaded or the
     * last attempt failed, so the same address can be requested again.
     */
    private String mediaPlayerUrl;

    // =========== Activity Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the base class logs the screen title during its own
        // onCreate.
        screenTitle = "screen_article";
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().setArticleActivityInstance(this);
        setContentView(R.layout.activity_article);
        // Binding must follow setContentView because it looks views up in the decor view.
        ButterKnife.bind(this);
        setupActionBar();
        setupViewPager();

        WeakReference<ShelfActivity> weakReferenceShelfActivity = ActivityManager.getInstance().getShelfActivityInstance();
        if(weakReferenceShelfActivity != null) shelfActivity = weakReferenceShelfActivity.get();

        final Handler handler = new Handler();
        // The tutorial check runs one second after creation, on the thread that created the
        // handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViewTutorial();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Released here because the player holds native resources and may still be streaming.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    // ============== Menu Override

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modal_webview, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // Mutating first gives this icon its own state, so the tint does not spread to
                // other drawables loaded from the same resource.
                drawable.mutate();
                drawable.setColorFilter(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), PorterDuff.Mode.SRC_ATOP);
            }
            MenuItem mi=menu.getItem(i);
            if (mi.getItemId() == R.id.action_share) {
                mi.setVisible(com.zenvalin.magazine.models.Bundle.getInstance().isEnableShareArticle());
            }
            // Back and forward start hidden and disabled, and they stay that way while no web view
            // has been reported.
            if (mi.getItemId() == R.id.action_back ||
                    mi.getItemId() == R.id.action_forward) {
                mi.setEnabled(false);
                mi.setVisible(false);
            }
            // Example: a page that can go back but not forward leaves both items visible, with
            // back enabled and forward disabled. With no history in either direction, both stay
            // hidden.
            if (webView != null) {
                if (mi.getItemId() == R.id.action_back) {
                    mi.setEnabled(webView.canGoBack());
                } else if (mi.getItemId() == R.id.action_forward) {
                    mi.setEnabled(webView.canGoForward());
                }
                // Navigation items are shown only once the web view has history
                if (mi.getItemId() == R.id.action_back ||
                        mi.getItemId() == R.id.action_forward) {
                    if (webView.canGoBack() || webView.canGoForward()) {
                        mi.setVisible(true);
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
        if (item.getItemId() == R.id.action_back) {
            back();
            return true;
        }
        if (item.getItemId() == R.id.action_forward) {
            forward();
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            share();
            return true;
        }
        // The home button shows a close icon, so it finishes the screen rather than navigating up.
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    //  ============= Actions

    public void invalidateOptionsMenuWithWebView(WebView webView) {
        // A null argument is ignored and the stored web view is kept. A non-null one is stored and
        // the menu is rebuilt through onCreateOptionsMenu.
        if (webView != null) {
            this.webView = webView;
            invalidateOptionsMenu();
        }
    }

    private void close() {
        finish();
    }

    private void back() {
        if (webView != null) {
            webView.goBack();
        }
    }

    private void forward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    private void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void share() {
        if (webView != null) {
            // The pager position is used as an index into the streaming manager's article list, so
            // both must hold the same articles in the same order.
            int currentItem = mViewPager.getCurrentItem();
            List<Article> articles = ArticleStreamingContentManager.getInstance().getArticles();
            if (articles != null) {
                Article article = articles.get(currentItem);
                if (article != null) {
                    final String articleUrl = article.getArticleUrl();
                    if (articleUrl != null) {
                        // Only the article URL is shared; the other two ShareItem arguments are
                        // left null.
                        ShareItem shareItem = new ShareItem(articleUrl, null, null);
                        ShareManager.getInstance().share(this, shareItem);

                        // Build and log analytics event

                        Bundle bundle = new Bundle();
                        // Bundle here is the Android parameter bundle; the app's configuration
                        // Bundle is always written with its full package name in this class.
                        bundle.putString("article_id", String.valueOf(article.getArticleId()));
                        bundle.putString("article_parent_id", article.getArticleLocaleParentId());
                        bundle.putString("article_folder_id", article.getArticleFolderId());
                        bundle.putString("article_share_url", articleUrl);

                        AnalyticManager.getInstance().logEvent("share_article", bundle);
                    }
                }
            }
        }
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(com.zenvalin.magazine.models.Bundle.getInstance().getAppNavBackgroundColor()));
            Drawable actionbarIcon = getResources().getDrawable(R.drawable.ic_ab_close, getTheme());
            ToolbarHelper.colorizeActionbarWithIcon(actionBar, com.zenvalin.magazine.models.Bundle.getInstance().getAppNavButtonColor(), actionbarIcon, this);
        }
    }

    private void setupViewPager() {
        ArticleFragmentStatePagerAdapter articleFragmentStatePagerAdapter = new ArticleFragmentStatePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(articleFragmentStatePagerAdapter);
        // A missing extra yields id 0, which is then looked up like any other id.
        Long articleID = getIntent().getLongExtra("articleId", 0);
        Article article = ArticleStreamingContentManager.getInstance().getArticleById(articleID);
        List<Article> articles = ArticleStreamingContentManager.getInstance().getArticles();

        // Find the page of the requested article
        int position = 0;
        // Counts entries until one equals the requested article. For a list of five where the
        // third matches, the pager opens at position 2.
        for(Article item : articles) {
            if (item.equals(article)) {
                break;
            }
            position++;
        }
        mViewPager.setCurrentItem(position);
    }

    // ============== Tutorial

    private void setupViewTutorial() {
        // The decision is taken once, so showing the overlay and saving the flag use the same
        // answer.
        boolean isNeededShowTutorial = isNeedShowTutorial();
        mTextViewTutorial.setText(sTutorialArticle);
        mLayoutTutorial.setVisibility(isNeededShowTutorial ? View.VISIBLE : View.GONE);
        if (isNeededShowTutorial) {
            // Saving the flag on first display means every later visit hides the overlay.
            SharedPreferenceManager.getInstance().saveBooleanWithKey(AppConfiguration.KEY_TUTORIAL_ARTICLE, true);
        }
    }

    private boolean isNeedShowTutorial() {
        boolean isNeedShowTutorial = false;
        if (com.zenvalin.magazine.models.Bundle.getInstance().isEnableAppTutorials()) {
            // True only when tutorials are enabled and the flag has never been saved, since the
            // stored default is false.
            isNeedShowTutorial = SharedPreferenceManager.getInstance().getBooleanWithKey(AppConfiguration.KEY_TUTORIAL_ARTICLE, false) == false;
        }
        return isNeedShowTutorial;
    }

    // ============== Media Player

    public void playMp3(String url) {
        // A repeat request for the address already loaded or loading is ignored, so playback is
        // not restarted.
        if (mediaPlayerUrl != null && url.equals(mediaPlayerUrl)) {
            return;
        }
        mediaPlayerUrl = url;
        // One player is reused. It is created on first use and otherwise reset to idle so it
        // accepts a new data source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(mediaPlayerUrl);
            // buffers off the UI thread and starts once prepared
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // after a failure a later request for the same audio tries again
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mediaPlayerUrl = null;
                return false;
            });
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // A synchronous failure while setting up clears the address, so the next request for
            // it is not skipped as a duplicate.
            e.printStackTrace();
            mediaPlayerUrl = null;
        }
    }

    /**
     * URL validation and rewriting happen in the base class before the modal screen starts.
     */
    public void openLinkInModal(String url) {
        // Open link in ModalActivity
        openModalWebView(url);
    }
}
