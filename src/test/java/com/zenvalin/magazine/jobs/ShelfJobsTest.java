/*
 * Drives the shelf screen end to end under Robolectric. Each test starts ShelfActivity, takes the
 * ReactManager native module from its React context and calls its methods the way JS would, then
 * reads the app's replies from DeviceEventManagerModule's emitted events through JobSupport.events
 * and last(). The setup order matters: it calls JobSupport.server(), creates the Assets folder,
 * clears old events, starts the shelf, waits for the network, and only then calls loaded() and
 * waits for a SetState that lists issues. Every activity a test starts goes into started, so
 * closeScreens can tear it down. closeScreens also resets the TabManager tab, because that
 * singleton outlives the test.
 */
package com.zenvalin.magazine.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.EmittedEvent;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.AppMessageActivity;
import com.zenvalin.magazine.activities.ArticleActivity;
import com.zenvalin.magazine.activities.ModalActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.activities.SubscribeActivity;
import com.zenvalin.magazine.fragments.ArticleFragment;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.ArticleStreamingContentManager;
import com.zenvalin.magazine.managers.TabManager;
import com.zenvalin.magazine.models.Article;
import com.zenvalin.magazine.models.Asset;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.react.ReactManager;
import com.zenvalin.stubs.server.BackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shelf's jobs, started where the app starts them (the shelf's intent, the JS calls into
 * ReactManager, the side menu) on a shelf synced with the replacement backend; the test plays JS.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    /**
     * Controllers in the order start() built them, so index 0 is always the shelf. closeScreens
     * pauses, stops and destroys each one. A test that closes a screen early removes that screen's
     * entry, so it is not destroyed a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set in openShelf before every test; assertions read files and views through it.
     */
    private ShelfActivity shelf;
    /**
     * The ReactManager native module of the shelf's current React context; the tests call it in
     * place of the JS side.
     */
    private ReactManager js;

    /** A JS callback: keeps what it was answered. */
    private static class Answer implements Callback {
        /**
         * Stays null until the callback is invoked, so tests poll for non-null to know an answer
         * arrived. A second invocation overwrites it.
         */
        Object[] args;

        @Override
        public void invoke(Object... args) {
            // Keeps the whole argument array, so assertArrayEquals can compare every position at
            // once, for example {null, true}.
            this.args = args;
        }
    }

    @Before
    public void openShelf() throws Exception {
        // Runs before the shelf is built, so the backend JobSupport provides exists when the first
        // sync is requested.
        JobSupport.server();
        // The app makes its Assets folder once per process (StreamingContentManager); its
        // singletons outlive the files folder Robolectric gives each test.
        new File(ApplicationManager.getInstance().getFilesDir(), "Assets").mkdirs();
        // The emitted-events list is cleared here, so last() cannot match a SetState or other
        // event left over from an earlier test.
        DeviceEventManagerModule.getEmittedEvents().clear();
        // start() records the controller, which puts the shelf at index 0 of started.
        shelf = start(ShelfActivity.class, new Intent());
        // This assumes the React context already exists once setup() returns; otherwise the call
        // chain fails with a NullPointerException.
        js = shelf.getInstanceManager().getCurrentReactContext().getNativeModule(ReactManager.class);
        // Waiting for connectivity before loaded() keeps the first sync from starting while the
        // app still believes it is offline.
        JobSupport.waitFor("the backend reachable", () -> ApplicationManager.getInstance().isNetworkConnected());
        // JS has started: loaded() runs the first sync, which ends with the full SetState.
        js.loaded();
        // The wait needs the latest SetState to carry a non-empty issues array. A SetState without
        // issues does not end it.
        JobSupport.waitFor("the shelf data", () -> last("SetState") != null && ((ReadableMap) last("SetState")).getArray("issues").size() > 0);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Each screen goes through the lifecycle back to destroyed, so activities from this
            // test do not stay registered with the app's static managers.
            controller.pause().stop().destroy();
        }
        // TabManager is a singleton, so a test that switched to the articles tab would otherwise
        // start the next test on that tab.
        TabManager.getInstance().selectedTab = TabManager.TAB_LIBRARY;
    }

    // J2
    @Test
    public void openingTheShelfSyncsTheServersDataToJsAndStoresIt() throws Exception {
        // This is the full SetState from the sync run in openShelf.
        ReadableMap state = (ReadableMap) last("SetState");
        // The names are sorted first, so the check ignores the order in which the server or the
        // app lists issues.
        assertEquals(Arrays.asList("issue-1", "issue-2", "issue-3"), sorted(names(state.getArray("issues"))));
        assertEquals(2, state.getArray("banners").size());
        assertEquals(4, state.getArray("stories").size());
        assertEquals("#292929", state.getMap("bundle").getString("app_nav_background_color"));

        // The store's price of the paid issue follows as an IssuesEvent of the issues it changed.
        JobSupport.waitFor("the priced issue", () -> last("IssuesEvent") != null);
        // The event's array holds only the issues whose price changed; here its first entry is the
        // paid issue.
        ReadableMap priced = ((ReadableArray) last("IssuesEvent")).getMap(0);
        assertEquals("issue-2", priced.getString("name"));
        assertEquals("$4.99", priced.getString("price"));

        // The stored data.json is read from the app's files folder, and its manifest must list the
        // same three issues.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(shelf.getFileStreamPath("data.json").toPath())));
        assertEquals(3, data.getJSONArray("manifest").length());
        // Only the existence of small-data.json is checked, not its content.
        assertTrue(shelf.getFileStreamPath("small-data.json").exists());
    }

    // J3
    @Test
    public void shelfActionsCalledFromJsTakeEffectAndAreAnswered() {
        // The SetState count is taken before refresh, so the wait below needs a new sync rather
        // than the one from setup.
        int syncs = JobSupport.events("SetState").size();
        Answer refreshed = new Answer();
        js.refresh(refreshed);
        // The wait ends only when a new SetState has been emitted and refresh's callback has
        // answered.
        JobSupport.waitFor("the second sync", () -> JobSupport.events("SetState").size() > syncs && refreshed.args != null);
        assertArrayEquals(new Object[]{null, true}, refreshed.args);

        js.updateTab(TabManager.TAB_ARTICLES);
        // The condition is true at once. The call is there only for the work waitFor lets run
        // before returning, after which the tab and menu are read.
        JobSupport.waitFor("the menu", () -> true);
        assertEquals(TabManager.TAB_ARTICLES, TabManager.getInstance().selectedTab);
        // Account, contact, separator, ALL and the two article categories.
        assertEquals(6, sideMenu().getAdapter().getItemCount());

        Answer reset = new Answer();
        // Events are cleared before the reset, so the ArticlesEvent found afterwards can only come
        // from resetCategory.
        DeviceEventManagerModule.getEmittedEvents().clear();
        js.resetCategory(reset);
        JobSupport.waitFor("the articles of every category", () -> last("ArticlesEvent") != null && reset.args != null);
        // Four articles means every category's articles, compared with two when only Culture is
        // picked.
        assertEquals(4, ((ReadableMap) last("ArticlesEvent")).getArray("articles").size());
        assertArrayEquals(new Object[]{null, true}, reset.args);

        js.openSideMenu();
        DrawerLayout drawer = shelf.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn; computeScroll is what each frame runs.
        JobSupport.waitFor("the open side menu", () -> {
            // Each call advances the drawer's slide by one step; without it the drawer would never
            // become visible in the test.
            drawer.computeScroll();
            return drawer.isDrawerVisible(Gravity.START);
        });

        // After this JS error report, the test expects both stored data files removed and the
        // article store emptied.
        js.exceptionHandler("TypeError: undefined is not an object");
        assertFalse(shelf.getFileStreamPath("data.json").exists());
        assertFalse(shelf.getFileStreamPath("small-data.json").exists());
        assertEquals(0, ArticleStreamingContentManager.getInstance().getArticlesData().length());
    }

    // J13
    @Test
    public void pickingACategoryStreamsItsArticlesFromTheServer() throws Exception {
        // Article categories appear in the side menu only on the articles tab, so the tab is
        // switched first.
        js.updateTab(TabManager.TAB_ARTICLES);
        JobSupport.waitFor("the menu", () -> true);
        // Events are cleared so that the ArticlesEvent and CategoryEvent below come from the
        // Culture tap.
        DeviceEventManagerModule.getEmittedEvents().clear();
        clickMenu("Culture");
        JobSupport.waitFor("the Culture articles", () -> last("ArticlesEvent") != null && last("CategoryEvent") != null);

        // Ids are turned into strings and sorted, so the check is 502 then 504 whatever order the
        // stream used.
        assertEquals(Arrays.asList("502", "504"), sorted(ids(((ReadableMap) last("ArticlesEvent")).getArray("articles"))));
        assertEquals("Culture", ((ReadableMap) last("CategoryEvent")).getString("title"));
        JSONArray stored = ArticleStreamingContentManager.getInstance().getArticlesData();
        // The article store now holds only Culture's two articles, not the four it held before.
        assertEquals(2, stored.length());

        // Both Culture articles are stored, so there is nothing more to stream.
        Answer more = new Answer();
        // No wait follows, so the test expects this callback to be answered before
        // loadMoreStoryWithCallback returns.
        js.loadMoreStoryWithCallback(more);
        assertArrayEquals(new Object[]{"No More Articles", false}, more.args);

        // Every category, then Culture again: the store holds what each pick shows.
        pickCategory(shelf.getString(R.string.ALL_CATEGORIES_TITLE));
        assertEquals(4, ArticleStreamingContentManager.getInstance().getArticlesData().length());
        pickCategory("Culture");
        assertEquals(2, ArticleStreamingContentManager.getInstance().getArticlesData().length());
    }

    // J13, then a refresh whose bundle has fewer categories
    @Test
    public void aRefreshWithFewerCategoriesRebuildsTheMenuFromAll() throws Exception {
        js.updateTab(TabManager.TAB_ARTICLES);
        JobSupport.waitFor("the menu", () -> true);
        // Culture is selected before the sync that removes it, so the menu must be rebuilt from a
        // selected category that no longer exists.
        clickMenu("Culture");
        // The new bundle lists News as its only article category.
        BackendServer fewer = serverWith("app_categories_articles", new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "News").put("color", "#D32F2F")));
        // The backend address is saved so it can be restored. The next line points the app at the
        // single-category server for the refresh.
        String backend = System.getProperty(AppConfiguration.KEY_BACKEND);
        System.setProperty(AppConfiguration.KEY_BACKEND, fewer.baseUrl());
        try {
            // Counting before refresh lets the wait tell the new sync apart from earlier ones.
            int syncs = JobSupport.events("SetState").size();
            js.refresh(new Answer());
            JobSupport.waitFor("the sync with one category", () -> JobSupport.events("SetState").size() > syncs);
        } finally {
            // Restoring in finally means a failed wait cannot leave later tests talking to a
            // stopped server.
            System.setProperty(AppConfiguration.KEY_BACKEND, backend);
            fewer.stop();
        }
        // Account, contact, separator, ALL and News.
        assertEquals(5, sideMenu().getAdapter().getItemCount());
        // pickCategory throws if the ALL row is missing, and it waits for that row's articles.
        // This checks that the rebuilt menu still works.
        pickCategory(shelf.getString(R.string.ALL_CATEGORIES_TITLE));
    }

    // J14
    @Test
    public void openingAStoryShowsTheStoredArticleWithItsAssets() {
        // The article's photo is fetched again, as when it opens before its assets are downloaded
        Article library = ArticleStreamingContentManager.getInstance().getArticleById(501L);
        // The assets must first be stored, so the flags reset below are the only reason they look
        // missing.
        JobSupport.waitFor("the stored assets", () -> ArticleStreamingContentManager.getInstance().isAllAssetsDownloaded(library));
        for (Asset asset : ArticleStreamingContentManager.getInstance().getAssetsByArticle(library)) {
            // Each asset of article 501 is marked not downloaded and saved through the DAO.
            // Opening the article then goes down the refetch path.
            asset.setAssetStatusDownload(false);
            ApplicationManager.getInstance().getDaoSession().getAssetDao().update(asset);
        }
        // Article 501 is stored, so openStory starts ArticleActivity with its id as the articleId
        // extra.
        js.openStory(map("id", 501), new Answer());
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(501L, intent.getLongExtra("articleId", 0));

        ArticleActivity reader = start(ArticleActivity.class, intent);
        JobSupport.waitFor("the article page", () -> true);
        ArticleFragment page = null;
        // The reader can hold several ArticleFragments, so the loop keeps the one whose article id
        // is 501.
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment && ((ArticleFragment) f).getArticle().getArticleId() == 501L) page = (ArticleFragment) f;
        }
        assertNotNull(page);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page.getWebView()).getLastLoadDataWithBaseURL();
        assertTrue(loaded.baseUrl.startsWith("file://") && loaded.baseUrl.endsWith("/Assets/"));
        assertTrue(loaded.data.contains("<img src='lib-photo.png'>"));
        assertTrue(EventBus.getDefault().isRegistered(page));

        // A related article's link opens it in the page, which stays on the article
        assertTrue(shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), "zenvalin://article/related-article?article_id=502"));
        assertTrue(shadowOf(page.getWebView()).getLastLoadDataWithBaseURL().data.contains("A festival of small theatres"));

        // An mp3 link plays until the article closes; closing it also lets go of its page
        MediaPlayer player = playMp3(page.getWebView(), reader);
        started.remove(started.size() - 1).pause().stop().destroy();
        // Destroying the reader takes the player to END, so audio does not outlive the article.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(EventBus.getDefault().isRegistered(page));

        // An article the app has not stored opens from the web.
        js.openStory(map("id", 999), new Answer());
        intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("article/999"));
    }

    // J17
    @Test
    public void favouritingAndSharingAnIssue() {
        // favouriteIssue toggles: the first call lists issue-2 as a favourite, the second call
        // empties the list.
        js.favouriteIssue(map("name", "issue-2"), new Answer());
        assertEquals(Arrays.asList("issue-2"), names((ReadableArray) last("FavouritesEvent")));
        assertTrue(((ReadableMap) last("IssueEvent")).getBoolean("favourited"));
        js.favouriteIssue(map("name", "issue-2"), new Answer());
        assertEquals(0, ((ReadableArray) last("FavouritesEvent")).size());

        // Sharing goes through an ACTION_CHOOSER intent that wraps an ACTION_SEND. Its text ends
        // with the path to issue-1's first page.
        js.shareIssue(map("name", "issue-1"), new Answer());
        Intent chooser = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("files/issues/issue-1/page1.html"));
    }

    // J20
    @Test
    public void serversAppPagesShowOnLaunchAndFromTheSideMenu() throws Exception {
        // The bundle carries two app pages: a welcome page with inline HTML for both platforms,
        // and an Android-only help page given by url.
        BackendServer pages = serverWith("app_pages", new JSONArray()
                .put(new JSONObject().put("id", "welcome").put("trigger", 0).put("action", 1)
                        .put("visibility", new JSONArray().put("ios").put("android"))
                        .put("title", "Welcome").put("html", "<body bgcolor='#ffffff'><p class='lead'>Read every issue</p></body>"))
                .put(new JSONObject().put("id", "help").put("trigger", 9)
                        .put("visibility", new JSONArray().put("android"))
                        .put("title", "Help").put("url", "https://www.publisher.example/help")));
        // The address is restored right after the sync and again in finally. The app pages have
        // already been stored by then.
        String backend = System.getProperty(AppConfiguration.KEY_BACKEND);
        System.setProperty(AppConfiguration.KEY_BACKEND, pages.baseUrl());
        try {
            int syncs = JobSupport.events("SetState").size();
            js.refresh(new Answer());
            JobSupport.waitFor("the sync with app pages", () -> JobSupport.events("SetState").size() > syncs);
            System.setProperty(AppConfiguration.KEY_BACKEND, backend);

            // The launch page opens a second after the shelf is set up.
            Intent[] launch = new Intent[1];
            JobSupport.waitFor("the launch page", () -> {
                // Every started intent is drained, and the last AppMessageActivity one is kept.
                // Intents for other screens started in between are skipped.
                for (Intent next; (next = shadowOf(shelf).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && AppMessageActivity.class.getName().equals(next.getComponent().getClassName())) launch[0] = next;
                }
                return launch[0] != null;
            });
            // The welcome page is the one shown at launch.
            assertEquals("welcome", launch[0].getStringExtra("pageId"));

            // The help page opens from its own side-menu row.
            clickMenu("Help");
            Intent help = shadowOf(shelf).getNextStartedActivity();
            assertEquals(AppMessageActivity.class.getName(), help.getComponent().getClassName());
            assertEquals("help", help.getStringExtra("pageId"));

            // The launch page's own intent is used, so it is this page that shows the welcome
            // HTML.
            AppMessageActivity page = start(AppMessageActivity.class, launch[0]);
            WebView web = page.findViewById(R.id.infoWebView);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Read every issue"));
            // The wrapper's background becomes white, matching the bgcolor of the page's HTML
            // body.
            assertEquals(Color.WHITE, ((ColorDrawable) page.findViewById(R.id.layout_wrapper).getBackground()).getColor());

            // An mp3 link plays until the page closes.
            MediaPlayer player = playMp3(web, page);
            // The action button finishes the page, and the shelf records a SubscribeActivity
            // start.
            page.findViewById(R.id.button_action).performClick();
            assertTrue(page.isFinishing());
            assertEquals(SubscribeActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
            // The page is the last screen started; destroying it must stop its player.
            started.remove(started.size() - 1).pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

            // The rating link of a page opened when no shelf is left closes the page.
            ActivityManager.getInstance().setShelfActivityInstance(null);
            AppMessageActivity helpPage = start(AppMessageActivity.class, help);
            WebView helpWeb = helpPage.findViewById(R.id.infoWebView);
            assertTrue(shadowOf(helpWeb).getWebViewClient().shouldOverrideUrlLoading(helpWeb, "zenvalin://action/itunes-review"));
            assertTrue(helpPage.isFinishing());
        } finally {
            System.setProperty(AppConfiguration.KEY_BACKEND, backend);
            pages.stop();
        }
    }

    /** The replacement server on a copy of its data whose bundle property key holds value. */
    private static BackendServer serverWith(String key, JSONArray value) throws Exception {
        // A path relative to the working directory, so the test must run from the module folder
        // that holds stubs/server/data.
        Path source = Paths.get("stubs/server/data");
        // Every call gets its own temporary folder, so two servers never share a bundle.
        Path copy = Files.createTempDirectory("app-pages");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists each directory before its contents. A directory copy creates only
            // an empty folder, so subfolders exist before their files arrive.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, copy.resolve(source.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path appJson = copy.resolve("app.json");
        JSONObject app = new JSONObject(new String(Files.readAllBytes(appJson), StandardCharsets.UTF_8));
        // Only this key under properties changes; the rest of the bundle is the server's usual
        // data.
        app.getJSONObject("properties").put(key, value);
        Files.write(appJson, app.toString().getBytes(StandardCharsets.UTF_8));
        // listen() returns the running server; the caller must stop it.
        return new BackendServer(copy.toFile()).listen();
    }

    // J21
    @Test
    public void tappingEachOfTheServersBanners() throws Exception {
        // Banners come from the SetState produced by setup.
        ReadableArray banners = ((ReadableMap) last("SetState")).getArray("banners");
        Answer subscribe = new Answer();
        js.tapBanner(banners.getMap(0), subscribe);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        js.tapBanner(banners.getMap(1), new Answer());
        // The second banner shows a toast whose text ends with ":Winter Issue".
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":Winter Issue"));
        JobSupport.waitFor("the answer", () -> subscribe.args != null);
        assertArrayEquals(new Object[]{null, true}, subscribe.args);

        // The tap is logged with the banner JS sent, an empty entry of a list kept in its place.
        List<String> logged = new ArrayList<>();
        // The listener is registered before the tap, so the click_banner event cannot be missed.
        AppMeasurementSdk.getInstance(ApplicationManager.getInstance()).registerOnMeasurementEventListener((origin, name, params, time) -> {
            if ("click_banner".equals(name)) {
                // The list is guarded because the listener is invoked from the measurement SDK and
                // read from the test thread.
                synchronized (logged) {
                    logged.add(params.getString("banner_props"));
                }
            }
        });
        JavaOnlyMap banner = map("title", "Tagged");
        JavaOnlyArray tags = new JavaOnlyArray();
        // A null entry is pushed first, to check that it survives logging in its own position.
        tags.pushString(null);
        tags.pushString("news");
        banner.putArray("tags", tags);
        js.tapBanner(banner, new Answer());
        JobSupport.waitFor("the logged tap", () -> {
            synchronized (logged) {
                return logged.stream().anyMatch(props -> props.contains("Tagged"));
            }
        });
        synchronized (logged) {
            String props = logged.stream().filter(p -> p.contains("Tagged")).findFirst().get();
            // The logged tags keep the null at index 0, with "news" after it.
            assertEquals("[null,\"news\"]", new JSONObject(props).getJSONArray("tags").toString());
        }
    }

    // J22
    @Test
    public void sideMenuShowsTheTabsCategoriesAndContactOpensTheBrowser() {
        // Shelf tab: the issue categories.
        assertEquals(5, sideMenu().getAdapter().getItemCount());
        DeviceEventManagerModule.getEmittedEvents().clear();
        clickMenu("News");
        assertEquals("News", ((ReadableMap) last("CategoryEvent")).getString("title"));
        // Tapping a category also closes the drawer.
        assertFalse(((DrawerLayout) shelf.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        clickMenu(shelf.getString(R.string.SIDE_MENU_CONTACT));
        Intent browser = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The contact row opens an ACTION_VIEW browser intent whose address ends in
        // custom/client/contact.
        assertTrue(browser.getDataString().endsWith("custom/client/contact"));
    }

    // J28
    @Test
    public void themeChangeIsSentToJs() {
        // The current configuration is copied, so only uiMode changes.
        Configuration night = new Configuration(shelf.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // Index 0 of started is the shelf, because openShelf starts it before anything else.
        started.get(0).configurationChange(night);
        // A night uiMode reaches JS as a ThemeEvent carrying "dark".
        assertEquals("dark", last("ThemeEvent"));
    }

    // region helpers

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // closeScreens can finish it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Picks the category in the side menu and waits for its articles. */
    private void pickCategory(String title) {
        // Events are cleared so both waits below are met only by this pick.
        DeviceEventManagerModule.getEmittedEvents().clear();
        clickMenu(title);
        JobSupport.waitFor("the " + title + " articles", () -> last("ArticlesEvent") != null && last("CategoryEvent") != null);
    }

    /** Taps an mp3 link in the page and waits until it plays. */
    private static MediaPlayer playMp3(WebView web, Object screen) {
        String mp3 = "https://www.publisher.example/audio/intro.mp3";
        // The shadow player must know this source before it can prepare it: 1000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // true means the screen handled the mp3 link itself rather than loading it in the web
        // view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mp3));
        // The player is read from the screen's field named mediaPlayer, so the screen passed in
        // must declare that field.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        JobSupport.waitFor("the mp3", player::isPlaying);
        return player;
    }

    private RecyclerView sideMenu() {
        return shelf.findViewById(R.id.recyler_view_side_menu);
    }

    /** Binds each side menu row and clicks the one with this title. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void clickMenu(String title) {
        RecyclerView list = sideMenu();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Robolectric does not lay out the list's rows here, so each position gets a freshly
            // created and bound holder.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.text_menu);
            // Rows without a text_menu view, such as the separator, are skipped.
            if (text != null && title.equals(text.getText().toString())) {
                holder.itemView.performClick();
                return;
            }
        }
        // A missing title fails the test at once, instead of letting a later wait time out.
        throw new AssertionError("no side menu row " + title);
    }

    private static JavaOnlyMap map(String key, Object value) {
        JavaOnlyMap map = new JavaOnlyMap();
        // An Integer becomes an int entry. Any other value is cast to String, so other types throw
        // ClassCastException.
        if (value instanceof Integer) map.putInt(key, (Integer) value);
        else map.putString(key, (String) value);
        return map;
    }

    private static Object last(String name) {
        List<Object> found = JobSupport.events(name);
        // Returns the newest event of that name, or null when none has been emitted since the last
        // clear.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static List<String> names(ReadableArray list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.getMap(i).getString("name"));
        return out;
    }

    private static List<String> ids(ReadableArray list) {
        List<String> out = new ArrayList<>();
        // Ids are read as ints and turned into strings, so they compare equal to values like
        // "502".
        for (int i = 0; i < list.size(); i++) out.add(String.valueOf(list.getMap(i).getInt("id")));
        return out;
    }

    private static List<String> sorted(List<String> list) {
        // The list is sorted in place and the same list is returned.
        java.util.Collections.sort(list);
        return list;
    }

    // endregion
}
