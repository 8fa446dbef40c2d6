package com.zenvalin.magazine.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.databinding.ActivityShelfBinding;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnalyticManager;
import com.zenvalin.magazine.managers.AppPageManager;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.ArticleManager;
import com.zenvalin.magazine.managers.ArticleStreamingContentManager;
import com.zenvalin.magazine.managers.AuthenticationManager;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.DataManager;
import com.zenvalin.magazine.managers.FavouriteManager;
import com.zenvalin.magazine.managers.InAppPurchaseManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.managers.LogManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.NoteManager;
import com.zenvalin.magazine.managers.PurchaseManager;
import com.zenvalin.magazine.managers.PushNotificationManager;
import com.zenvalin.magazine.managers.ShareManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.managers.TabManager;
import com.zenvalin.magazine.managers.ThemeManager;
import com.zenvalin.magazine.managers.UrlSchemeManager;
import com.zenvalin.magazine.models.AppPage;
import com.zenvalin.magazine.models.Article;
import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.Language;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.ShareItem;
import com.zenvalin.magazine.models.ShelfStatus;
import com.zenvalin.magazine.models.SideMenu;
import com.zenvalin.magazine.utils.events.DownloadIssueErrorEvent;
import com.zenvalin.magazine.utils.events.ParseBookJsonCompleteEvent;
import com.zenvalin.magazine.utils.events.ParseBookJsonErrorEvent;
import com.zenvalin.magazine.utils.events.PurchaseVerifyCompleteEvent;
import com.zenvalin.magazine.utils.events.PurchaseVerifyErrorEvent;
import com.zenvalin.magazine.utils.events.PushNotificationEvent;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;
import com.zenvalin.magazine.utils.events.UserSessionRemovedEvent;
import com.zenvalin.magazine.utils.helper.FileHelper;
import com.zenvalin.magazine.utils.jobs.ArchiveIssueJob;
import com.zenvalin.magazine.utils.jobs.ParseBookJsonJob;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.magazine.views.ViewTutorial;
import com.zenvalin.magazine.views.adapters.SideMenuAdapter;
import com.zenvalin.react.ReactActivity;
import com.zenvalin.react.ReactUtil;
import com.zenvalin.webview.ZenvalinTokenParser;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.StoreType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShelfActivity hosts the React Native shelf together with the side menu, and handles
 * issue, article, purchase, push notification and url scheme actions for it.
 *
 **/
