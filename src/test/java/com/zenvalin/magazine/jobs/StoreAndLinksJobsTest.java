/*
 * Tests buying, subscribing and restoring, push messages and links that open an issue, the info,
 * terms and privacy screens, and the message bridge of an issue page, all under Robolectric
 * against the server from JobSupport.server(). Most tests begin with openShelf. It builds
 * ShelfActivity, reports JS as loaded, and waits until both the paid issue and the monthly
 * subscription have store product details. Every screen is started through start() so cleanUp can
 * destroy it. cleanUp also clears the billing client's purchases and the link and message fields
 * of UrlSchemeManager and PushNotificationManager, which outlive a test. idle() runs the main
 * looper's pending work, so checks come after it.
 */
package com.zenvalin.magazine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.InfoActivity;
import com.zenvalin.magazine.activities.IssueActivity;
import com.zenvalin.magazine.activities.LaunchActivity;
import com.zenvalin.magazine.activities.ModalActivity;
import com.zenvalin.magazine.activities.PreviewActivity;
import com.zenvalin.magazine.activities.PrivacyAndPolicyActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.activities.SubscribeActivity;
import com.zenvalin.magazine.activities.TermsAndPrivacyActivity;
import com.zenvalin.magazine.managers.InAppPurchaseManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.managers.PushNotificationManager;
import com.zenvalin.magazine.managers.SharedPreferenceManager;
import com.zenvalin.magazine.managers.UrlSchemeManager;
import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.services.ZenvalinFirebaseMessagingService;
import com.zenvalin.react.ReactManager;
import com.zenvalin.stubs.server.BackendServer;
import com.zenvalin.webview.ZenvalinApi;
import com.zenvalin.webview.ZenvalinWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying, subscribing and restoring against the billing stand-in, push messages and links that
 * open an issue, the info, terms and privacy screens, and an issue page's bridge to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndLinksJobsTest {

    /**
     * The issue id that openShelf waits on for a price and that the paid-issue tests use.
     */
    private static final String PAID_ISSUE = "102";
    /**
     * The store product id of that paid issue. It is used for the server's signed purchase and the
     * isPurchased check.
     */
    private static final String PAID_PRODUCT = "com.zenvalin.issue.102";

    /**
     * Controllers of every screen started, so cleanUp can destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Kept so post() can build addresses on the same server.
     */
    private BackendServer server;
    /**
     * Set by openShelf; null in tests that have not opened a shelf yet.
     */
    private ShelfActivity shelf;

    @Before
    public void backend() throws Exception {
        server = JobSupport.server();
    }

    /** EventBus and the managers are static: screens and pending links must not reach the next test. */
    @After
    public void cleanUp() {
        for (ActivityController<?> controller : started) {
            // Destroying the screens first means no activity still uses the managers whose fields
            // are cleared below.
            controller.pause().stop().destroy();
        }
        // Without this, a purchase set in one test would still be returned in the next.
        BillingClientImpl.clearPurchases();
        // Both link fields are cleared, so a link that was not handled cannot act on the next
        // test's shelf.
        UrlSchemeManager.getInstance().urlScheme = null;
        UrlSchemeManager.getInstance().pendingUrlScheme = null;
        // The same goes for a push message the shelf has not acted on yet.
        PushNotificationManager.getInstance().message = null;
        PushNotificationManager.getInstance().pendingMessage = null;
    }

    // J8
    @Test
    public void paidIssueFromTheShelfStaysUnpaidAndARefusedPurchaseIsNeverVerified() throws Exception {
        openShelf(new Intent());
        // The issue comes from the sync openShelf waited for.
        Issue issue = IssueManager.getInstance().getIssueById(PAID_ISSUE);
        assertEquals("purchasable", issue.getStatus());

        pressActionButton(issue);
        // Pressing the button switches the status to purchasing before any store answer arrives.
        assertEquals("purchasing", issue.getStatus());
        // No one pays: the flow ends canceled and the issue can be bought again.
        JobSupport.waitFor("the issue's status restored", () -> "purchasable".equals(issue.getStatus()));
        assertFalse(InAppPurchaseManager.getInstance().isPurchased(PAID_PRODUCT));

        // A purchase the store signed still fails the app's check against the shipped (empty)
        // licence key, so it is never acknowledged nor sent to the server.
        JSONObject signed = new JSONObject(post("billing/purchase?sku=" + PAID_PRODUCT));
        // The billing client returns this purchase for in-app products on the next purchase flow.
        BillingClientImpl.setPurchase(BillingClient.ProductType.INAPP,
                new Purchase(signed.getString("data"), signed.getString("signature")));
        pressActionButton(issue);
        idle();
        // The app's signature check logs under the Security tag that data, signature or key is
        // missing, and it rejects the purchase.
        assertTrue(ShadowLog.getLogsForTag("Security").stream().anyMatch(log -> log.msg.contains("missing data, signature or key")));
        // The purchase is never acknowledged, so the PURCHASED preference stays false and the
        // server lists nothing.
        assertFalse(SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.PURCHASED", false));
        assertEquals(0, ownedOnTheServer().length());
    }

    // J9, J10b
    @Test
    public void subscriptionsListTheBundlesPlansAtStorePricesAndNeitherTapNorRestoreBuysAnything() throws Exception {
        openShelf(new Intent());
        // The callback's answer is not checked; only the screen it starts matters.
        react().openSubscriptions(args -> { });
        SubscribeActivity subscribe = startNext(shelf, SubscribeActivity.class);

        ListView list = subscribe.findViewById(R.id.listView);
        // The header, the one plan of app_subscription_detail, the footer
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the plan; getView builds it without a layout pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Monthly", ((TextView) row.findViewById(R.id.subscribe_title)).getText().toString());
        assertEquals("$4.99", ((TextView) row.findViewById(R.id.subscribe_price)).getText().toString());
        // Dimmed only when the store has no price for the plan
        assertEquals(1.0f, row.getAlpha(), 0);

        // Tapping the plan completes no purchase, so no toast appears and the subscribed flag
        // stays false.
        list.performItemClick(row, 1, 1);
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(SharedPreferenceManager.getInstance().getBooleanWithKey("com.zenvalin.magazine.USER_SUBSCRIBED", false));

        // Restore finds nothing to restore: the purchase list stays empty, no toast appears and
        // the server owns nothing.
        subscribe.findViewById(R.id.button_restore).performClick();
        idle();
        assertTrue(InAppPurchaseManager.getInstance().getListPurchaseDetails().isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, ownedOnTheServer().length());
    }

    // J18
    @Test
    public void pushMessageWithOpenIssueAsksAndThenDownloadsTheIssue() throws Exception {
        openShelf(new Intent());
        android.os.Bundle payload = pushPayload("open-issue", "101");
        // The context value is a JSON string; after the alert is accepted it is parsed into
        // issueData.
        payload.putString("context", "{\"campaign\":\"winter\"}");
        // The service is set up and handed the message directly, as FCM would deliver it.
        Robolectric.setupService(ZenvalinFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(payload));
        idle();

        // With a shelf running, the message becomes an alert carrying the notification body.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Winter is here", shadowOf(alert).getMessage().toString());
        // Accepting the alert is what starts the download.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("winter", PushNotificationManager.getInstance().issueData.getString("campaign"));
        Issue issue = IssueManager.getInstance().getIssueById("101");
        // The download runs off the main thread, so the test waits for the status rather than
        // idling.
        JobSupport.waitFor("the issue downloaded", () -> "downloaded".equals(issue.getStatus()));
        // The issue's book.json is written under issue-1 in the app's files folder.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue-1/book.json").exists());
    }

    // J18
    @Test
    public void pushMessageWithNoShelfRunningIsNotifiedAndTheShelfItOpensActsOnIt() {
        // No shelf exists yet, so the message becomes a system notification rather than an alert.
        Robolectric.setupService(ZenvalinFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(pushPayload("preview-issue", PAID_ISSUE)));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Winter is here", shadowOf(notification).getContentText().toString());

        // The tap opens the shelf, which acts on the stored message once synced
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShelfActivity.class.getName(), tap.getComponent().getClassName());
        // openShelf waits for the sync; after it, the shelf has acted on the stored message and
        // started PreviewActivity.
        openShelf(tap);
        Intent preview = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(PAID_ISSUE, preview.getStringExtra("issueId"));
    }

    // J19
    @Test
    public void issueLinkResolvesToLaunchAndPreviewsTheIssueOnTheShelf() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://issue/" + PAID_ISSUE));
        // resolveActivity goes through the manifest's intent filters, so this checks that
        // LaunchActivity declares the link.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(LaunchActivity.class.getName(), target.activityInfo.name);

        // The flag is stored before LaunchActivity is built, so it is already set when that screen
        // starts.
        SharedPreferenceManager.getInstance().saveBooleanWithKey("com.zenvalin.appState", true);
        LaunchActivity launch = start(LaunchActivity.class, link);
        // LaunchActivity hands on to the shelf after a delay; idling the looper for one second
        // runs that delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent toShelf = shadowOf(launch).getNextStartedActivity();
        assertEquals(ShelfActivity.class.getName(), toShelf.getComponent().getClassName());

        openShelf(toShelf);
        Intent preview = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(PAID_ISSUE, preview.getStringExtra("issueId"));
        // A link to an issue asks for the preview page.
        assertTrue(preview.getBooleanExtra("isShowPreviewPage", false));
    }

    // J19
    @Test
    public void openIssueLinkReachingTheRunningShelfActsOnTheIssue() throws Exception {
        ActivityController<ShelfActivity> controller = openShelf(new Intent());
        // The link reaches the running shelf through onNewIntent. Its context decodes to
        // {"from":"link"}, and its value names issue 103.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("exampleapp://open-issue?value=103&context=%7B%22from%22%3A%22link%22%7D")));
        idle();

        // The subscribers' issue is unlocked by subscribing
        assertEquals("link", PushNotificationManager.getInstance().issueData.getString("from"));
        assertEquals(SubscribeActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        // After the link is handled, urlScheme is set back to null so it is not acted on twice.
        assertNull(UrlSchemeManager.getInstance().urlScheme);
    }

    // J23
    @Test
    public void infoBannerShowsTheInfoPageWhoseReloadLinkRefreshesTheShelf() throws Exception {
        openShelf(new Intent());
        // An info banner starts its screen for a result, which is read on the next line.
        react().tapBanner(map("action_type", "info"), args -> { });
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(shelf).getNextStartedActivityForResult();
        InfoActivity info = start(InfoActivity.class, forResult.intent);

        WebView page = info.findViewById(R.id.infoWebView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>About</h1><p>A small magazine.</p>"));
        // The page-finished hook evaluates JavaScript containing "init".
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"init\""));

        // Any other link opens in a modal
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.publisher.example/help"));
        assertEquals(ModalActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The reload link finishes the screen with RESULT_OK.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "magazine://reload_shelf");
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result is handed back to the shelf by hand, and the shelf then shows the
        // unlocked-purchases toast.
        shadowOf(shelf).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals(shelf.getString(R.string.INFO_PURCHASES_UNLOCKED), ShadowToast.getTextOfLatestToast());
    }

    // J23
    @Test
    public void subscribeFooterOpensTermsAndPrivacyWithTheBundlesTexts() {
        openShelf(new Intent());
        SubscribeActivity subscribe = start(SubscribeActivity.class, new Intent());
        ListView list = subscribe.findViewById(R.id.listView);

        // The terms and policy buttons sit in the list's footer, so they are found through the
        // list.
        list.findViewById(R.id.button_terms).performClick();
        TermsAndPrivacyActivity terms = startNext(subscribe, TermsAndPrivacyActivity.class);
        assertTrue(loadedHtml(terms).contains("<h1>Terms</h1>"));

        list.findViewById(R.id.button_policy).performClick();
        PrivacyAndPolicyActivity privacy = startNext(subscribe, PrivacyAndPolicyActivity.class);
        assertTrue(loadedHtml(privacy).contains("<h1>Privacy</h1>"));
    }

    // J26
    @Test
    public void pageBridgeSavesLoadsAndRemovesDataForThePage() throws Exception {
        IssueActivity reader = openIssuePage();
        ZenvalinWebView page = reader.getCurrentWebView();
        // The object the page reaches through the JavaScript interface registered on the web view.
        ZenvalinApi api = (ZenvalinApi) shadowOf(page).getJavascriptInterface("Zenvalin");

        // saveData is an event, so it gets no reply. loadData is a request, and its reply carries
        // requestId 1 and the saved data.
        api.postMessage("{\"type\":\"event\",\"name\":\"saveData\",\"request\":{\"filename\":\"quiz\",\"data\":{\"score\":3}}}");
        api.postMessage("{\"type\":\"request\",\"requestId\":1,\"name\":\"loadData\",\"request\":{\"filename\":\"quiz\"}}");
        assertEquals("javascript:ZenvalinApiResponse(1, {\"score\":3});", shadowOf(page).getLastLoadedUrl());

        api.postMessage("{\"type\":\"request\",\"requestId\":2,\"name\":\"setItem\",\"request\":{\"key\":\"a\",\"value\":\"1\"}}");
        // removeItem and clear reply with only their id; a getItem afterwards answers null.
        api.postMessage("{\"type\":\"request\",\"requestId\":3,\"name\":\"removeItem\",\"request\":{\"key\":\"a\"}}");
        assertEquals("javascript:ZenvalinApiResponse(3);", shadowOf(page).getLastLoadedUrl());
        api.postMessage("{\"type\":\"request\",\"requestId\":4,\"name\":\"getItem\",\"request\":{\"key\":\"a\"}}");
        assertEquals("javascript:ZenvalinApiResponse(4, null);", shadowOf(page).getLastLoadedUrl());

        api.postMessage("{\"type\":\"request\",\"requestId\":5,\"name\":\"setItem\",\"request\":{\"key\":\"b\",\"value\":\"2\"}}");
        api.postMessage("{\"type\":\"request\",\"requestId\":6,\"name\":\"clear\"}");
        assertEquals("javascript:ZenvalinApiResponse(6);", shadowOf(page).getLastLoadedUrl());
        api.postMessage("{\"type\":\"request\",\"requestId\":7,\"name\":\"getItem\",\"request\":{\"key\":\"b\"}}");
        assertEquals("javascript:ZenvalinApiResponse(7, null);", shadowOf(page).getLastLoadedUrl());
    }

    // J26
    @Test
    public void pageBridgeOpensLinksAndClosesTheIssue() throws Exception {
        IssueActivity reader = openIssuePage();
        ZenvalinApi api = (ZenvalinApi) shadowOf(reader.getCurrentWebView()).getJavascriptInterface("Zenvalin");

        // The page's calls arrive on the bridge's own thread; a link without a target opens in the modal too
        fromBridgeThread(api, "{\"type\":\"event\",\"name\":\"openUrl\",\"request\":{\"url\":\"https://www.publisher.example/a\",\"target\":\"_self\"}}");
        Intent modal = shadowOf(reader).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), modal.getComponent().getClassName());
        // An image of the opened page that fails to load leaves the page shown.
        WebView web = start(ModalActivity.class, modal).findViewById(R.id.webView);
        // The failed request is for an image in a sub-frame, not the main frame, so the page stays
        // visible.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.publisher.example/a/photo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, web.getVisibility());
        // With no target at all, the url also opens in a ModalActivity.
        fromBridgeThread(api, "{\"type\":\"event\",\"name\":\"openUrl\",\"request\":{\"url\":\"https://www.publisher.example/c\"}}");
        assertEquals(ModalActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // A blank target leaves the app only once the reader agrees
        fromBridgeThread(api, "{\"type\":\"event\",\"name\":\"openUrl\",\"request\":{\"url\":\"https://www.publisher.example/b\",\"target\":\"_blank\"}}");
        // A _blank target starts nothing until the reader confirms the dialog; then an ACTION_VIEW
        // intent with the url is started.
        assertNull(shadowOf(reader).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.publisher.example/b", browser.getDataString());

        // A close event from the page finishes the reader once the looper runs.
        api.postMessage("{\"type\":\"event\",\"name\":\"close\"}");
        idle();
        assertTrue(reader.isFinishing());
    }

    // -- shared steps

    /** The shelf as the app starts it; JS reports it loaded, which downloads the shelf's data. */
    private ActivityController<ShelfActivity> openShelf(Intent intent) {
        // The controller is kept in started and returned, so a test can send new intents to the
        // running shelf.
        ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class, intent).setup();
        started.add(controller);
        shelf = controller.get();
        // loaded() starts the sync; nothing reaches the shelf before it.
        react().loaded();
        JobSupport.waitFor("the shelf's data and prices", () -> {
            Issue paid = IssueManager.getInstance().getIssueById(PAID_ISSUE);
            // Prices come in separately from the sync, so the wait needs the issue's product
            // details and the monthly subscription's details.
            return paid != null && paid.getProductDetails() != null
                    && InAppPurchaseManager.getInstance().getSubscriptionProductDetails("com.zenvalin.sub.monthly") != null;
        });
        // Work the sync posted to the main looper, such as acting on a stored message, runs here.
        idle();
        return controller;
    }

    /** What FCM hands the service: a notification ("gcm.n." keys) with the app's data keys. */
    private static android.os.Bundle pushPayload(String action, String value) {
        android.os.Bundle payload = new android.os.Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "New issue");
        payload.putString("gcm.n.body", "Winter is here");
        // action and value are the app's data keys; tests pass open-issue or preview-issue with an
        // issue id.
        payload.putString("action", action);
        payload.putString("value", value);
        return payload;
    }

    private ReactManager react() {
        return shelf.getInstanceManager().getCurrentReactContext().getNativeModule(ReactManager.class);
    }

    private void pressActionButton(Issue issue) {
        react().didPressedActionButton(map("name", issue.getName()), args -> { });
    }

    private static JavaOnlyMap map(String key, String value) {
        JavaOnlyMap map = new JavaOnlyMap();
        map.putString(key, value);
        return map;
    }

    /** Issues the server counts as bought for this device (E9). */
    private static JSONArray ownedOnTheServer() throws Exception {
        // A one-element array lets the anonymous callback hand its result back.
        Object[] answer = new Object[1];
        NetworkManager.getInstance().appData(null, new NetworkManager.NetworkManagerCallback() {
            @Override public void onNetworkManagerResponse(Object response) { answer[0] = response; }
            @Override public void onNetworkManagerFailure(Throwable t) { answer[0] = t; }
        });
        // If the request failed, answer holds a Throwable, and the cast on the next line throws
        // ClassCastException.
        JobSupport.waitFor("the shelf data", () -> answer[0] != null);
        return ((JSONObject) answer[0]).getJSONObject("purchases").getJSONArray("issues");
    }

    private String post(String path) throws Exception {
        // The path is appended to the server's base URL as it stands.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the whole body a single token; an empty body throws
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** A downloaded issue (one page) in IssueActivity, opened with the intent of ShelfActivity.viewIssue. */
    private IssueActivity openIssuePage() throws Exception {
        // The folder name matches the issue name registered below, so the book's pages can be
        // found.
        File folder = RuntimeEnvironment.getApplication().getFileStreamPath("issue-page");
        folder.mkdirs();
        write(new File(folder, "book.json"), "{\"title\":\"Page\",\"contents\":[\"page1.html\"]}");
        write(new File(folder, "page1.html"), "<html><head><title>Page 1</title></head><body></body></html>");
        // processData registers the issue, so getIssueByName can return it for Book.fromIssue.
        IssueManager.getInstance().processData(new JSONArray().put(new JSONObject().put("name", "issue-page").put("id", "77")
                .put("title", "Page").put("date", "2026-12-01")));
        Book book = Book.fromIssue(IssueManager.getInstance().getIssueByName("issue-page"));
        // The intent carries the book JSON, the issue name and the issue id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueActivity.class)
                .putExtra("com.zenvalin.magazine.BOOK_JSON_KEY", book.toJSON().toString())
                .putExtra("com.zenvalin.magazine.BOOK_NAME", "issue-page")
                .putExtra("com.zenvalin.magazine.ISSUE_ID", "77");
        IssueActivity reader = start(IssueActivity.class, intent);
        // The page load posted during setup runs before the reader is returned.
        idle();
        return reader;
    }

    private static String loadedHtml(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Every started activity is recorded on the screen that started it; the next one must
        // exist and be of the expected type.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void idle() {
        // Runs the main looper's pending tasks without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts the page's message on a thread of its own, as the web view's bridge does, then runs what it posted. */
    private static void fromBridgeThread(ZenvalinApi api, String message) throws Exception {
        // A one-element array lets the bridge thread pass back a failure.
        Exception[] failure = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                api.postMessage(message);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        bridge.start();
        // The test thread waits for the post to finish. A failure is rethrown in the test, and the
        // looper then runs what the post queued.
        bridge.join();
        if (failure[0] != null) throw failure[0];
        idle();
    }

    private static void write(File file, String text) throws Exception {
        // try-with-resources closes the writer, so the file is complete before the issue is read.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