public class ShelfActivity extends ReactActivity implements InAppPurchaseManager.InAppPurchaseListener,
        Bundle.BundleListener, IssueManager.IssueManagerListener, ArticleManager.ArticleListener,
        DataManager.DataManagerListener, SideMenuAdapter.SideMenuAdapterCallback {

    // Debug Tag
    private static final String TAG = "ShelfActivity";

    // These are used to uniquely identify activity for expected reaction
    static final int PIN_ACTIVITY_REQUEST_CODE = 2;
    /**
     * Each request code must stay unique among the codes handled in onActivityResult.
     */
    static final int PREVIEW_ACTIVITY_REQUEST_CODE = 3;
    static final int SEND_EMAIL_ACTIVITY_REQUEST_CODE = 4;

    // Set request code for starting activities
    static final int INFO_ACTIVITY_REQUEST_CODE = 64206;
    static final int SHELF_CHECKOUT_REQUEST_CODE = 51966;
    // Error Code
    private static final String REQUEST_ERROR_CODE_INFO = "50041";

    // Localized string references
    @BindString(R.string.ALL_CATEGORIES_TITLE)  String sAllCategories;
    @BindString(R.string.ISSUE_PURCHASE_FAILED_TITLE) String sErrorPurchase;
    @BindString(R.string.TITLE_CANCEL) String sNo;
    @BindString(R.string.TITLE_OK) String sOk;
    @BindString(R.string.TITLE_CLOSE) String sClose;
    @BindString(R.string.DELETE_ALERT_BUTTON_OK) String sDelete;
    @BindString(R.string.DELETE_ALERT_TITLE) String sConfirmation;
    @BindString(R.string.DELETE_ALERT_MESSAGE) String sConfirmationDelete;
    @BindString(R.string.RESTORE_ISSUE_SUCCESS) String sRestoreIssueSuccess;
    @BindString(R.string.ISSUE_PURCHASE_SUCCESSFUL_MESSAGE) String sPurchaseComplete;
    @BindString(R.string.INFO_PURCHASES_UNLOCKED) String sInfoPurchaseUnlocked;
    @BindString(R.string.RESTORE_FAILED_TITLE) String sRestoreIssueFailed;
    @BindString(R.string.ACTION_UPDATE_TEXT) String sUpdate;
    @BindString(R.string.ACTION_DOWNLOADED_TEXT) String sDownloaded;
    @BindString(R.string.UPDATE_ALERT_TITLE) String sUpdateAlertTitle;
    @BindString(R.string.UPDATE_ALERT_MESSAGE) String sUpdateAlertMessage;
    @BindString(R.string.VIEW_ERROR_TITLE) String sViewErrorTitle;
    @BindString(R.string.VIEW_ERROR_MESSAGE) String sViewErrorMessage;
    @BindString(R.string.PURCHASE_PRODUCT_FREE)  String sFree;
    @BindString(R.string.SIDE_MENU_CONTACT) String sContactUs;
    @BindString(R.string.SIDE_MENU_REDEEM) String sReedemCode;
    @BindString(R.string.SIDE_MENU_SIGN_IN) String sLogin;
    @BindString(R.string.SIDE_MENU_SIGN_OUT) String sLogout;
    @BindString(R.string.SIDE_MENU_VERSION) String sVersion;
    @BindString(R.string.SIDE_MENU_MY_ACCOUNT) String sMyAccount;
    @BindString(R.string.ERROR_DOWNLOAD_TASK_IO) String sErrorDownload;


    // UI reference annotations
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.recyler_view_side_menu) RecyclerView mRecyclerViewSideMenu;
    @BindView(R.id.separator) ImageView mSeparator;
    @BindView(R.id.text_version) TextView mTextVersion;
    @BindView(R.id.b_account) Button mButtonAccount;
    @BindView(R.id.button_language) Button mButtonLanguage;
    @BindView(R.id.layout_view_error_info) LinearLayout mLayoutViewErrorInfo;
    @BindView(R.id.layout_view_progress_indicator) RelativeLayout mLayoutProgressIndicator;
    @BindView(R.id.label_message) TextView mLabelMessageErrorInfo;
    @BindView(R.id.label_title) TextView mLabelTitleErrorInfo;
    @BindView(R.id.layout_container_account) RelativeLayout mLayoutContainerAccount;
    @BindView(R.id.layoutTutorial) ViewTutorial mLayoutTutorial;
    @BindView(R.id.layoutTabBar) LinearLayout mLayoutTabBar;
    @BindView(R.id.skeletonFrame) @Nullable View skeletonFrame;
    public SkeletonScreen mSkeletonScreen;

    // Flag for detect if shelf already loaded or not
    private boolean isShelfLoaded = false;
    private boolean isRefreshingData = false;
    private SideMenuAdapter mAdapter;
    private List<SideMenu> menus = new ArrayList<>();
    private String pendingOpenIssue = null;
    /**
     * Both indexes are positions in menus, not category ids. Once a category is picked they hold
     * that menu's list position. With two custom pages, menus is account 0, contact 1, pages 2 and
     * 3, separator 4, ALL 5, and the first category 6, so picking ALL stores 5. The value 0 only
     * appears after a reset or in updateShelf, and it is read as "ALL". Any change to the order in
     * updateNavigationView moves these positions.
     */
    private int indexSelectedCategoryIssue = 0; // To get selected category from side menu when updating issues
    private int indexSelectedCategoryArticle = 0; // To get selected category from side menu when updating articles
    private boolean isRestoringPurchases = false;

    /**
     * Set up the layout, the React Native shelf and the listeners of this activity.
     *
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place while the base class runs its
        // onCreate.
        screenTitle = "screen_shelf";
        // Default react native obj loader delegate call
        super.onCreate(savedInstanceState);

        // Set ShelfActivity instance pointer to Activity Manager
        ActivityManager.getInstance().setShelfActivityInstance(this);

        // Bidding object
        ActivityShelfBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_shelf);
        // The binding must receive the bundle before ButterKnife.bind, and both run after
        // setContentView so the views exist.
        binding.setBundle(Bundle.getInstance());

        // Set butter knife binding
        ButterKnife.bind(this);
        // Initialize React Native Integration
        loadReactShelf();
        // The skeleton stays visible until loaded() hides it. skeletonFrame may be null in layouts
        // without it.
        this.mSkeletonScreen = Skeleton
                .bind(skeletonFrame)
                .load(R.layout.activity_shelf_skeleton)
                .duration(1000)
                .color(R.color.colorReactShimmer)
                .angle(0)
                .show();
        // Add the current activity as Bundle, IssueManager, ArticleManager & DataManager listener object
        Bundle.getInstance().setListener(this);
        IssueManager.getInstance().setListener(this);
        ArticleManager.getInstance().setListener(this);
        DataManager.getInstance().setListener(this);

        // Set InAppPurchase Listener
        InAppPurchaseManager.getInstance().setInAppPurchaseListener(this);

        // Log user profile
        AnalyticManager.getInstance().sendUserProfile();

        // Log selected tab
        TabManager.getInstance().logTabEvent();

        this.askNotificationPermission();
    }

    private void askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on. Below that no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "RequestPermission is granted");
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.d(TAG, "RequestPermission is not granted");
            } else {
                Log.d(TAG, "launch RequestPermission");
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * registerForActivityResult must run before the activity reaches STARTED, which a field
     * initializer guarantees. Calling it later, for example from a click, throws
     * IllegalStateException. The result is only logged.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                Log.d(TAG, "RequestPermission is " + isGranted);
            });

    /**
     * Override this method to handle changes to the config passed into this activity.
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for changes the manifest lets the activity handle itself. Other changes
        // recreate it instead.
        super.onConfigurationChanged(newConfig);
        configurationChangedHandler();
    }

    /**
     * This callback will be triggered when the current ShelfActivity receives new intent.
     *
     */
    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Both handleIntent calls read getIntent(), which only returns the new intent once set.
        setIntent(intent);

        // Check if any pending URL Scheme waitting
        UrlSchemeManager.getInstance().handleIntent(this);
        // handleIntent must run first, because checkUrlScheme reads what it stored from the new
        // intent. The same holds for push messages below.
        this.checkUrlScheme();

        // Check if any pending push notification waitting
        PushNotificationManager.getInstance().handleIntent(this);
        this.checkPushNotification();
    }

    // Auxiliary methods
    /**
     * This method will be invoked when we get an exception event from react native through its javascript engine.
     *
     * @param message Exceptions message
     */
    @Override
    public void exceptionHandler(String message) {
        // Nothing reloads here. The deleted articles, bundle and data files are fetched again on
        // the next load.
        Log.d(TAG, "Android App Get Exception from React Native = " + message);

        // When we facing an exception on react native js engine, we will remove bundle file and re-download it again;
        // Also the data file will be removed and re-downloaded.
        // Remove Articles
        ArticleManager.getInstance().deleteArticles();
        // Remove JS Bundle
        getRemoteBundleLoader().removeJSBundleFile();
        // Remove local data cache file
        DataManager.getInstance().removeDataFile();
        DataManager.getInstance().removeSmallDataFile();

        // Log this exception
        LogManager.getInstance().addLog( "error", "Shelf", "exceptionHandler: Exceptions = " + message);
    }

    /**
     * This method will be invoked when the device configuration options changed (for example, orientation on tablet),
     * so that we need trigger Theme event for notifying that the theme configuration has been changed from app.
     *
     */
    private void configurationChangedHandler() {
        String theme = ThemeManager.getInstance().getThemeMode(this);

        // Trigger theme event
        triggerThemeEvent(theme);
    }

    /**
     * Define default handler for callback objects, it will handle delay event,
     * so the user don't need to do it for each callback usages.
     *
     * @param callback
     * @param success
     * @param delay
     */
    private void defaultCallbackHandler(final Callback callback, final boolean success, long delay) {
        // new Handler() binds to the calling thread's Looper, so the callback runs on that thread
        // after the delay. A thread without a Looper makes this throw. The callback gets (null,
        // data): the first argument is empty and the second is the success flag.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.invoke(null, success);
                }
            }
        }, delay);
    }

    // ShelfMessengerModule Callback Handler
    // Handle callback from module and then trigger proper event
    // All event below should be triggered from React Native engine

    /*
     * Allow user reset category to "ALL".
     *
     * This method will used when user change tabs or restore events.
     */
    private void resetCategoryMagazine() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The magazine reset only clears the selection. No data is reloaded.
                indexSelectedCategoryIssue = 0;
                mAdapter.clearSelectedCategory();
                SideMenu menuAllCategory = mAdapter.getAllCategoryMenu();
                if(menuAllCategory != null) {
                    menuAllCategory.menuSelected = true;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void resetCategoryArticle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the article reset reloads content. updateCategory(0) matches the ALL button
                // and requests offset 0 without category_id. It does nothing when the tab has no
                // categories, because no ALL button is built then.
                updateCategory(0);
                indexSelectedCategoryArticle = 0;
                mAdapter.clearSelectedCategory();
                SideMenu menuAllCategory = mAdapter.getAllCategoryMenu();
                if(menuAllCategory != null) {
                    menuAllCategory.menuSelected = true;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Call by JS (React Native) to handle the update network changed event.
     *
     */
    @Override
    public void handleNetworkStatus() {
        super.handleNetworkStatus();
    }


    /**
     * Allow user change tab.
     * So that, we can know which tab user has selected, and update side menu content data.
     *
     * This method also works for restore.
     */
    @Override
    public void updateTab(String tab) {
        // Set before the menu rebuild, because updateNavigationView picks the category list by
        // this value.
        TabManager.getInstance().selectedTab = tab;

        // Update navigation side menu
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNavigationView();
            }
        });
        // Log screen event
        TabManager.getInstance().logTabEvent();
    }

    /**
     * To allow user able to reset category for specific tab if needed.
     *
     */
    @Override
    public void resetCategory(Callback callback) {
        // Not magazine tab and then try reset category for articles.
        if (TabManager.getInstance().selectedTab.equals("articles")) {
            resetCategoryArticle();
        } else {
            resetCategoryMagazine();
        }

        // End with success as result
        defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Allow user load more stories using callback to support infinity scroll in lists,
     * and able to handle any pagination request later on (page 2, 3, etc ...).
     *
     * @param callback
     */
    @Override
    public void loadMoreStoryWithCallback(Callback callback) {
        // Check if there are need download articles
        if (ArticleManager.getInstance().isNeedLoadMoreArticles()) {
            // Build parameters for requesting categories
            Map<String, String> parameters = new HashMap<>();
            // The offset comes from ArticleManager and the page size from the bundle. A category
            // id is added below only when a category other than ALL is selected.
            parameters.put("offset", String.valueOf(ArticleManager.getInstance().articlesOffset));
            parameters.put("limit", String.valueOf(Bundle.getInstance().getAppArticleRequestLimit()));

            // If user has selected category other than "ALL CATEGORIES"
            // Then try to load articles by category.
            // indexSelectedCategoryArticle = 0 means we have selected "ALL CATEGORIES"
            if (indexSelectedCategoryArticle != 0) {
                // Get selected sidemenu
                SideMenu selectedMenu = menus.get(indexSelectedCategoryArticle);
                if (selectedMenu != null) {
                    // Get category Id and put it to parameters object
                    parameters.put("category_id", String.valueOf(selectedMenu.menuCategoryId));
                }
            }

            // Download more articles
            ArticleManager.getInstance().downloadArticles(parameters, new ArticleManager.ArticleListener() {
                @Override
                public void onArticlesLoaded(JSONArray articles) {
                    WritableArray articleList = ReactUtil.convertJsonArrayToArray(articles);

                    // Send Articles back to Javascript engine through Callback
                    if (callback != null) {
                        // JS receives (articles, true) on success. On failure it gets (message,
                        // false), and when nothing is left to load it gets ("No More Articles",
                        // false).
                        callback.invoke(articleList, true);
                    }
                }

                @Override
                public void onArticlesLoadedFailure(Throwable e) {
                    // Hide Progress Indicator
                    updateProgressIndicator(View.GONE);
                    if (callback != null) {
                        callback.invoke(e.getLocalizedMessage(), false);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.invoke("No More Articles", false);
            }
        }
    }

    /**
     * Load Library data from issue manager.
     */
    private WritableArray loadLibraries() {
        List<Issue> list = new ArrayList<Issue>();

        // Add downloaded issue to libraries
        List<Issue> downloadedIssues = IssueManager.getInstance().getDownloadedIssues();
        if (downloadedIssues != null && downloadedIssues.size() > 0) {
            for (Issue downloadedIssue : downloadedIssues) {
                // Duplicates are dropped through Issue.equals. The check costs a linear scan per
                // issue.
                if (!list.contains(downloadedIssue)) {
                    list.add(downloadedIssue);
                }
            }
        }

        return ReactUtil.modelListToArray(list);
    }

    /**
     * Load Favourite data from issue manager.
     */
    private WritableArray loadFavourites() {
        List<Issue> list = new ArrayList<Issue>();

        // Setup favourite issue array list
        List<Issue> favouritedIssues = IssueManager.getInstance().getFavouritedIssues();
        if (favouritedIssues != null && favouritedIssues.size() > 0) {
            for (Issue favouritedIssue : favouritedIssues) {
                if (!list.contains(favouritedIssue)) {
                    list.add(favouritedIssue);
                }
            }
        }

        // Sort issue array list by date (issue.getDate)
        Collections.sort(list, (lhs, rhs) -> lhs.getDate().compareTo(rhs.getDate()));

        return ReactUtil.modelListToArray(list);
    }

    /**
     * Returns the application properties that should be passed to the react module.
     *
     * @return - the {@link WritableMap} containing all app properties that react module needs.
     */
    @Override
    public WritableMap getProperties() {
        // The key set built here must match getSmallProperties. Articles go out under "stories",
        // and "reader" is an empty map when there is no session.
        WritableArray issues = ReactUtil.modelListToArray(IssueManager.getInstance().getIssues());
        WritableArray banners = ReactUtil.convertJsonArrayToArray(Bundle.getInstance().getAppBanners());
        WritableMap reader = Reader.getInstance().isUserSession() ? ReactUtil.convertJsonObjectToMap(Reader.getInstance().getReaderData()) : Arguments.createMap();
        WritableMap bundle = ReactUtil.convertJsonObjectToMap(Bundle.getInstance().getAppProperties());
        WritableArray fonts = loadFonts();
        WritableArray subscriptions = loadSubscriptions();
        WritableArray articles = ReactUtil.convertJsonArrayToArray(ArticleManager.getInstance().articles);
        WritableArray categories = ReactUtil.convertJsonArrayToArray(Bundle.getInstance().getAppCategories());
        WritableArray libraries = loadLibraries();
        WritableArray favourites = loadFavourites();

        Language locale = CountryManager.getInstance().getSelectedCountry().getSelectedLanguage();
        String theme = ThemeManager.getInstance().getThemeMode(this);
        boolean developmentApp = Settings.getInstance().isDevelopmentApp();
        WritableMap event = ReactUtil.convertJsonObjectToMap(Bundle.getInstance().getEvent());

        // Append handling reader data here
        // Note : This initial state will be used across whole react native engine
        WritableMap shelfData = Arguments.createMap();
        shelfData.putArray("issues", issues);
        shelfData.putArray("banners", banners);
        shelfData.putMap("reader", reader);
        shelfData.putMap("bundle", bundle);
        shelfData.putArray("subscriptions", subscriptions);
        shelfData.putArray("stories", articles);
        shelfData.putArray("categories", categories);
        shelfData.putArray("fonts", fonts);
        shelfData.putArray("libraries", libraries);
        shelfData.putArray("favourites", favourites);
        shelfData.putString("locale", locale.getCode());
        shelfData.putString("theme", theme);
        shelfData.putBoolean("developmentApp", developmentApp);
        shelfData.putMap("event", event);

        return shelfData;
    }

    /**
     * Returns the small app properties that should be passed to the react module.
     *
     * @return - the {@link WritableMap} containing all app properties that react module needs.
     */
    public WritableMap getSmallProperties() {
        // Get small set data, and pass them to react engine
        JSONObject initialProps = DataManager.getInstance().loadSmallData();
        try {
            // The small data file must hold "bundle", "banners", "issues" and "articles". If any
            // is missing, this method returns null. The other keys are filled with empty values so
            // React always receives the same key set as from getProperties.
            WritableMap bundle = ReactUtil.convertJsonObjectToMap(initialProps.getJSONObject("bundle"));
            WritableArray banners = ReactUtil.convertJsonArrayToArray(initialProps.getJSONArray("banners"));
            WritableArray issues = ReactUtil.convertJsonArrayToArray(initialProps.getJSONArray("issues"));
            WritableArray articles = ReactUtil.convertJsonArrayToArray(initialProps.getJSONArray("articles"));
            WritableArray categories = Arguments.createArray();
            WritableMap reader = Arguments.createMap();
            WritableArray fonts = Arguments.createArray();
            WritableArray subscriptions = Arguments.createArray();
            WritableArray libraries = Arguments.createArray();
            WritableArray favourites = Arguments.createArray();

            Language locale = CountryManager.getInstance().getSelectedCountry().getSelectedLanguage();
            String theme = ThemeManager.getInstance().getThemeMode(this);
            boolean developmentApp = Settings.getInstance().isDevelopmentApp();
            WritableMap event = Arguments.createMap();

            WritableMap properties = Arguments.createMap();
            properties.putArray("issues", issues);
            properties.putArray("banners", banners);
            properties.putMap("reader", reader);
            properties.putMap("bundle", bundle);
            properties.putArray("subscriptions", subscriptions);
            properties.putArray("stories", articles);
            properties.putArray("categories", categories);
            properties.putArray("fonts", fonts);
            properties.putArray("libraries", libraries);
            properties.putArray("favourites", favourites);
            properties.putString("locale", locale.getCode());
            properties.putString("theme", theme);
            properties.putBoolean("developmentApp", developmentApp);
            properties.putMap("event", event);
            return properties;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Refresh Shelf data and UI, with some callback if user need it.
     *
     */
    @Override
    public void refresh(com.facebook.react.bridge.Callback callback) {
        // Reports success after 1 s, whether or not a download started or finished.
        this.refresh();
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Only one download runs at a time. The flag is cleared only in updateShelf, which both
     * onDataDownloaded and onDataDownloadFailed call. Every downloadData call must therefore end
     * in one of those two callbacks, or every later refresh returns here without doing anything.
     */
    public void refresh() {
        // Return if Shelf it's refreshing data
        if (isRefreshingData) {
            return;
        }

        isRefreshingData = true;

        // Show Progress Indicator
        if (isShelfLoaded || UrlSchemeManager.getInstance().urlScheme != null) {
            updateProgressIndicator(View.VISIBLE);
        }
        // Call data manager to load data
        DataManager.getInstance().downloadData();
    }

    /**
     * Refresh Shelf data with reader data.
     *
     */
    private void refreshReaderData() {
        if (Reader.getInstance().isUserSession()) {
            final Reader user = Reader.getInstance();

            // Start Progress Indicator
            updateProgressIndicator(View.VISIBLE);

            // Prepare parameters object
            String token = user.token;

            // Use the user email from the reader data as the username
            String username = user.email;
            NetworkManager.RefreshParameters parameters = new NetworkManager.RefreshParameters(username, token);
            AuthenticationManager.getInstance().refresh(parameters, new NetworkManager.NetworkManagerCallback() {
                @Override
                public void onNetworkManagerResponse(Object data) {
                    JSONObject response = (JSONObject) data;

                    // Stop Progress Indicator
                    updateProgressIndicator(View.INVISIBLE);
                    try {
                        // Try to parse reader data
                        Object readerData = response.get("reader");
                        // org.json's get throws JSONException when the key is absent. A JSON null
                        // comes back as JSONObject.NULL, whose toString is "null", and that case
                        // is treated as a removed reader.
                        if (readerData == null || readerData.toString().equals("null")) {
                            // The reader doesn't exist anymore, so log out and notify the user
                            user.logoutUserWithNotification(true);
                        } else {
                            JSONObject jsonReader = response.getJSONObject("reader");
                            // Set Reader Data
                            user.setReaderData(jsonReader);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNetworkManagerFailure(Throwable error) {
                    Log.e(TAG, "ApiRequestError = " + error.toString());

                    // Stop Progress Indicator
                    updateProgressIndicator(View.INVISIBLE);

                    // Toast error message to user
                    try {
                        // The failure message must itself be a JSON object. Any other text ends in
                        // the JSONException catch, with no toast shown.
                        JSONObject errorResponse = new JSONObject(String.valueOf(error.getMessage()));
                        String errorString;
                        if (errorResponse.has("error")) {
                            errorString = errorResponse.getString("error");
                            showToast(errorString, Toast.LENGTH_LONG);
                        } else if (errorResponse.has("message")){
                            errorString = errorResponse.getString("message");
                            showToast(errorString, Toast.LENGTH_LONG);

                            // "status" is read only in the "message" branch. If it is missing,
                            // getInt throws after the toast was already shown, so the user stays
                            // logged in.
                            int errorCode = errorResponse.getInt("status");
                            // Only a 401 ends the session. Other statuses just show the message.
                            if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                user.logoutUserWithNotification(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Implement BundleListener method for detecting whether the bundle has been loaded or not,
     * so that we can use it to know when we should start complete shelf setup operations.
     *
     */
    @Override
    public void loaded() {
        // Set before refresh so that this first sync already shows the progress indicator. The
        // small cached data is pushed first, so the shelf renders before the full download.
        isShelfLoaded = true;
        // Load data from DataManager and then use it in React Engine
        loadInitialData();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkeletonScreen.hide();
            }
        });

        // Start sync data now that loaded had been called
        this.refresh();
    }

    /**
     * Load initial data to React to render shelf as fast
     * as possible with small set of data
     *
     */
    private void loadInitialData() {
        // Without cached small data, nothing is pushed here and the shelf waits for the full
        // download.
        if (DataManager.getInstance().isLocalCacheSmallDataAvailable()) {
            triggerSetStateEvent(getSmallProperties());
        }
    }

    /**
     * Load initial data to React to render shelf data
     * from big data file
     *
     */
    private void loadLocalData() {
        // DataManager.loadData must fill the managers before getProperties reads them.
        if (DataManager.getInstance().isLocalCacheAvailable()) {
            // Load from data manager
            DataManager.getInstance().loadData();

            // Update shelf react props
            triggerSetStateEvent(getProperties());
        }
    }

    // PENDING VIEW

    /**
     * Check for pending url scheme parameter that should be used when shelf activity is initial launched or activity is reopened, and
     * based on the pending request for example download issue, user should be able to execute it on shelf ready.
     *
     */
    private void checkUrlScheme() {
        // Url Scheme
        Uri urlScheme = UrlSchemeManager.getInstance().urlScheme;
        Uri pendingUrlScheme = UrlSchemeManager.getInstance().pendingUrlScheme;
        // urlScheme is cleared at the end of this block in every case. pendingUrlScheme changes
        // only in the open-issue branch.
        if (urlScheme != null || pendingUrlScheme != null) {
            // Prefer the new url scheme over the pending one
            if (urlScheme != null) {
                pendingUrlScheme = urlScheme;
            }

            // Check available pending request
            String host = pendingUrlScheme.getHost();
            if (host != null) {
                if (host.equals("subscribe")) {
                    // Open subscribe screen
                    openSubscribeScreen();
                } else if (host.equals("auth")) {
                    // Nothing to do for auth
                } else if (host.equals("issue")) {
                    // Get path segments
                    List<String> pathList = pendingUrlScheme.getPathSegments();
                    // Expects exactly one segment, the issue id, as in "/45". Any other count is
                    // ignored.
                    if (pathList != null && pathList.size() == 1) {
                        // Get view URL for issue id
                        String issueId = pathList.get(0);
                        if (issueId != null) {
                            Issue issue = IssueManager.getInstance().getIssueById(issueId);
                            if (issue != null) {
                                List<String> previewUrls = issue.getPreviewUrls();
                                // Opened with no action title and with the preview page shown.
                                previewIssue(issue, null, true, previewUrls != null ? previewUrls.toArray(new String[previewUrls.size()]) : new String[0]);
                            }
                        }
                    }
                } else if (host.equals("article")) {
                    // Get path segments
                    List<String> pathList = pendingUrlScheme.getPathSegments();
                    // Expects three segments: content id, any value, issue id. "/123/x/45" gives
                    // content "123" for issue "45", and the middle segment is ignored.
                    if (pathList != null && pathList.size() == 3) {
                        String contentId = pathList.get(0);
                        String issueId = pathList.get(2);
                        // If issueId is not null
                        if (issueId != null) {
                            Issue issue = IssueManager.getInstance().getIssueById(issueId);
                            if (issue != null) {
                                String previewUrl = "https://www.publisher.example/article/" + contentId;
                                previewIssue(issue, null, true, new String[]{ previewUrl });
                            }
                        }
                    } else if (pathList != null && pathList.size() == 1) {
                        // Web article; open in a modal web view without preview.
                        String contentId = pathList.get(0);

                        if (contentId != null) {
                            String articleURL = "https://www.publisher.example/article/" + contentId;
                            openModalWebView(articleURL);
                        }
                    }
                } else if (host.equals("open-issue")) {
                    // Get open issue parameter
                    String issueId = pendingUrlScheme.getQueryParameter("value");
                    // "value" is the issue id. "context" is optional and must be JSON text to be
                    // used.
                    String context = pendingUrlScheme.getQueryParameter("context");
                    if (issueId != null) {
                        Issue issue = IssueManager.getInstance().getIssueById(issueId);
                        // Without a session, an unknown issue is held back. The sign-in screen
                        // opens only for a fresh scheme, and that finishes this activity. The
                        // pending field is then set to urlScheme, so a retry that came from the
                        // pending scheme stores null and the request is dropped. With a session
                        // and an unknown issue nothing happens, and the pending scheme is kept.
                        if (!Reader.getInstance().isUserSession() && issue == null) {
                            // Check whether the user is logged in and whether the issue is available locally

                            // If a new url scheme has arrived then go to the sign in screen
                            if (urlScheme != null) {
                                openSignInScreen();
                            }

                            // The scheme will be pending
                            UrlSchemeManager.getInstance().pendingUrlScheme = urlScheme;
                        } else if (issue != null) {
                            // Put pending open issue to local variable so the opening event will be able to trigger on library loaded event
                            pendingOpenIssue = issueId;

                            if (context != null) {
                                try {
                                    // Malformed context is skipped, and the issue still opens.
                                    PushNotificationManager.getInstance().issueData = new JSONObject(context);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Open Issue
                            triggerIssueAction(issueId);
                            // The pending scheme is cleared only once the issue action has run.
                            UrlSchemeManager.getInstance().pendingUrlScheme = null;
                        }
                    }
                }
            }

            // Log Analytics
            if (urlScheme != null) {
                // Only a fresh scheme is logged. A retried pending one is not logged again.
                android.os.Bundle parameters = new android.os.Bundle();
                parameters.putString("app_url", urlScheme.toString());
                AnalyticManager.getInstance().logEvent("open_app_url", parameters);
            }

            // Reset URL Scheme
            UrlSchemeManager.getInstance().urlScheme = null;
        }
    }

    /**
     * Check for pending push notification.
     *
     * Auto launch feature for notification with sync data.
     *
     */
    private void checkPushNotification() {
        Map<String, String> message = PushNotificationManager.getInstance().message;
        Map<String, String> pendingMessage = PushNotificationManager.getInstance().pendingMessage;
        Log.d(TAG, "checkPushNotification triggered = " + message);
        Log.d(TAG, "checkPushNotification pending triggered = " + pendingMessage);

        // Check if push message is available
        if (message != null || pendingMessage != null) {
            // Get available action data from push message
            String action = null;
            if ((message != null && message.containsKey("action")) ||
                    (pendingMessage != null && pendingMessage.containsKey("action"))) {
                // message wins whenever it is non-null. pendingMessage is read only when message
                // is null, and the same holds for value and context below.
                action = message != null ? message.get("action") : pendingMessage.get("action");
            }

            // Get action value
            String value = null;
            if ((message != null && message.containsKey("value")) ||
                    (pendingMessage != null && pendingMessage.containsKey("value"))){
                value = message != null ? message.get("value") : pendingMessage.get("value");
            }

            // Handle value by it's action
            if (action != null && value != null) {
                if (action.equals("preview-issue")) {
                    // Find if that issue is exists
                    previewIssue(value);
                } else if (action.equals("open-issue")) {
                    Issue issue = IssueManager.getInstance().getIssueById(value);
                    // Same rule as for url schemes. Without a session, an unknown issue opens
                    // sign-in only for a fresh message. pendingMessage is then set to message, so
                    // a retry of the pending one clears it. With a session and no matching issue
                    // nothing happens.
                    if (!Reader.getInstance().isUserSession() && issue == null) {
                        // Check whether the user is logged in and whether the issue is available locally

                        // If a new push messages has arrived then go to the sign in screen
                        if (message != null) {
                            openSignInScreen();
                        }

                        // The message will be pending
                        PushNotificationManager.getInstance().pendingMessage = message;
                    } else if (issue != null) {
                        // Put pending open issue to local variable so the opening event will be able to trigger on library loaded event
                        pendingOpenIssue = value;

                        if ((message != null && message.containsKey("context")) ||
                                (pendingMessage != null && pendingMessage.containsKey("context"))){
                            String context = message != null ? message.get("context") : pendingMessage.get("context");

                            // Try parsing the issue data passed with the push notification
                            try {
                                PushNotificationManager.getInstance().issueData = new JSONObject(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Open Issue
                        triggerIssueAction(value);
                        // The pending message is cleared only after the issue action has run.
                        PushNotificationManager.getInstance().pendingMessage = null;
                    }
                } else if (action.equals("open-menu")) {
                    // Open selected menu
                    AppPageManager.getInstance().showPageOnSideMenu(value);
                } else if (action.equals("open-category")) {
                    // value must be a decimal category id, because Integer.parseInt throws
                    // NumberFormatException on anything else.
                    updateCategory(Integer.parseInt(value));
                } else if (action.equals("open-url")) {
                    // Open url value
                    String updatedUrl = ShareManager.getInstance().updateUrl(value);
                    // updateUrl may return null, and then nothing opens.
                    if (updatedUrl != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updatedUrl));
                        startActivity(intent);
                    }
                } else if (action.equals("open-tab")) {
                    triggerOpenTabEvent(value);
                } else if (action.equals("open-article")) {
                    // value must parse as a long article id, or Long.valueOf throws
                    // NumberFormatException.
                    openStoryWithId(Long.valueOf(value));
                }
            }

            // Log Analytics
            if (message != null) {
                // Only a fresh message is logged. message is cleared after this, and
                // pendingMessage stays as set above.
                android.os.Bundle parameters = new android.os.Bundle();
                parameters.putString("notification_props", message.toString());
                AnalyticManager.getInstance().logEvent("open_notification", parameters);
            }

            // Reset the push notification payload
            PushNotificationManager.getInstance().message = null;
        }
    }

    /**
     * Sync reader data with back end notes.
     */
    private void syncNotes() {
        // Sync note data
        NoteManager.getInstance().syncNote();
    }

    /**
     * Sync event with issue id to back end notes.
     */
    private void syncNotesWithIssueId(String issueId) {
        // Sync note data for specific issue
        NoteManager.getInstance().syncNoteWithIssueId(issueId);
    }

    /**
     * Add Issue listener to each issue that Issue Manager currently keeps.
     *
     */
    private void addIssuesListener() {
        // getIssues must not be null here. checkPreInstallIssues guards the same call.
        List<Issue> issues = IssueManager.getInstance().getIssues();
        for (Issue issue : issues) {
            issue.setListener(this);
        }
    }

    /**
     * Update Shelf data,
     *
     */
    public void updateShelf() {
        // Only set up the shelf once the bundle properties are available
        if (Bundle.getInstance().getAppProperties() != null) {
            // Validate App page
            this.validateAppPages();

            // Setup App Rating
            JSONObject ratingOptions = Bundle.getInstance().getRatingOptions();
            if (ratingOptions != null) {
                try {
                    // Every key is optional. Rating is off unless "enabled" is true, and the
                    // defaults are 3 days, 6 launches and no preview mode.
                    boolean enabled = ratingOptions.has("enabled") ? ratingOptions.getBoolean("enabled") : false;
                    if (enabled) {
                        int daysUntilPrompt = ratingOptions.has("daysUntilPrompt") ? ratingOptions.getInt("daysUntilPrompt") : 3;
                        int usesUntilPrompt = ratingOptions.has("usesUntilPrompt") ? ratingOptions.getInt("usesUntilPrompt") : 6;
                        boolean previewMode = ratingOptions.has("previewMode") ? ratingOptions.getBoolean("previewMode") : false;

                        // Setup app rating prompt
                        AppRate.with(this)
                                .setStoreType(StoreType.GOOGLEPLAY)
                                .setInstallDays(daysUntilPrompt)
                                .setLaunchTimes(usesUntilPrompt)
                                .setShowLaterButton(true)
                                .setDebug(previewMode)
                                .setCancelable(false)
                                .setOnClickButtonListener(which -> {})
                                .monitor();                             // Monitors the app launch times.

                        // Shows the rate dialog after completed timing and certain conditions.
                        AppRate.showRateDialogIfMeetsConditions(this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // reset category index to 0; 0 is ALL category
            indexSelectedCategoryIssue = 0;
            // These are reset before updateViews, so the rebuilt menu, whose categories may have
            // changed, starts from ALL.
            indexSelectedCategoryArticle = 0;

            // This runs after validateAppPages because updateNavigationView reads AppPageManager's
            // side menu pages, which validateAppPages has just updated.
            this.updateViews();

            // Add Issue Listener
            addIssuesListener();

            // Setup view tutorial
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2 s after updateShelf. setupViewTutorial reads
                    // mReactRootView.getHeight(), which is 0 until the view has been laid out.
                    setupViewTutorial();
                }
            }, 2000);
        }

        // Reset state
        isRefreshingData = false;

        // Stop progress indicator
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hide Progress Indicator
                updateProgressIndicator(View.GONE);
            }
        }, 500);

        // Check for pre-install issues, meaning that we will download pre-install issues automatically
        this.checkPreInstallIssues();

        // Check pending push notification and auto launch it if any available
        checkPushNotification();

        // Check Url Scheme
        checkUrlScheme();
    }

    /**
     * Check all pre-install issues: download those not downloaded yet,
     * and update downloaded ones that have an update available.
     *
     */
    private void checkPreInstallIssues() {
        List<Issue> issues = IssueManager.getInstance().getIssues();
        if (issues != null && issues.size() != 0) {
            for (Issue issue : issues) {
                if (issue.isPreInstall()) {
                    // Check issue status
                    String status = issue.getStatus();
                    // Only these statuses start work. Other statuses, such as one already
                    // downloading, are left alone. Downloaded issues with an update go through
                    // updateIssue, which archives them and then downloads again.
                    if (status.equals("remote") || status.equals("purchased")) {
                        // Download automatically
                        triggerIssueDownloadAction(issue);
                    } else if (status.equals("downloaded")) {
                        // Check if update is available
                        if (issue.isUpdateAvailable()) {
                            // Download update automatically for this issue by call update issue method
                            this.updateIssue(issue);
                        }
                    }
                }
            }
        }
    }

    // -- END UPDATE SHELF

    /**
     * Update views and syncronize if any changes,
     *
     */
    private void updateViews() {
        // Update side menu
        this.updateNavigationView();

        // Update account
        this.setupViewAccount();
    }

    /**
     * Rebuild the side menu items for the selected tab.
     *
     */
    private void updateNavigationView() {
        // Check if we have menu
        if (menus.size() > 0) {
            // Clear menu data
            menus.clear();
        }

        // Account Info (menu id 14)
        SideMenu menuAccountInfo = new SideMenu(SideMenu.MENU_ID_PADDING, "", 0, SideMenu.MENU_TYPE_PADDING);
        // The menu order is fixed: account, contact, custom pages, separator, then ALL and the
        // categories. The stored category indexes depend on this order.
        menus.add(menuAccountInfo);

        // Contact us (menu id 5)
        SideMenu menuContact = new SideMenu(SideMenu.MENU_ID_CONTACT, getString(R.string.SIDE_MENU_CONTACT), R.drawable.ic_action_contact, SideMenu.MENU_TYPE_ITEM);
        menus.add(menuContact);

        // Add custom sidemenus (menu id 11)
        List<AppPage> sidemenuPages = AppPageManager.getInstance().getPagesSideMenus();
        if (sidemenuPages != null) {
            for (AppPage page : sidemenuPages) {
                // Get drawable Id from page icon
                int iconId = getResources()
                        .getIdentifier(page.getPageIcon(), "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable matches the page icon name, so the item
                // has no icon.
                SideMenu menuCustomPage = new SideMenu(SideMenu.MENU_ID_APP_PAGE, page.getPageTitle(), iconId, SideMenu.MENU_TYPE_APP_PAGES);
                menuCustomPage.menuPageId = page.getPageId();
                menus.add(menuCustomPage);
            }
        }

        // Build categories menu
        // Get Category data
        JSONArray categories;
        String selected = TabManager.getInstance().selectedTab;
        if (selected.equals("articles")) {
            categories = Bundle.getInstance().getAppCategoriesArticles();
        }
        else {
            categories = Bundle.getInstance().getAppCategoriesIssues();
        }

        // Add horizontal line before the categories (menu id 13)
        SideMenu separatorCategory = new SideMenu(SideMenu.MENU_ID_SEPARATOR, "", 0, SideMenu.MENU_TYPE_SEPARATOR);
        menus.add(separatorCategory);

        // Check available category to know it selected state from IDs
        if (categories != null && categories.length() > 0) {
            // All categories button (category menus use menu id 12)
            SideMenu buttonAllCategories = new SideMenu(SideMenu.MENU_ID_CATEGORY, sAllCategories, 0, SideMenu.MENU_TYPE_CATEGORY);
            // All categories use menu id 12, and ALL carries category id 0. getCategoryWithId(0)
            // therefore returns this button's data.
            buttonAllCategories.menuColor = getResources().getColor(R.color.all_category_color);
            buttonAllCategories.menuCategoryId = 0;
            if (selected.equals("articles")) {
                buttonAllCategories.menuSelected = indexSelectedCategoryArticle == 0;
            } else {
                buttonAllCategories.menuSelected = indexSelectedCategoryIssue == 0;
            }
            // Category data for the ALL category
            JSONObject categoryAll = new JSONObject();
            try {
                categoryAll.put("id", 0);
                categoryAll.put("title", sAllCategories);
                categoryAll.put("color", "#696969");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All category
            buttonAllCategories.menuCategoryData = categoryAll;
            menus.add(buttonAllCategories);

            // Initial category menu items
            for (int index = 0; index < categories.length(); index++) {
                try {
                    // A category missing "title", "color" or "id" throws JSONException, and only
                    // that category is skipped.
                    JSONObject category = categories.getJSONObject(index);

                    // Add new sidemenu for category
                    SideMenu menuCategory = new SideMenu(SideMenu.MENU_ID_CATEGORY, category.getString("title"), 0, SideMenu.MENU_TYPE_CATEGORY);
                    // Color.parseColor throws IllegalArgumentException on a malformed value such
                    // as "red1". That is not caught by the JSONException handler, so every
                    // category color must be a valid color string like "#RRGGBB".
                    menuCategory.menuColor = Color.parseColor(category.getString("color"));
                    menuCategory.menuCategoryId = category.getInt("id");
                    menuCategory.menuCategoryData = category;
                    menus.add(menuCategory);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set default category selected by force style in "menus"
        if (selected.equals("articles")) {
            if (indexSelectedCategoryArticle != 0) {
                SideMenu menu = menus.get(indexSelectedCategoryArticle);
                if (menu != null) {
                    menu.menuSelected = true;
                }
            }
        } else {
            if (indexSelectedCategoryIssue != 0) {
                SideMenu menu = menus.get(indexSelectedCategoryIssue);
                if (menu != null) {
                    menu.menuSelected = true;
                }
            }
        }

        // Add menu list to sidebar
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GridLayoutManager layoutManager = new GridLayoutManager(ShelfActivity.this, 1);
                mRecyclerViewSideMenu.setLayoutManager(layoutManager);
                // A new adapter is built on every rebuild, so mAdapter is null until this first
                // runs.
                mAdapter = new SideMenuAdapter(menus);
                mAdapter.setMenuAdapterCallback(ShelfActivity.this);
                mRecyclerViewSideMenu.setAdapter(mAdapter);
            }
        });
    }

    /**
     * SideMenuAdapterCallback implementation for handling selection of an
     * item in the side menu.
     *
     * @param menu
     */
    @Override
    public void onSideMenuSelected(SideMenu menu) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // Only ids 5, 11 and 12 do something. The separator (13) and account info (14) are
        // ignored.
        int menuId = menu.menuId;

        // Determine which menu item has been selected and handle
        // event with pre-defined actions
        switch (menuId) {
            // Contact us
            case SideMenu.MENU_ID_CONTACT:
                contactUs();
                break;
            // Custom page action
            case SideMenu.MENU_ID_APP_PAGE:
                AppPageManager.getInstance().showPageOnSideMenu(menu.menuPageId);
                break;
            // Category action
            case SideMenu.MENU_ID_CATEGORY:
                updateCategory(menu.menuCategoryId);
                break;
            default:
                break;
        }
    }

    /**
     * We use this method to get category object that has
     * correspondence category id,  and this will be the category object
     * that we use for trigger react event.
     *
     * @param categoryId. Unique category id.
     */
    private JSONObject getCategoryWithId(int categoryId) {
        if (menus != null) {
            for (SideMenu menu : menus) {
                if (menu.menuId == SideMenu.MENU_ID_CATEGORY) {
                    if (categoryId ==  menu.menuCategoryId) {
                        return menu.menuCategoryData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update category menu, with id and current category object.
     *
     * After we update category we will send the selected category menu for recycleview refresh.
     *
     * @param categoryId
     */
    private SideMenu updateCategoryMenu(int categoryId) {
        // Stays 0 when menus is null. Callers pass only ids that getCategoryWithId has already
        // found, so the loop finds a match. The fresh fallback menu is not in the list, so indexOf
        // would give -1 for it.
        int index = 0;

        SideMenu newSelectedMenu = new SideMenu(SideMenu.MENU_ID_CATEGORY, sAllCategories, 0, SideMenu.MENU_TYPE_CATEGORY);
        if (menus != null) {
            for (SideMenu menu : menus) {
                if (menu.menuId == SideMenu.MENU_ID_CATEGORY) {
                    if (categoryId ==  menu.menuCategoryId) {
                        newSelectedMenu = menu;
                        break;
                    }
                }
            }

            // Get correspondence category index; ALL is stored as 0, as the readers of the index expect
            index = categoryId == 0 ? 0 : menus.indexOf(newSelectedMenu);
            // Set its seleted state to true
            newSelectedMenu.menuSelected = true;
        }

        // Get selected tab id
        String selected = TabManager.getInstance().selectedTab;
        if (selected.equals("articles")) {
            indexSelectedCategoryArticle = index;
        }
        else {
            indexSelectedCategoryIssue = index;
        }
        return newSelectedMenu;
    }

    /**
     * Update category for side menu, and if current tab is articles
     * then articles of that category will be reload.
     *
     * We also send updated category data to react,
     * parameter passed is same category object .
     *
     * @param categoryId
     */
    private void updateCategory(int categoryId) {
        // Reset category from side menu
        final JSONObject category = getCategoryWithId(categoryId);

        // An unknown id changes nothing and logs no analytics.
        if (category != null) {
            // Clear "Selected" state from role first
            mAdapter.clearSelectedCategory();

            // Update new selected category
            updateCategoryMenu(categoryId);

            // Convert JSONObject to WritableMap for react
            final WritableMap categoryMap = ReactUtil.convertJsonObjectToMap(category);
            // Check if we in articles tab
            if (TabManager.getInstance().selectedTab.equals("articles")) {
                // Start Progress Indicator
                updateProgressIndicator(View.VISIBLE);

                // Prepare arguments
                Map<String, String> parameters = new HashMap<>();
                // Offset 0 restarts pagination for the new category. ALL sends category_id 0, which
                // ArticleManager notes as a new category and leaves out, so unfiltered articles load.
                parameters.put("offset", String.valueOf(0));
                parameters.put("limit", String.valueOf(Bundle.getInstance().getAppArticleRequestLimit()));
                if (categoryId >= 0) {
                    parameters.put("category_id", String.valueOf(categoryId));
                }

                // Reload the articles of that category, then send the category to react
                ArticleManager.getInstance().downloadArticles(parameters, new ArticleManager.ArticleListener() {
                    @Override
                    public void onArticlesLoaded(JSONArray articles) {
                        // Trigger articles event to react
                        WritableArray articlesData = ReactUtil.convertJsonArrayToArray(articles);
                        WritableMap updatedArticles = Arguments.createMap();
                        updatedArticles.putArray("articles", articlesData);
                        triggerArticlesEvent(updatedArticles);

                        // Trigger category event, to react
                        updateCategory(categoryMap);

                        // Stop Progress Indicator
                        updateProgressIndicator(View.GONE);
                    }

                    @Override
                    public void onArticlesLoadedFailure(Throwable e) {
                        Log.e(TAG, "Load Articles by Category error = " + e.getLocalizedMessage());
                        // Trigger category event, to react
                        updateCategory(categoryMap);

                        // Stop Progress Indicator
                        updateProgressIndicator(View.GONE);
                    }
                });
            } else {
                // Trigger category event, to react
                updateCategory(categoryMap);
            }
            // Update categories list
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This is posted right away, before the article download finishes.
                    mAdapter.notifyDataSetChanged();
                }
            });

            // Log Analytic Event
            try {
                String categoryTitle = category.getString("title");

                // Log Analytic Event
                android.os.Bundle parameters = new android.os.Bundle();
                parameters.putString("category_title", categoryTitle);
                AnalyticManager.getInstance().logEvent("click_category", parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load Fonts from fonts folder.
     */
    private WritableArray loadFonts() {
        WritableArray array = Arguments.createArray();

        // Get available fonts from asset folder 'fonts'
        AssetManager assetManager = getAssets();
        // Get all fonts from asset manager
        String fonts[] = new String[0];

        try {
            // AssetManager.list returns bare names such as "MyFont.ttf".
            fonts = assetManager.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only custom fonts are passed, the default SourceSansPro fonts are skipped
        if(fonts != null) {
            // Get font name and data from array and pass it to react engine for reload
            for(String value: fonts){
                if (value.contains("SourceSansPro")) {
                    continue;
                }
                // Get rid of font file name extension
                String fontName = value;
                if (value.contains(".")) {
                    // Only the text after the last dot is cut off: "My.Font.ttf" becomes
                    // "My.Font". The type sent is always "ttf", whatever the extension was.
                    fontName = value.substring(0, value.lastIndexOf("."));
                }

                // Get font binary data
                byte[] binaryData = new byte[0];
                try {
                    // If the file cannot be read, the font is still sent, with an empty data
                    // string.
                    binaryData = FileHelper.loadFile(assetManager.open("fonts/" + value));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // NO_WRAP keeps the Base64 text on one line with no line breaks.
                String base64String = Base64.encodeToString(binaryData,Base64.NO_WRAP);

                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("name", fontName);
                writableMap.putString("data", base64String);
                writableMap.putString("type", "ttf");
                // Push font data to writable array as file
                array.pushMap(writableMap);
            }
        }
        return array;
    }

    /**
     * Load subscriptions from in-app purchase manager.
     */
    private WritableArray loadSubscriptions() {
        WritableArray array = Arguments.createArray();

        List<ProductDetails> products = IssueManager.getInstance().getSubscriptionProducts();
        // Play products win. The bundle list is used only when Play returned none.
        if (products != null && products.size() > 0) {
            for (ProductDetails product : products) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("product_id", product.getProductId());
                writableMap.putString("title", product.getTitle());
                writableMap.putString("description", product.getDescription());
                String productPrice = InAppPurchaseManager.getInstance().getProductFormattedPrice(product.getProductId());
                writableMap.putString("price", productPrice);
                // is_purchased is the single global subscription flag, so it is the same for every
                // product.
                writableMap.putBoolean("is_purchased", PurchaseManager.getInstance().getIsSubscribed());
                array.pushMap(writableMap);
            }
        }
        if (array.size() == 0) {
            // Get subscription data from bundle data
            JSONArray subscriptions = Bundle.getInstance().getAppSubscriptionsDetail();
            if (subscriptions != null) {
                for (int index = 0; index < subscriptions.length(); index++) {
                    try {
                        JSONObject subscription = subscriptions.getJSONObject(index);
                        // Use additional description if we got it from bundle
                        // or use description instead
                        String description = subscription.getString("additional_description");
                        // "additional_description" must be present, possibly empty. If it is
                        // absent, getString throws and the subscription is skipped.
                        if (description.length() == 0) {
                            description = subscription.getString("description");
                        }

                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putString("product_id", subscription.getString("google"));
                        writableMap.putString("title", subscription.getString("title"));
                        writableMap.putString("description", description);
                        String price = subscription.getString("price");
                        // Only the exact text "$0" becomes the localized free label. "$0.00" is
                        // shown as is.
                        if (price.equals("$0")) {
                            price = sFree;
                        }
                        writableMap.putString("price", price);
                        writableMap.putBoolean("is_purchased", PurchaseManager.getInstance().getIsSubscribed());
                        array.pushMap(writableMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }

    /**
     * Update UI progress indicator view visibility,
     * so that it can show up if it's required,
     * otherwise just hide it together.
     *
     */
    private void updateProgressIndicator(int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutProgressIndicator.setVisibility(visibility);
            }
        });
    }

    /**
     * Display error info notice, error code is optional.
     *
     */
    private void showViewErrorInfo(String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The notice is filled only while hidden. A second error while it is shown keeps
                // the first code.
                if (mLayoutViewErrorInfo.getVisibility() == View.GONE) {
                    String email = Bundle.getInstance().getEmailReplyTo();
                    String contact = sContactUs.toLowerCase();
                    if (email != null) {
                        contact += " (" + email + ")";
                    }
                    // Title with error message
                    String error = sViewErrorTitle + " (" + errorCode + ")";
                    mLabelTitleErrorInfo.setText(error);
                    // Detail Message
                    String message = String.format(sViewErrorMessage, contact);
                    mLabelMessageErrorInfo.setText(message);
                    mLayoutViewErrorInfo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Close view error info.
     *
     */
    private void hideViewErrorInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLayoutViewErrorInfo.getVisibility() == View.VISIBLE) {
                    mLayoutViewErrorInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Try again button pressed and it will try to reload initial data
     * that we required.
     *
     */
    @OnClick(R.id.button_try_again)
    public void tryAgainButtonPressed(View view) {
        // Hide error notice and try again
        this.hideViewErrorInfo();
        this.refresh();
    }

    /**
     * Close error notice when button pressed.
     *
     */
    @OnClick(R.id.button_close)
    public void closeButtonPressed(View view) {
        hideViewErrorInfo();
    }

    /**
     * Setup tutorial view when it's required
     *
     */
    private void setupViewTutorial() {
        // Default is hide tab bar
        boolean isShowTabBar = false;
        try {
            JSONObject initialProps = Bundle.getInstance().getAppProperties();
            JSONArray modules = initialProps.getJSONArray("app_modules");

            // Articles Modules
            boolean isArticlesActive = false;

            // A missing "app_modules" or module field throws. isShowTabBar then stays false, and
            // the tab bar is hidden.
            for (int moduleIndex = 0; moduleIndex < modules.length(); moduleIndex++) {
                JSONObject module = modules.getJSONObject(moduleIndex);
                String moduleName = module.getString("id");
                if (moduleName.equals("articleList")) {
                    isArticlesActive = module.getBoolean("active");
                }
            }

            // Wikitude module
            String wikitudeKey = initialProps.has("app_wikitude_key") ?
                    initialProps.getString("app_wikitude_key") : null;
            // A null or empty key counts as inactive.
            boolean isWikitudeActive = !(wikitudeKey == null || wikitudeKey.length() <= 0);

            // If any module available or enabled preview mode
            if (isArticlesActive || Bundle.getInstance().getIsShowAccount() || Bundle.getInstance().isEnablePreviewMode() || isWikitudeActive) {
                isShowTabBar = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Display width metrics for handle scaling size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // scaledDensity is density times the user's font scale. A larger system font size
        // therefore moves and grows every hole. With widthPixels 1080 and scaledDensity 3, width
        // is 360 and the account hole spans x 774 to 1044 and y 105 to 195 px.
        float factor = displayMetrics.scaledDensity;
        float width = displayMetrics.widthPixels / factor;

        // Start configures shape rect for hole tutorial
        List<RectF> holeRectList = new ArrayList<>();

        // Hamburger Menu Rect
        RectF hamburgerRect = new RectF(10 * factor, 35 * factor, 45 * factor, 65 * factor);
        holeRectList.add(hamburgerRect);

        // Account Button Rect
        RectF accountRect = new RectF((width - 102) * factor, 35 * factor, (width - 12) * factor, 65 * factor);
        holeRectList.add(accountRect);

        if (isShowTabBar) {
            // Tabs Button Rect
            if (mReactRootView != null) {
                // viewHeight is already in pixels, so only the margins are scaled. With height
                // 2000 and factor 3, the tab hole spans y 1832 to 1988. Before layout the height
                // is 0 and the rect lies above the screen.
                float viewHeight = mReactRootView.getHeight();
                float marginBot = 4;
                float tabHeight = 52;
                float tabBarMarginLeft = 4;
                float tabBarMaginRight = 4;
                RectF tabRect = new RectF(tabBarMarginLeft * factor,
                        viewHeight - marginBot * factor - tabHeight * factor,
                        (width - tabBarMaginRight) * factor,
                        viewHeight - marginBot * factor);
                holeRectList.add(tabRect);
            }
        } else {
            // Hide tab bar
            mLayoutTabBar.setVisibility(View.GONE);
        }

        // Add hole to tutorial
        mLayoutTutorial.addShapes(holeRectList);

        // Check if app is required to show tutorial on launch or not
        boolean isNeedShowTutorial = isNeedShowTutorial();
        if (isNeedShowTutorial) {
            // Saved as soon as it is shown, so the tutorial appears once per install while
            // tutorials are enabled.
            mLayoutTutorial.setVisibility(View.VISIBLE);

            // Save status on local storage, so it will not show up next time
            SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.TutorialShelf", true);
        } else {
            mLayoutTutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Check whether the shelf tutorial should be shown.
     *
     * Default is False
     *
     */
    private boolean isNeedShowTutorial() {
        // Check app property
        boolean isEnableAppTutorial = Bundle.getInstance().isEnableAppTutorials();
        if (isEnableAppTutorial) {
            // Check if app is show first time or not
            return !SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.TutorialShelf", false);
        }
        return false;
    }

    // -- END TUTORIAL VIEW

    // ACTION HANDLER
    /**
     * Trigger issue action for specific with id.
     *
     */
    public void triggerIssueAction(String issueId) {
        if (issueId != null) {
            Issue issue = IssueManager.getInstance().getIssueById(issueId);
            if (issue != null) {
                this.triggerIssueAction(issue);
            }
        }
    }

    /**
     * Trigger issue action with issue name.
     *
     */
    public void triggerIssueActionWithName(String issueName) {
        if (issueName != null) {
            Issue issue = IssueManager.getInstance().getIssueByName(issueName);
            if (issue != null) {
                this.triggerIssueAction(issue);
            }
        }
    }

    /**
     * Handle issue action with a callback from the react module.
     *
     * @param callback
     */
    @Override
    public void triggerIssueAction(Issue issue, Callback callback) {
        this.triggerIssueAction(issue);

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Trigger issue action with specific issue.
     *
     */
    public void triggerIssueAction(final Issue issue) {
        // Check the status first
        String status = issue.getStatus();
        // In-progress statuses such as "connecting", "downloading", "opening" or "purchasing" fall
        // through to default, so repeated taps do nothing.
        switch (status) {
            case "remote":
            case "purchased":
                // Allow user to download it (Unlocked and ready for download)
                triggerIssueDownloadAction(issue);
                break;
            case "bundled":
            case "downloaded":
                // Allow user to read it
                triggerIssueReadAction(issue);
                break;
            case "purchasable":
                // Allow user to purchase it
                triggerIssuePurchaseAction(issue);
                break;
            case "unlockable":
                // Allow user to get access it
                triggerIssueUnlockAction(issue);
                break;
            default:
                // No action for other states
                break;
        }
    }

    /**
     * Trigger issue action with specific issue and type "unlockable".
     *
     */
    private void triggerIssueUnlockAction(Issue issue) {
        String unlockType = issue.getUnlockType();
        // unlockType must not be null. Any type other than "subscribe" goes to unlockIssue, which
        // acts only without a session.
        if (unlockType.equals("subscribe")) {
            // Open subscribe screen
            openSubscribeScreen();
        } else {
            unlockIssue();
        }
    }

    /**
     * Trigger issue action with specific issue and type "purchasable"
     *
     */
    private void triggerIssuePurchaseAction(Issue issue) {
        // Make sure that the issue is bind to correctly product details (with product id, price, description)
        ProductDetails productDetails = issue.getProductDetails();
        if (productDetails != null) {
            // Set issue status to purchasing
            issue.setStatus("purchasing");
            triggerIssueEvent(issue);

            // Purchase the issue
            purchase(productDetails.getProductId());
        } else {
            // Set issue status as unpriced, indicate that we are unable to purchase this item
            issue.setStatus("unpriced");
            triggerIssueEvent(issue);
        }
    }

    /**
     * Trigger issue action with specific issue and type "remote",
     *
     */
    private void triggerIssueDownloadAction(final Issue issue) {
        // Without a connection no status changes and nothing downloads.
        if (checkInternetConnection()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Remember that the user has downloaded an issue
                    SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.magazine.USER_ISSUE_DOWNLOAD", true);

                    // Set issue status
                    issue.setStatus("connecting");
                    // The "connecting" event goes out before the job starts, so React shows
                    // progress at once.
                    triggerIssueEvent(issue);

                    // Download it
                    issue.startDownloadIssueJob();

                    // Update Shelf Status for updated at date
                    ShelfStatus.getInstance().setLastUpdatedForIssue(issue.getLastUpdated(),issue.getName());
                    ShelfStatus.getInstance().save();
                }
            });
        }
    }

    /**
     * Trigger issue action with specific issue and type "downloaded".
     *
     */
    private void triggerIssueReadAction(final Issue issue) {
        // Check whether issue update available or not?
        // Display user alert to make sure whether the user desire to update that specific issue or just read it anyway
        if (issue.isUpdateAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The negative button starts the update and the positive button opens the copy
                    // already downloaded.
                    new AlertDialog.Builder(ShelfActivity.this)
                            .setTitle(sUpdateAlertTitle)
                            .setMessage(sUpdateAlertMessage)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(sUpdate, new DialogInterface.OnClickListener() {
                                // Update issue data or file
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Update specific issue
                                    updateIssue(issue);
                                }
                            })
                            .setPositiveButton(sDownloaded, new DialogInterface.OnClickListener() {
                                // Read the issue
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    readIssue(issue);
                                }
                            })
                            .show();
                }
            });
        } else {
            // Read the issue
            readIssue(issue);
        }
    }

    /**
     * Toggle the Side Menu
     *
     */
    @Override
    public void openSideMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    // Token

    /**
     * Call API for request Reader's extra data.
     *
     */
    private void requestReaderCustomData() {
        // Call token parser
        ZenvalinTokenParser.getInstance().requestReaderCustomData();
    }

    // ACCOUNT VIEW
    /**
     * Setup account view UI and handle login, logout, and version text on UI,
     *
     */
    private void setupViewAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide account option
                boolean isShowAccount = Bundle.getInstance().getIsShowAccount();
                mLayoutContainerAccount.setVisibility(isShowAccount ? View.VISIBLE : View.GONE);

                // Configures account and version section
                if (mLayoutContainerAccount.getVisibility() == View.VISIBLE) {
                    // Setup account button
                    if (Reader.getInstance().isUserSession()) {
                        // Get name
                        String firstName = Reader.getInstance().firstName;
                        // Placeholder names are skipped. "Ann" and "Lee" give "(Ann Lee)", "Ann"
                        // and "User" give "(Ann)", and "Client" and "User" fall back to
                        // "(#<aboNum>)" when custom data has it.
                        String fullname = "";
                        if (firstName != null && firstName.length() > 0) {
                            if (!firstName.equals("Client")) {
                                fullname = "(" + firstName + ")";
                            }
                        }

                        String lastName = Reader.getInstance().lastName;
                        if (lastName != null && lastName.length() > 0) {
                            if (!lastName.equals("User")) {
                                fullname = "(" + firstName + " " + lastName + ")";
                            }
                        }
                        // Fall back to the member number from the custom data
                        JSONObject customData = Reader.getInstance().customData;
                        if (customData != null && customData.has("aboNum")) {
                            try {
                                String ambassadorId = customData.getString("aboNum");
                                if (ambassadorId != null && fullname.length() == 0) {
                                    fullname = "(#" + ambassadorId + ")";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        String name = sLogout + " " + fullname;
                        mButtonAccount.setText(name);
                    } else {
                        String name = sLogin;
                        mButtonAccount.setText(name);
                    }

                    // Setup language button
                    String selectedFlag = CountryManager.getInstance().getSelectedCountry().getImage();
                    String drawableName = "flag_" + selectedFlag;

                    // getIdentifier returns 0 when no "flag_<image>" drawable exists, and 0 leaves
                    // the button without a flag.
                    int resId = getResources().getIdentifier(drawableName , "drawable", getPackageName());
                    mButtonLanguage.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

                    // Setup version text
                    mTextVersion.setText(getVersion());

                    // Setup separator
                    mSeparator.setBackgroundColor(Bundle.getInstance()
                            .convertToTransparent(Bundle.getInstance().getAppSideBarTextColor(), 50));
                }
            }
        });
    }

    /**
     * Return the app version and the bundle version.
     *
     */
    private String getVersion() {
        // Set Version Info from JS Bundle and App version
        String appVersion = sVersion + " : " + AppConfiguration.getAppVersion();

        ShelfStatus.getInstance().getShelfLastUpdate();

        // The result reads "<version label> : <app version>, Bundle : <bundle version>".
        String bundleVersion =  "Bundle : " + Bundle.getInstance().getAppBundleDefaultVersion();
        return appVersion + ", " + bundleVersion;
    }

    /**
     * Store the reader state flags used by app pages and show the pages that apply:
     *  - Login/Register
     *  - Issue download
     *  - Subscription
     *  - Issue purchase
     *  - Launch (when no url scheme is pending)
     *
     */
    private void validateAppPages() {
        // Flag used to detect user already logged in
        boolean hasLogin = SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.USER_HAS_LOGIN", false) || Reader.getInstance().isUserSession();

        // Flag used to detect user already registered
        boolean hasRegister = SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.USER_HAS_REGISTER", false) || Reader.getInstance().isUserSession();

        // Flag used to detect whether the issue are downloaded
        boolean isDownloaded = SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.USER_ISSUE_DOWNLOAD", false) || IssueManager.getInstance().isIssueDownloaded();

        // Flag used to detect under subscription event
        boolean isSubscribed = SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.USER_SUBSCRIBED", false) || PurchaseManager.getInstance().getIsSubscribed();

        // Flag used to detect user already purchased the issues app
        boolean isPurchased = SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.PURCHASED", false) || IssueManager.getInstance().isIssuePurchased();


        // Save local variable and using it later on all other activities ...
        SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.AppPageUserHasLogin", hasLogin);
        // Each flag only ever turns on. A stored true stays true even once the live check is
        // false, and a live true is saved for later launches.
        SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.AppPageUserHasRegister", hasRegister);
        SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.AppPageIssueDownloaded", isDownloaded);
        SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.AppPageUserSubscribed", isSubscribed);
        SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.AppPageUserPurchased", isPurchased);

        // Update pages in AppPageManager
        AppPageManager.getInstance().updatePages(Bundle.getInstance().getAppPages());

        // Pass the flags to AppPageManager
        AppPageManager.getInstance().isUserHasLogin = hasLogin;
        AppPageManager.getInstance().isUserHasRegister = hasRegister;
        AppPageManager.getInstance().isDownloaded = isDownloaded;
        AppPageManager.getInstance().isSubscribed = isSubscribed;
        AppPageManager.getInstance().isPurchased = isPurchased;

        // Check pages for the side menu
        AppPageManager.getInstance().checkPageForSideMenu();

        // Check whether there are pending URL scheme, else show page for on launch
        if (UrlSchemeManager.getInstance().urlScheme == null) {
            // A pending url scheme takes priority over the launch page.
            AppPageManager.getInstance().showPageOnLaunch();
        }
    }

    // LISTENERS
    /**
     * Handle click event during user click to account button, so that it can handle login or logout event.
     *
     */
    @OnClick({R.id.b_account, R.id.layout_container_account})
    public void onAccountClick(View view) {
        mDrawerLayout.closeDrawer(Gravity.START);

        // Handle login or logout event from button
        if (Reader.getInstance().isUserSession()) {
            // Logout session
            logoutUser();
        } else {
            // Open login screen
            openSignInScreen();
        }
    }

    /**
     * Handles click events on Language button, so that it can handle send user to welcome activity,
     *
     */
    @OnClick(R.id.button_language)
    public void onLanguageClick(View view) {
        mDrawerLayout.closeDrawer(Gravity.START);
        openWelcomeScreen();

        // Log Analytic Event
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("menu_title", getString(R.string.CHANGE_COUNTRY_LANGUAGE_TITLE));
        AnalyticManager.getInstance().logEvent("click_menu", parameters);
    }

    /**
     * Open Sign In Screen
     *
     */
    public void openSignInScreen() {
        if (!Reader.getInstance().isUserSession()) {
            openWelcomeScreen();
        }
    }

    /**
     * Open welcome activity as accessed from the shelf.
     *
     */
    private void openWelcomeScreen() {
        this.openWelcomeScreen(true);
    }

    /**
     * Open welcome screen and it parameter will be used on welcome screen activity.
     *
     * @param isAccessFromShelf
     */
    private void openWelcomeScreen(Boolean isAccessFromShelf) {
        Intent welcomeActivityIntent = new Intent(this, WelcomeActivity.class);
        // The extra is added only when true. The sign-out path sends no extra at all.
        if (isAccessFromShelf) {
            welcomeActivityIntent.putExtra("isAccessFromShelf", true);
        }
        startActivity(welcomeActivityIntent);
        // The shelf finishes here. Code that runs after opening the sign-in screen is acting on a
        // finishing activity.
        finish();
    }

    /**
     * Logout user with a callback from the react module.
     *
     * @param callback
     */
    @Override
    public void logoutUser(com.facebook.react.bridge.Callback callback) {
        logoutUser();
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Logout the current reader if any.
     *
     */
    public void logoutUser() {
        if (Reader.getInstance().isUserSession()) {
            // Log Analytic Event
            logEvent("logout_reader");
            Reader.getInstance().logoutUser(this, true);
        }
    }

    // ACTIONS METHOD
    /**
     * Trigger banner action with a callback from the react module.
     *
     * @param banner
     * @param callback
     */
    @Override
    public void triggerBannerAction(JSONObject banner, com.facebook.react.bridge.Callback callback) {
        // Trigger default banner action
        this.triggerBannerAction(banner);

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Trigger banner action with current banner object data, it can be:
     *
     * Action List:
     * - Info
     * - Subscribe
     * - Sign-in
     * - Sign-up
     * - Issue
     * - Link
     *
     * @param banner
     */
    public void triggerBannerAction(JSONObject banner) {
        String action = null;
        try {
            action = banner.getString("action_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (action != null) {
            switch (action) {
                case "sign-in":
                    if (Reader.getInstance().isUserSession()) {
                        // Open profile screen instead user is session user
                        openProfileScreen();
                    } else {
                        openSignInScreen();
                    }
                    break;
                case "sign-up":
                    if (Reader.getInstance().isUserSession()) {
                        // Open profile screen instead user is session user
                        openProfileScreen();
                    } else {
                        openSignUpScreen();
                    }
                    break;
                case "subscribe":
                    openSubscribeScreen();
                    break;
                case "info":
                    openInfoScreen();
                    break;
                case "url":
                    String url = null;
                    try {
                        url = banner.getString("action_value");
                        openLinkInModal(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "issue":
                    String issueID = null;
                    try {
                        // getInt also accepts a numeric string such as "12". A missing or
                        // non-numeric value leaves issueID null, so no issue opens.
                        int id = banner.getInt("action_value");
                        issueID = Integer.toString(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (issueID != null) {
                        // Get issue object
                        Issue issue = IssueManager.getInstance().getIssueById(issueID);
                        // Ignore event when issue already downloading
                        if (issue != null && !issue.isDownloading()) {
                            String status = issue.getStatus();
                            switch(status) {
                                case "remote":
                                case "purchased":
                                    showToast("Download Issue :" + issue.getTitle(), Toast.LENGTH_LONG);
                                    break;
                                case "bundled":
                                case "downloaded":
                                    showToast("Read Issue :" + issue.getTitle(), Toast.LENGTH_LONG);
                                    break;
                                case "purchasable":
                                    showToast("Purchase Issue :" + issue.getTitle(), Toast.LENGTH_LONG);
                                    break;
                                case "unlockable":
                                    showToast("Unlock Issue :" + issue.getTitle(), Toast.LENGTH_LONG);
                                    break;
                                default:
                                    break;
                            }
                            this.triggerIssueAction(issue);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Log Analytic Event
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("banner_props", banner.toString());
        AnalyticManager.getInstance().logEvent("click_banner", parameters);
    }

    /**
     * Open story from the react module.
     *
     * @param story
     */
    @Override
    public void openStory(JSONObject story, com.facebook.react.bridge.Callback callback) {
        try {
            // A story without a numeric "id" reports failure to JS and shows a toast.
            long storyId = story.getLong("id");

            // Open story id
            this.openStoryWithId(storyId);

            // End with success as result
            this.defaultCallbackHandler(callback, true, 1000);
        } catch (JSONException e) {
            // End with failure as result
            this.defaultCallbackHandler(callback, false, 1000);
            e.printStackTrace();
            // Toast error message for user
            Toast.makeText(this, "Can't open the article, error = " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open story with content id, locally if the article is known,
     * otherwise in a web view.
     *
     * @param articleId
     */
    public void openStoryWithId(Long articleId) {
        if (articleId != null) {
            // First we find by id
            Article article = ArticleStreamingContentManager.getInstance().getArticleById(articleId);
            // If not available then we will try to get that from parent-id
            if (article == null) {
                // Check if we can find it from parent-id
                article = ArticleStreamingContentManager.getInstance().getArticleByLocaleParentId(String.valueOf(articleId));
            }

            // If still not available then get from folderId
            if (article == null) {
                // Lookup order: article id, then locale parent id, then folder id. If none
                // matches, the article opens from the web.
                article = ArticleStreamingContentManager.getInstance().getArticleByFolderId(String.valueOf(articleId));
            }

            if (article != null) {
                // Open Story
                this.openModalWebViewWithArticle(article);
            } else {
                // Open from online web
                String link = "https://www.publisher.example/article/" + articleId;
                openModalWebView(link);
            }
        } else {
            Toast.makeText(this, "Can't open the article, the article not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open story with article
     *
     * @param article
     */
    private void openModalWebViewWithArticle(Article article) {
        if (article != null) {
            Intent articleIntent = new Intent(this, ArticleActivity.class);
            articleIntent.putExtra("articleId", article.getArticleId());
            startActivity(articleIntent);
        } else {
            Toast.makeText(this, "Sorry, Can't open Article that you're looking", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open Info Screen
     *
     */
    @Override
    public void openInfoScreen() {
        // Open new activity as modal
        Intent infoActivityIntent = new Intent(this, InfoActivity.class);
        // InfoActivity can return "action" set to "reload_shelf", which refreshes the shelf.
        startActivityForResult(infoActivityIntent, INFO_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Open subscribe screen from the react module.
     *
     * @param callback
     */
    @Override
    public void openSubscribeScreen(com.facebook.react.bridge.Callback callback) {
        // Open Subscribe Screen, then wait for user action.
        this.openSubscribeScreen();

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Open Subscribe Screen.
     *
     */
    public void openSubscribeScreen() {
        Intent subscribeActivityIntent = new Intent(this, SubscribeActivity.class);
        startActivity(subscribeActivityIntent);
    }

    /**
     * Send the selected category to react.
     *
     * @param category
     */
    @Override
    public void updateCategory(WritableMap category) {
        triggerCategoryEvent(category);
    }

    /**
     * Open pin screen for result.
     *
     */
    @Override
    public void openPinScreen() {
        // Open pin activity for result
        Intent pinIntent = new Intent(this, PinActivity.class);
        startActivityForResult(pinIntent, PIN_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Handle preview events from the react module.
     *
     * @param issue
     * @param title
     * @param callback
     */
    @Override
    public void previewIssue(Issue issue, String title, com.facebook.react.bridge.Callback callback) {
        List<String> previewUrls = issue.getPreviewUrls();
        this.previewIssue(issue, title, false, previewUrls != null ? previewUrls.toArray(new String[previewUrls.size()]) : new String[0]);

        if (callback != null) {
            // End with success as result
            this.defaultCallbackHandler(callback, true, 1000);
        }
    }

    /**
     * Trigger preview issue from issue id,
     * So first thing we will fetch issue and then
     * trigger issue preview action for it.
     *
     * @param issueId
     */
    private void previewIssue(String issueId) {
        // Find if that issue is exists
        Issue issue = IssueManager.getInstance().getIssueById(issueId);
        if (issue != null) {
            // Preview Issue
            this.previewIssue(issue, issue.getTitle(), null);
        }
    }

    /**
     * Preview issue,
     *
     */
    private void previewIssue(Issue issue, String seeIssueTitle, boolean showPreviewPage, String[] previewUrls) {
        if (issue != null) {
            Intent previewIntent = new Intent(this, PreviewActivity.class);
            previewIntent.putExtra("actionButtonTitle", seeIssueTitle);
            previewIntent.putExtra("issueId", issue.getID());
            previewIntent.putExtra("isShowPreviewPage", showPreviewPage);
            previewIntent.putExtra("previewUrls", previewUrls);
            // PREVIEW_ACTIVITY_REQUEST_CODE brings back "issueId" in onActivityResult, which then
            // runs the issue action.
            startActivityForResult(previewIntent, PREVIEW_ACTIVITY_REQUEST_CODE);

            // Log Analytic Event
            android.os.Bundle parameters = new android.os.Bundle();
            parameters.putString("issue_id", issue.getID());
            parameters.putString("issue_parent_id", issue.getLocaleParentId());
            parameters.putString("issue_folder_id", issue.getFolderId());
            parameters.putString("issue_title", issue.getTitle());
            AnalyticManager.getInstance().logEvent("preview_issue", parameters);
        }
    }

    /**
     * Open sign in screen from the react module.
     *
     * @param callback
     */
    @Override
    public void openSignInScreen(com.facebook.react.bridge.Callback callback) {
        // Open Sign In Screen, then wait for user action.
        this.openSignInScreen();

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Open sign up screen from the react module.
     *
     * @param callback
     */
    @Override
    public void openSignUpScreen(com.facebook.react.bridge.Callback callback) {
        // Open Sign Up Screen, then wait for user action.
        this.openSignUpScreen();

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Open sign up screen and start activity.
     *
     */
    public void openSignUpScreen() {
        Intent signupActivityIntent = new Intent(this, SignupActivity.class);
        startActivity(signupActivityIntent);
    }

    /**
     * Open profile screen from the react module.
     *
     * @param callback
     */
    @Override
    public void openProfileScreen(com.facebook.react.bridge.Callback callback) {
        // Open Profile Screen, then wait for user action.
        this.openProfileScreen();

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Open profile screen and start activity.
     *
     */
    public void openProfileScreen() {
        Intent profileActivityIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileActivityIntent);
    }

    // Email helper
    /**
     * Create Intent to open external email APP for user,
     * prefilled with app and reader information.
     *
     */
    public void sendEmail() {
        // Get Valid email address
        String emailAddress = Bundle.getInstance().getEmailReplyTo();
        String[] recipients = {emailAddress};

        // Append default mail information depending on user action and other data
        StringBuilder content = new StringBuilder();
        if (Reader.getInstance().isUserSession()) {
            Reader reader = Reader.getInstance();
            // First and last name are appended with no space between them.
            content.append("Name : ");
            content.append(reader.firstName);
            content.append(reader.lastName);
            content.append("\n");
        }

        String version = AppConfiguration.getAppVersion();
        content.append("App ID : ");
        content.append(AppConfiguration.getAppId());

        content.append("\nUser ID : ");
        content.append(AppConfiguration.getUserId());
        content.append("\n");

        content.append("\nVersion : ");
        content.append(version);
        content.append("\n");

        content.append("Device : ");
        content.append(AppConfiguration.getDeviceType());
        content.append("\n\n");
        if (Bundle.getInstance().isEnableEmailPhoneNumber()) {
            content.append("Phone Number : \n");
        }
        content.append("Question : ");

        String emailText = content.toString();

        // Create intent for sending email
        Intent intent = new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        String questionSubject = "Question from app";
        intent.putExtra(Intent.EXTRA_SUBJECT, questionSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailText);

        try {
            //start email intent
            startActivityForResult(Intent.createChooser(intent, getString(R.string.MAILTO_TITLE)), SEND_EMAIL_ACTIVITY_REQUEST_CODE);
        }
        catch (ActivityNotFoundException e) {
            //if no application available to send email
            showToast(getResources().getString(R.string.MAILTO_FAILURE_MESSAGE), Toast.LENGTH_SHORT);
        }
    }

    // START SIDE MENU ACTION HERE
    /**
     * Open Rate Dialog / UI
     *
     */
    public void rateUs() {
        AppRate.with(this).showRateDialog(this);
    }

    /**
     * Open redeem screen
     *
     */
    public void redeemCode() {
        Intent redeemActivity = new Intent(this, RedeemActivity.class);
        startActivity(redeemActivity);
    }

    /**
     * Show Terms Of Service page,
     *
     */
    private void termsOfService() {
        Intent tosActivity = new Intent(this, TermsAndPrivacyActivity.class);
        startActivity(tosActivity);
    }

    /**
     * Show Privacy And Policy page,
     *
     */
    private void privacyPolicy() {
        Intent papActivity = new Intent(this, PrivacyAndPolicyActivity.class);
        startActivity(papActivity);
    }

    /**
     * Visit the marketing website.
     *
     */
    private void visitUs() {
        // Use the marketing url from the bundle, or the default site
        String marketingUrl = Bundle.getInstance().getMarketingUrl();
        if (marketingUrl == null) {
            // This default applies only when the bundle has no marketing url.
            marketingUrl = "https://www.publisher.example";
        }
        String updatedUrl = ShareManager.getInstance().updateUrl(marketingUrl);
        if (updatedUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updatedUrl));
            startActivity(intent);
        }
    }

    /**
     * Open the contact page in the browser,
     * or in a modal web view when no browser is available.
     */
    private void contactUs() {
        String originalUrl = "https://api.publisher.example/custom/client/contact";
        String updatedUrl = ShareManager.getInstance().updateUrl(originalUrl);
        if (updatedUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updatedUrl));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("error", e.getMessage());
                // With no browser, the modal opens the original url, not the one returned by
                // updateUrl.
                openModalWebView(originalUrl);
            }
        }

        // Log Analytic Event
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("menu_title", getString(R.string.SIDE_MENU_CONTACT));
        AnalyticManager.getInstance().logEvent("click_menu", parameters);
    }

    // DIFFERENT OPEN WEBVIEW
    /**
     * Open web view with link.
     *
     * Note:
     *  make sure to add valid url to argument.
     */
    public void openLinkInModal(String url) {
        // Open modal web views
        this.openModalWebView(url);
    }

    /**
     * Handle unlock, that trigger by
     * click unlock button for example.
     *
     */
    public void unlockIssue() {
        if (!Reader.getInstance().isUserSession()) {
            // Ask user to logging system
            openSignInScreen();
        }
    }

    /**
     * Verify purchases with the server.
     *
     */
    private void purchaseVerify(final List<Purchase> purchaseList) {
        if (purchaseList != null && purchaseList.size() > 0) {
            // Create payload for purchase verification
            NetworkManager.PurchasesVerificationPayload payload
                    = new NetworkManager.PurchasesVerificationPayload(purchaseList);

            // Invoke purchase verification method
            NetworkManager.getInstance().purchaseVerification(payload, new NetworkManager.PurchaseVerificationCallback() {
                @Override
                public void onPurchasesVerificationResponse() {
                    // Handle purchase success.

                    // Show toast message
                    Toast.makeText(getApplicationContext(), sPurchaseComplete, Toast.LENGTH_SHORT).show();

                    // Set issue status
                    for (Purchase purchase : purchaseList) {
                        String productId = null;
                        List<String> products = purchase.getSkus();
                        // Only the last SKU of each purchase is kept. A purchase with SKUs [a, b]
                        // marks the issue for b.
                        for (String product : products) {
                            productId = product;
                        }
                        if (productId != null) {
                            // Get purchased issue details
                            Issue purchasedIssue = IssueManager.getInstance().getIssueByProductId(productId);
                            if (purchasedIssue != null) {
                                // Set Issue purchased state to true
                                purchasedIssue.setPurchased(true);
                                // Update UI
                                triggerIssueEvent(purchasedIssue);
                            }
                        }
                    }

                    // Notify that the purchase verification completed
                    EventBus.getDefault().post(new PurchaseVerifyCompleteEvent());

                    // Show pages when purchase completed
                    AppPageManager.getInstance().showPageOnPurchase();

                    // Start to refresh shelf data
                    refresh();
                }

                @Override
                public void onPurchasesVerificationFailure(Throwable error) {
                    // Post verify failure
                    EventBus.getDefault().post(new PurchaseVerifyErrorEvent(error));

                    // Show toast message
                    Toast.makeText(getApplicationContext(), sErrorPurchase, Toast.LENGTH_SHORT).show();

                    // The shelf is refreshed after a failed verification as well, so statuses are
                    // reloaded from the server.
                    refresh();
                }
            });
        }
    }

    /**
     * Verify restored purchases with the server.
     *
     */
    private void restorePurchaseVerify(final List<Purchase> purchaseList) {
        if (purchaseList != null && purchaseList.size() > 0) {
            // Create payload for purchase verification
            NetworkManager.PurchasesVerificationPayload payload
                    = new NetworkManager.PurchasesVerificationPayload(purchaseList);

            // Invoke purchase verification method
            NetworkManager.getInstance().purchaseVerification(payload, new NetworkManager.PurchaseVerificationCallback() {
                @Override
                public void onPurchasesVerificationResponse() {
                    // Handle purchase success.
                    if (isRestoringPurchases) {
                        // Show toast message
                        Toast.makeText(getApplicationContext(), sRestoreIssueSuccess, Toast.LENGTH_SHORT).show();

                        // Update state
                        isRestoringPurchases = false;

                        // Start to refresh shelf data
                        refresh();
                    }
                }

                @Override
                public void onPurchasesVerificationFailure(Throwable error) {
                    // Without this, a later restore success would show the toast for a restore
                    // that had already failed.
                    isRestoringPurchases = false;
                }
            });
        }
    }

    /**
     * Let user restore their past purchases.
     *
     */
    public void restorePurchases() {
        // Start progress indicator
        updateProgressIndicator(View.VISIBLE);

        // Set restore state to true
        isRestoringPurchases = true;

        // Restore Product purchases
        InAppPurchaseManager.getInstance().restorePurchases();
    }

    /**
     * Toggle favourite of an issue from the react module.
     *
     * @param issue
     * @param callback
     */
    @Override
    public void favouriteIssue(Issue issue, com.facebook.react.bridge.Callback callback) {
        this.favouriteIssue(issue);

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Toggle the favourite state of an issue.
     *
     * @param issue
     */
    public void favouriteIssue(Issue issue) {
        String issueName = issue.getName();
        boolean isFavourited = FavouriteManager.getInstance().isIssueFavourited(issueName);
        if (isFavourited) {
            FavouriteManager.getInstance().deleteFavouriteWithIssueName(issueName);
            issue.setFavourited(false);
        } else {
            FavouriteManager.getInstance().addFavourite(issueName);
            issue.setFavourited(true);

            // Log Analytic Event
            android.os.Bundle parameters = new android.os.Bundle();
            parameters.putString("issue_id", issue.getID());
            parameters.putString("issue_parent_id", issue.getLocaleParentId());
            parameters.putString("issue_folder_id", issue.getFolderId());
            parameters.putString("issue_title", issue.getTitle());
            AnalyticManager.getInstance().logEvent("favorite_issue", parameters);
        }

        IssueManager.getInstance().updateFavouritedIssue(issue);
        // Update UI
        triggerIssueEvent(issue);
        triggerFavouritesEvent(loadFavourites());
    }

    /**
     * Share an issue from the react module.
     *
     * @param issue
     * @param callback
     */
    @Override
    public void shareIssue(Issue issue, com.facebook.react.bridge.Callback callback) {
        this.shareIssue(issue);

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Share the web url of an issue, or its url when no web url is set.
     *
     * @param issue
     */
    public void shareIssue(Issue issue) {
        if (issue != null) {
            // Get url
            String url = issue.getWebUrl();
            if (url == null || url.equals("null") || url.isEmpty()) {
                url = issue.getUrl();
            }

            // Create share item for issue
            ShareItem item = new ShareItem(url, null, null);

            // Share it by call share method from share manager
            ShareManager.getInstance().share(this, item);

            // Log Analytic Event
            android.os.Bundle parameters = new android.os.Bundle();
            parameters.putString("issue_id", issue.getID());
            parameters.putString("issue_parent_id", issue.getLocaleParentId());
            parameters.putString("issue_folder_id", issue.getFolderId());
            parameters.putString("issue_title", issue.getTitle());
            AnalyticManager.getInstance().logEvent("share_issue", parameters);
        }
    }

    /**
     * Update an issue from the react module.
     *
     * @param issue
     * @param callback
     */
    @Override
    public void updateIssue(Issue issue, com.facebook.react.bridge.Callback callback) {
        this.updateIssue(issue);

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Update a downloaded issue: it is archived first and downloaded again
     * once the archive finished.
     *
     * @param issue
     */
    public void updateIssue(Issue issue) {
        // Mark the issue as updating, so it is downloaded again after archiving
        issue.setUpdating(true);

        // Start archive job for archive item
        ArchiveIssueJob job = new ArchiveIssueJob(issue);
        // onIssueDeleteFinished sees isUpdating and starts the download again. It clears the flag
        // first, so this happens once. deleteIssue does not set the flag, so a plain delete ends
        // there.
        ApplicationManager.getInstance().getJobManager().addJobInBackground(job);

        // Log Analytic Event
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("issue_id", issue.getID());
        parameters.putString("issue_parent_id", issue.getLocaleParentId());
        parameters.putString("issue_folder_id", issue.getFolderId());
        parameters.putString("issue_title", issue.getTitle());
        AnalyticManager.getInstance().logEvent("update_issue", parameters);
    }

    /**
     * Delete an issue from the react module.
     *
     * @param issue
     * @param callback
     */
    @Override
    public void deleteIssue(Issue issue, com.facebook.react.bridge.Callback callback) {
        this.deleteIssue(issue);

        // End with success as result
        this.defaultCallbackHandler(callback, true, 1000);
    }

    /**
     * Delete downloaded issue after the user confirmed it.
     *
     * @param issue
     */
    public void deleteIssue(Issue issue) {
        // Handle pre-confirmed for user
        new AlertDialog.Builder(this)
                .setTitle(sConfirmation)
                .setMessage(sConfirmationDelete)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(sNo, null)
                .setPositiveButton(sDelete, new DialogInterface.OnClickListener() {
                    // Delete issue data or file
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArchiveIssueJob job = new ArchiveIssueJob(issue);
                        ApplicationManager.getInstance().getJobManager().addJobInBackground(job);

                        // Log Analytic Event
                        android.os.Bundle parameters = new android.os.Bundle();
                        parameters.putString("issue_id", issue.getID());
                        parameters.putString("issue_parent_id", issue.getLocaleParentId());
                        parameters.putString("issue_folder_id", issue.getFolderId());
                        parameters.putString("issue_title", issue.getTitle());
                        AnalyticManager.getInstance().logEvent("archive_issue", parameters);
                    }
                })
                .show();
    }

    // Parse a downloaded issue to open it
    public void readIssue(Issue issue) {
        // Set Issue Opening State then trigger for update UI
        issue.setStatus("opening");
        triggerIssueEvent(issue);

        // Start parsing issue
        this.parseIssue(issue);

        // Log Analytic Event
        android.os.Bundle parameters = new android.os.Bundle();
        parameters.putString("issue_id", issue.getID());
        parameters.putString("issue_parent_id", issue.getLocaleParentId());
        parameters.putString("issue_folder_id", issue.getFolderId());
        parameters.putString("issue_title", issue.getTitle());
        AnalyticManager.getInstance().logEvent("read_issue", parameters);
    }

    /**
     * Parse issue content from json,
     * so that we can know what content that issue has, pages etc.
     *
     */
    public void parseIssue(Issue issue) {
        ParseBookJsonJob job = new ParseBookJsonJob(issue);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(job);
    }

    /**
     * Open an Issue activity for reading by passing
     * a Book json object into the net activity via Intent.
     *
     * @param book {@link Book} to startActivity
     * @param issue The relative issue the book belongs
     */
    public void viewIssue(Book book, Issue issue) {
        // Set Issue downloaded state then trigger for update UI
        issue.setStatus("downloaded");
        triggerIssueEvent(issue);

        Intent issueIntent = new Intent(this, IssueActivity.class);
        try {
            issueIntent.putExtra("com.zenvalin.magazine.BOOK_JSON_KEY", book.toJSON().toString());
            issueIntent.putExtra("com.zenvalin.magazine.BOOK_NAME", issue.getName());
            issueIntent.putExtra("com.zenvalin.magazine.ISSUE_ID", issue.getID());
            startActivity(issueIntent);
        } catch (JSONException e) {
            showToast(getResources().getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), Toast.LENGTH_LONG);
        }
    }

    /**
     * Request an in-app purchase of a product.
     *
     * @param productId
     */
    public void purchase(String productId) {
        // First of all if InApp purchase is not initialized we will not do anything
        if (!InAppPurchaseManager.getInstance().isInitialized()) {
            showToast("In-app billing service is unavailable", Toast.LENGTH_SHORT);
            return;
        }

        if (productId != null) {
            // Purchase product
            InAppPurchaseManager.getInstance().purchase(ShelfActivity.this, productId);
        }
    }

    /**
     * Request an in-app subscription of a product.
     *
     * @param productId
     */
    public void subscribe(String productId) {
        // First of all if InApp purchase is not initialized we will not do anything
        if (!InAppPurchaseManager.getInstance().isInitialized()) {
            showToast("In-app billing service is unavailable", Toast.LENGTH_SHORT);
            return;
        }

        if (productId != null) {
            // Subscribe product
            InAppPurchaseManager.getInstance().subscribe(ShelfActivity.this, productId);
        }
    }


    // Activity Status
    /**
     * Handle results of the activities started for result.
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Super call if any init data for result from base requirement
        super.onActivityResult(requestCode, resultCode, intent);

        // Handle received result dependencies of type request code
        if (requestCode == SHELF_CHECKOUT_REQUEST_CODE) {
            // request result from Shelf checkout activity
            if (resultCode != RESULT_OK) {
                // Show purchase error message
                showToast(sErrorPurchase, Toast.LENGTH_SHORT);
            }
            this.refresh();
        } else if (requestCode == INFO_ACTIVITY_REQUEST_CODE) {
            if (null != intent) {
                android.os.Bundle extras = intent.getExtras();
                if (null != extras) {
                    String action = extras.getString("action");
                    // Notify purchase status should be check then shelf need reload for purchases
                    if (null != action && action.equals("reload_shelf")) {
                        // Refresh shelf data
                        showToast(sInfoPurchaseUnlocked, Toast.LENGTH_SHORT);
                        this.refresh();
                    }
                }
            }
        } else if(requestCode == PIN_ACTIVITY_REQUEST_CODE) {
            // Set data manager listener
            DataManager.getInstance().setListener(this);
            // Reload data
            if (resultCode == RESULT_OK) {
                // Show Progress Indicator
                updateProgressIndicator(View.VISIBLE);
                // The cached data is reused by calling onDataDownloaded directly, so no new
                // download starts.
                onDataDownloaded();
            }
        } else if (requestCode == PREVIEW_ACTIVITY_REQUEST_CODE) {
            // From preview issue action
            if (resultCode == RESULT_OK) {
                // Get issue id
                String issueId = intent.getStringExtra("issueId");
                // A RESULT_OK from the preview must carry an intent. A missing issue id does
                // nothing.
                if (issueId != null) {
                    // Trigger issue action, which may download or view or buy etc ...
                    triggerIssueAction(issueId);
                }
            }
        }
    }

    // EVENTS
    /**
     * Handle issue download error: reset the issue status and show the error.
     *
     * @param event
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(DownloadIssueErrorEvent event) {
        // Get passing issue from event
        Issue issue = event.getIssue();
        if (issue != null) {
            // Set issue changed status
            issue.setStatus(issue.getIssueStatus());

            // Update UI with user
            triggerIssueEvent(issue);
        }

        // Show UI Notice for information directly to user
        Throwable error = event.getThrowable();
        showToast(error.getMessage(), Toast.LENGTH_SHORT);
    }

    @Subscribe
    public void onEventMainThread(ParseBookJsonCompleteEvent event) {
        viewIssue(event.getBook(), event.getIssue());
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ParseBookJsonErrorEvent event) {
        Issue issue = event.getIssue();
        if (issue != null) {
            // Set issue status to downloaded state than trigger for update UI
            issue.setStatus("downloaded");
            triggerIssueEvent(issue);
        }

        // Show UI Notice for information directly to user
        showToast(getResources().getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), Toast.LENGTH_SHORT);
    }

    /**
     * User session has changed. This may happen on
     * Sign in or on User Logout, so we reload to reflect the changes.
     *
     */
    @Subscribe
    public void onEventMainThread(UserSessionChangedEvent event) {
        // Update account data
        setupViewAccount();

        // Reload data
        if (Reader.getInstance().isUserSession()) {
            // Refresh Shelf data
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After sign-in the shelf reloads after 500 ms. After sign-out the welcome
                    // screen replaces the shelf without the isAccessFromShelf extra.
                    refresh();
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Send user profile
                    AnalyticManager.getInstance().sendUserProfile();

                    // Move welcome activity
                    openWelcomeScreen(false);
                }
            }, 500);
        }
    }

    /**
     * User session was removed, and we should check the
     * new user session status again and update UI state.
     *
     */
    @Subscribe
    public void onEventMainThread(UserSessionRemovedEvent event) {
        // Update account data
        setupViewAccount();

        // Refresh Shelf data
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }

    /**
     * When event triggered, it will show the notification
     * to user and handle it when confirmed.
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(PushNotificationEvent event) {
        // Get the passed firebase notification
        RemoteMessage.Notification message = PushNotificationManager.getInstance().notification;
        // Dismissing the dialog without OK leaves PushNotificationManager.message set, so the next
        // checkPushNotification, from updateShelf or onNewIntent, acts on it.
        if (message != null) {
            String notificationTitle = message.getTitle();
            final String notificationMessage = message.getBody();

            // Show Alert
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(ShelfActivity.this)
                            .setTitle(notificationTitle)
                            .setMessage(notificationMessage)
                            .setPositiveButton(sOk, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Check for pending push notification to that it launched when user click ok button
                                    checkPushNotification();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Magazine data downloaded successfully,
     *
     */
    @Override
    public void onDataDownloaded() {
        // Load data to react bridge
        triggerSetStateEvent(getProperties());

        // Update Shelf Content
        updateShelf();

        // Start loading purchased data
        PurchaseManager.getInstance().loadPurchasedData();

        // Refresh the reader data from the server
        refreshReaderData();

        // Request reader custom data
        requestReaderCustomData();

        // Sync Note Data
        syncNotes();
    }

    /**
     * Show the error notice and load shelf data from local data when the download failed.
     *
     */
    @Override
    public void onDataDownloadFailed(Throwable e) {
        // The cached data is shown and updateShelf still runs, so the refresh flag is cleared and
        // pending url schemes and messages are processed.
        showViewErrorInfo(REQUEST_ERROR_CODE_INFO);

        // Update shelf from local
        loadLocalData();

        // Load purchased data
        PurchaseManager.getInstance().loadPurchasedData();

        // Update Shelf
        updateShelf();
    }

    /**
     * This method will be called when newly issue price loaded,
     * it can be useful so that we can trigger issue event again.
     *
     * @param issueList
     */
    @Override
    public void onIssuesPriceLoaded(List<Issue> issueList) {
        // Not called from here: the full issue list is pushed to React again once prices arrive.
        triggerIssuesEvent(ReactUtil.modelListToArray(issueList));
    }

    /**
     * This method will be called when the purchased issue list is loaded.
     *
     * @param issueList
     */
    @Override
    public void onIssuesPurchasedListLoaded(List<Issue> issueList) {
        triggerIssuesEvent(ReactUtil.modelListToArray(issueList));
    }

    @Override
    public void onBundlePropertiesUpdated() {
        // Update log manager configs
        LogManager.getInstance().updateConfigs();
    }

    /**
     * Handle a completed purchase.
     *
     */
    @Override
    public void onProductPurchased(Purchase purchase) {
        // Trigger purchase verify to our server
        List<Purchase> purchaseList = new ArrayList<>();
        purchaseList.add(purchase);
        purchaseVerify(purchaseList);

        // Store the purchase or subscription flag for each product
        for (String sku : purchase.getSkus()) {
            // Get product properties
            String type = InAppPurchaseManager.getInstance().getProductType(sku);
            // Product type must not be null here. "subscription" sets USER_SUBSCRIBED, and every
            // other type sets PURCHASED.
            InAppPurchaseManager.getInstance().getProductPrice(sku);
            InAppPurchaseManager.getInstance().getLocalePrice(sku);

            SharedPreferenceManager
                    .getInstance()
                    .saveBooleanWithKey(type.equals("subscription") ?
                            "com.zenvalin.magazine.USER_SUBSCRIBED" : "com.zenvalin.magazine.PURCHASED", true);
        }
    }

    /**
     * Handle an already purchased product by refreshing the shelf.
     *
     */
    @Override
    public void onProductAlreadyPurchased() {
        refresh();
    }

    /**
     * Verify the restored purchase history.
     *
     */
    @Override
    public void onPurchaseHistoryRestored() {
        restorePurchaseVerify(InAppPurchaseManager.getInstance().getListPurchaseDetails());
    }

    /**
     * Trigger fetch product details completed event and handle subscription data here.
     *
     * @param productDetails Details from the Google Play billing response that contains the list
     *        of {@link ProductDetails} requested by the client.
     */
    @Override
    public void onProductDetailsResponse(List<ProductDetails> productDetails) {
        Log.i(TAG, "Fetch Product Details completed");

        // Start loading product price
        IssueManager.getInstance().updateIssuePrice();

        // Update subscription product data
        IssueManager.getInstance().updateIssueSubscriptions();

        // Create Subscription Writable object and trigger event to react
        WritableArray subscriptionList = loadSubscriptions();
        // Built after updateIssueSubscriptions, so loadSubscriptions reads the product list just
        // updated.
        WritableMap updatedSubscriptions = Arguments.createMap();
        updatedSubscriptions.putArray("subscriptions", subscriptionList);
        triggerSubscriptionEvent(updatedSubscriptions);
    }

    /**
     * During billing error trigger and set issue status
     * to it origin status so it can be useful for further action.
     *
     * @param requestProductId Product Id for current issue which is error.
     * @param errorCode Google billing error code
     * @param error Google billing exception
     */
    @Override
    public void onBillingError(String requestProductId, int errorCode, Throwable error) {
        // An error without a product id, or for an unknown product, changes no issue.
        if (requestProductId != null) {
            Issue issue = IssueManager.getInstance().getIssueByProductId(requestProductId);
            // Trigger issue event
            if (issue != null) {
                // Set none state for issue status
                // this will trigger state changed for react
                issue.setStatus("none");
                // Back to origin status
                issue.setStatus(issue.getIssueStatus());

                triggerIssueEvent(issue);
            }
        }
    }

    // Issue download and unzip events

    /**
     * Use this method to notify react that the download was started.
     *
     * @param issue Issue which is downloading
     */
    @Override
    public void onIssueDownloadStarted(Issue issue, android.os.Bundle downloadInformation) {
        // Update issue status
        issue.setStatus("downloading");

        triggerIssueEvent(issue);
    }

    /**
     * Called while the issue is downloading, to update the issue progress.
     *
     * @param issue Issue which is downloading
     * @param downloadInformation Bundle information of the download.
     */
    @Override
    public void onIssueDownloadProgressing(Issue issue, android.os.Bundle downloadInformation) {
        // Update issue progress
        triggerIssueProgressEvent(issue);
    }

    /**
     * Called when file downloading is finished.
     *
     * @param issue Issue which is completely downloaded
     * @param downloadResult Bundle information of the download result
     */
    @Override
    public void onIssueDownloadFinished(Issue issue, android.os.Bundle downloadResult) {
        // Update issue status
        if (issue.isUpdateAvailable()) {
            // Clearing the flag keeps the read action from asking about an update again.
            issue.setUpdateAvailable(false);
        }

        triggerIssueEvent(issue);
    }

    /**
     * Called when file downloading failed.
     *
     * @param issue Issue which is downloading
     * @param error Throwable exception which occur during download
     */
    @Override
    public void onIssueDownloadError(Issue issue, Throwable error) {
        // Back to origin status
        issue.setStatus("none");
        issue.setStatus(issue.getIssueStatus());
        triggerIssueEvent(issue);
    }

    /**
     * Called when unzipping of the downloaded issue starts.
     *
     * @param issue Issue which is start to unzip
     * @param zipInformation Bundle information of the unzip
     */
    @Override
    public void onIssueUnzipStarted(Issue issue, android.os.Bundle zipInformation) {
        // Update issue status
        issue.setStatus("extracting");
        triggerIssueEvent(issue);
    }

    /**
     * This method will run per progress has changes,
     * and we able to get unzip progress issue from this.
     *
     * @param issue Issue is in progress status
     * @param zipResult Bundle result from unzip module
     */
    @Override
    public void onIssueUnzipProgressing(Issue issue, android.os.Bundle zipResult) {
        // Update issue progress
        triggerIssueProgressEvent(issue);
    }

    /**
     * Use this to know that, issue are now
     * unzipped and we should react to this.
     *
     * @param issue Issue which is completely unzipped
     * @param unzipResult Bundle information of the unzip result
     */
    @Override
    public void onIssueUnzipFinished(Issue issue, android.os.Bundle unzipResult) {
        // After issue been unzip, and it state should be "downloaded"
        issue.setStatus("downloaded");

        // updateDownloadedIssue runs before the library list is rebuilt, so loadLibraries includes
        // this issue.
        IssueManager.getInstance().updateDownloadedIssue(issue);
        triggerIssueEvent(issue);

        // Trigger library event
        triggerLibrariesEvent(loadLibraries());

        // Extract issue content
        issue.extractIssueContent();

        // Sync notes for the newly downloaded issue
        syncNotesWithIssueId(issue.getID());

        // Open the issue if an open request was pending
        if (pendingOpenIssue != null) {
            // Reset pending value
            pendingOpenIssue = null;

            // Any unzip completion consumes the pending open request. It is cleared before
            // reading, so it opens only once.
            triggerIssueReadAction(issue);
        }
    }

    /**
     * This method will be triggered when unzip has a
     * problem and then we should react to this.
     *
     * @param issue Issue that was just extract
     * @param throwable Throwable object which occur during unzip
     */
    @Override
    public void onIssueUnzipError(Issue issue, Throwable throwable) {
        // Back to origin status
        issue.setStatus(issue.getIssueStatus());
        triggerIssueEvent(issue);
    }

    /**
     * Use this method to notify react that
     * the issue has been delete successfully.
     *
     * @param issue Issue which has been completely removed
     */
    @Override
    public void onIssueDeleteFinished(Issue issue, android.os.Bundle deleteResult) {
        // Delete content of the issue which is saved on file
        issue.deleteIssueContent();

        issue.setStatus("none");

        // Back to origin status
        issue.setStatus(issue.getIssueStatus());
        IssueManager.getInstance().updateDownloadedIssue(issue);
        // The issue is removed from the manager before the library list is rebuilt, so
        // loadLibraries no longer lists it.
        IssueManager.getInstance().onDeleteIssue(issue);
        triggerIssueEvent(issue);

        // Trigger library event
        triggerLibrariesEvent(loadLibraries());

        // Check if it removed for update purposes then update it once reach this point.
        if (issue.isUpdating()) {
            // Set update required to false
            issue.setUpdating(false);
            // Trigger issue download action
            triggerIssueDownloadAction(issue);
        }
    }

    /**
     * Data changed in issue, update the UI.
     *
     * @param issue Issue which data or status has changed
     */
    @Override
    public void onIssueDataChanged(Issue issue, android.os.Bundle information) {
        triggerIssueEvent(issue);
    }

    @Override
    public void onIssuesListLoaded() {
    }

    @Override
    public void onArticlesLoaded(JSONArray articles) {
    }

    @Override
    public void onArticlesLoadedFailure(Throwable e) {
    }
}
