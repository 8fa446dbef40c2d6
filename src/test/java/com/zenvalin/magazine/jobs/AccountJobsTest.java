/*
 * Drives the reader's account flows across real screens in Robolectric, against the HTTP server
 * that JobSupport provides. Each test starts activities through start(), taps their buttons or
 * calls the shelf's React native module, and then checks the Reader singleton, the server's
 * recorded mails, toasts, dialogs and the screens that finish or start. setUp points the
 * singletons at this test's files and subscribes the test to EventBus, so session-changed events
 * are counted. tearDown takes every started activity down and clears the session and preview-app
 * settings, because the singletons carry them into later tests. Where the answer comes from the
 * server, tests wait with JobSupport.waitFor rather than asserting at once.
 */
package com.zenvalin.magazine.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.EmittedEvent;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.ForgotPasswordActivity;
import com.zenvalin.magazine.activities.PinActivity;
import com.zenvalin.magazine.activities.ProfileActivity;
import com.zenvalin.magazine.activities.RedeemActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.activities.SigninActivity;
import com.zenvalin.magazine.activities.SignupActivity;
import com.zenvalin.magazine.activities.WelcomeActivity;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.AuthenticationManager;
import com.zenvalin.magazine.managers.CountryManager;
import com.zenvalin.magazine.managers.DataManager;
import com.zenvalin.magazine.managers.MessageManager;
import com.zenvalin.magazine.managers.NetworkManager;
import com.zenvalin.magazine.models.Bundle;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.events.UserSessionChangedEvent;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.react.ReactManager;
import com.zenvalin.stubs.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.FormElement;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader's account jobs, started from their screens (welcome, sign-in, sign-up, profile, the
 * shelf's JS calls, PIN, redeem) against the replacement backend; the test plays the user, the
 * sign-in page's browser and the shelf's JS.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A reader the server already accepts: signing in with these gives reader id 42.
     */
    private static final String EMAIL = "ann@reader.test";
    /**
     * The password of that reader.
     */
    private static final String PASSWORD = "secret1";

    /**
     * Also read by call() and the failing-client test for its base URL, and its mails list records
     * each mail as "address: subject".
     */
    private BackendServer server;
    /**
     * Every controller made by start(), so tearDown can end each activity's lifecycle.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Synchronized because EventBus delivers to this subscriber on whatever thread posted the
     * event.
     */
    private final List<Object> sessionEvents = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onEvent(UserSessionChangedEvent event) {
        // Only the count is checked: one sign-in must post exactly one session change.
        sessionEvents.add(event);
    }

    @BeforeClass
    public static void startBackend() throws IOException {
        // Before the app starts, so its connectivity probe already reaches the backend.
        JobSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets the server from JobSupport for its mails and base URL.
        server = JobSupport.server();
        ApplicationManager app = ApplicationManager.getInstance();
        // A fixed ANDROID_ID, so anything the app derives from the device id is the same in every
        // test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Each test is a new process with new app files, but the app's singletons live on: what
        // they made or hold in the files of their first process is made again here.
        new File(app.getFilesDir(), "Assets").mkdirs();
        Reader reader = Reader.getInstance();
        // Reader keeps the File of its first process; this points it at the same file name under
        // this test's files directory, read from Reader's own LOCAL_DATA_USER_FILE field.
        ReflectionHelpers.setField(reader, "readerFile", app.getFileStreamPath(ReflectionHelpers.getField(reader, "LOCAL_DATA_USER_FILE")));
        // A token left from an earlier test would count as a session.
        reader.token = null;
        // The emitted-event log is global, so it is cleared so that lastEvent sees only this
        // test's events.
        DeviceEventManagerModule.getEmittedEvents().clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered first, so events posted while the screens are torn down are not counted.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : started) {
            // Each activity is taken through pause, stop and destroy, in that order.
            controller.pause().stop().destroy();
        }
        // The singletons outlive the test: no session, no preview app left for the next one.
        Reader.getInstance().logoutUserWithNotification(false);
        // The preview app id, access token and review mode are set by the PIN test and would
        // otherwise apply to later tests.
        Bundle.getInstance().setAppId(null);
        Bundle.getInstance().setAccessToken(null);
        Bundle.getInstance().setAppReviewMode(false);
    }

    // region J6 sign in

    @Test
    public void signInFromWelcomeSavesTheEncryptedSessionAndOpensTheShelf() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
        SigninActivity signin = signIn(welcome, EMAIL, PASSWORD);

        Reader reader = Reader.getInstance();
        // Id, first name and token all come from the server's answer to the sign-in.
        assertEquals(42, reader.id);
        assertEquals("Ann", reader.firstName);
        assertTrue(reader.token.startsWith("rt-"));
        assertEquals(EMAIL, reader.getReaderData().getString("email"));
        // Every plain file in the files directory is decoded as ISO-8859-1, in which each byte
        // maps to one character so binary files decode without error, and none may hold the token
        // as plain text; directories are skipped.
        for (File file : signin.getFilesDir().listFiles()) {
            if (file.isFile()) {
                assertFalse(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(reader.token));
            }
        }
        // The stored session names the client app of the selected country.
        assertEquals(CountryManager.getInstance().getSelectedCountry().getClientApp(),
                AuthenticationManager.getInstance().getSession().getString("clientApp"));
        // Sign-in opens the shelf and closes welcome behind it.
        assertEquals(ShelfActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Exactly one session change for one sign-in.
        assertEquals(1, sessionEvents.size());
    }

    // endregion

    // region J7 sign up, J7b forgot password

    @Test
    public void signUpStoresTheReaderOnTheServer() {
        SignupActivity signup = start(SignupActivity.class, new Intent());
        // No one is signed in here; the button sends this new reader to the server.
        fill(signup, "Bo", "Ray", "signup-job@reader.test", "secret-2");
        signup.findViewById(R.id.button_signup).performClick();

        // The confirmation mail on the server shows that the sign-up was stored.
        JobSupport.waitFor("the sign-up", () -> server.mails.contains("signup-job@reader.test: Confirm your email"));
    }

    @Test
    public void signUpRulesShowTheFieldMessageAndSendNothing() {
        SignupActivity signup = start(SignupActivity.class, new Intent());
        // Each row holds a first name, an email, a password and the field label expected in the
        // toast: an empty first name, an empty email, an email without @, and a five-character
        // password.
        String[][] cases = {
                {"", "empty@reader.test", "secret-3", signup.getString(R.string.SIGNUP_FIRSTNAME)},
                {"Di", "", "secret-3", signup.getString(R.string.SIGNUP_EMAIL)},
                {"Di", "di-at-reader.test", "secret-3", signup.getString(R.string.SIGNUP_EMAIL)},
                {"Di", "di@reader.test", "12345", signup.getString(R.string.SIGNUP_PASSWORD)},
        };
        for (String[] c : cases) {
            // The last name is left empty in every row.
            fill(signup, c[0], "", c[1], c[2]);
            signup.findViewById(R.id.button_signup).performClick();
            // The toast is shown through the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MessageManager.messageCheckField(c[3]), ShadowToast.getTextOfLatestToast());
            // A progress bar that is not visible means no request was started.
            assertNotEquals(View.VISIBLE, signup.findViewById(R.id.progress_bar).getVisibility());
        }
        // The rows whose email would otherwise pass got no confirmation mail, so nothing was sent.
        assertFalse(server.mails.contains("empty@reader.test: Confirm your email"));
        assertFalse(server.mails.contains("di@reader.test: Confirm your email"));
    }

    @Test
    public void forgotPasswordMailsTheResetAndConfirms() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
        ((EditText) forgot.findViewById(R.id.input_email)).setText(EMAIL);
        forgot.findViewById(R.id.button_forgot).performClick();

        // The dialog opens only after the server has answered, so the mail is checked after the
        // wait.
        JobSupport.waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(server.mails.contains(EMAIL + ": Reset your password"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(forgot.getString(R.string.FORGOT_PASSWORD_MESSAGE), shadowOf(dialog).getMessage().toString());
        // The dialog's neutral button closes the forgot-password screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void failuresWithoutAMessageLeaveTheForgotPasswordAndPinScreensOpen() throws Exception {
        // A network failure that carries no text.
        NetworkManager network = NetworkManager.getInstance();
        // The original service is kept and put back in finally, because NetworkManager outlives
        // the test.
        Object service = ReflectionHelpers.getField(network, "apiService");
        // Every request fails with an IOException that carries no message.
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> { throw new IOException(); }).build();
        // A new Retrofit service for the same interface the current one implements (its proxy's
        // first interface), so the app calls it unchanged.
        ReflectionHelpers.setField(network, "apiService", new Retrofit.Builder().baseUrl(server.baseUrl()).client(failing)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service.getClass().getInterfaces()[0]));
        try {
            ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
            ((EditText) forgot.findViewById(R.id.input_email)).setText(EMAIL);
            forgot.findViewById(R.id.button_forgot).performClick();
            // The progress bar hiding marks that the failure was handled.
            JobSupport.waitFor("the failure", () -> forgot.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
            // The screen stays open so the reader can try again.
            assertFalse(forgot.isFinishing());
        } finally {
            ReflectionHelpers.setField(network, "apiService", service);
        }

        PinActivity pin = start(PinActivity.class, new Intent());
        // The download listener gets a failure without a message directly, and the PIN screen must
        // stay open.
        DataManager.getInstance().getListener().onDataDownloadFailed(new IOException());
        assertFalse(pin.isFinishing());
    }

    // endregion

    // region J10 profile, J11 sign out, bad token

    @Test
    public void profileShowsTheServersReaderAndResendsTheConfirmation() throws Exception {
        // Made on the server directly, so this test's reader is its own.
        call("POST", "api/app/v1/readers/app/signup", "{\"name\":\"Cy\",\"lastname\":\"Ode\",\"email\":\"profile-job@reader.test\",\"password\":\"secret-4\"}");
        signIn(start(WelcomeActivity.class, new Intent()), "profile-job@reader.test", "secret-4");
        // Changed on the server since the sign-in (on the web, say).
        call("PUT", "api/app/v1/readers/app/profile-job@reader.test/" + Reader.getInstance().token, "{\"name\":\"Cyra\"}");

        // The shelf needs a session, which the sign-in above made.
        ShelfActivity shelf = start(ShelfActivity.class, new Intent());
        // openAccount, with a no-op callback, starts the profile screen, which is built from the
        // captured intent.
        js(shelf).openAccount(args -> { });
        ProfileActivity profile = start(ProfileActivity.class, shadowOf(shelf).getNextStartedActivity());
        TextView name = profile.findViewById(R.id.label_name);
        // The profile shows the server's current name, not the one cached at sign-in.
        JobSupport.waitFor("the profile", () -> name.getText().toString().equals("Cyra Ode"));
        // The fetched profile also updates the Reader singleton.
        assertEquals("Cyra", Reader.getInstance().firstName);
        // The confirm section is shown because this reader's email is not yet confirmed.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_confirm).getVisibility());

        profile.findViewById(R.id.button_resend).performClick();
        // Two mails: one from the sign-up and one from the resend.
        JobSupport.waitFor("the resent mail", () -> Collections.frequency(server.mails, "profile-job@reader.test: Confirm your email") == 2);
        // The resend button is hidden once the server has answered.
        JobSupport.waitFor("the answer", () -> profile.findViewById(R.id.button_resend).getVisibility() == View.GONE);
        assertEquals(profile.getString(R.string.CONFIRMATION_RESEND_INFO), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutFromTheShelfDropsTheSessionAndReturnsToWelcome() throws Exception {
        signIn(start(WelcomeActivity.class, new Intent()), EMAIL, PASSWORD);
        ShelfActivity shelf = start(ShelfActivity.class, new Intent());

        // logoutAccount asks for confirmation before anything is dropped.
        js(shelf).logoutAccount(args -> { });
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.SIGNOUT_CONFIRMATION_MESSAGE), shadowOf(confirm).getMessage().toString());
        // The positive button confirms the sign-out.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSignedOutToWelcome(shelf);
    }

    @Test
    public void signOutWithTheCachedSessionFileGoneStillDropsTheSession() throws Exception {
        signIn(start(WelcomeActivity.class, new Intent()), EMAIL, PASSWORD);
        ShelfActivity shelf = start(ShelfActivity.class, new Intent());
        // The session is held in memory, but its file is gone (a failed write, say).
        assertTrue(((File) ReflectionHelpers.getField(Reader.getInstance(), "readerFile")).delete());

        // The sign-out must still succeed with nothing on disk to remove.
        js(shelf).logoutAccount(args -> { });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSignedOutToWelcome(shelf);
    }

    @Test
    public void readerDataWithANullTokenIsNoSession() throws Exception {
        // JSONObject.NULL as the token counts as no session.
        Reader.getInstance().setReaderData(new JSONObject().put("id", 42).put("email", EMAIL).put("token", JSONObject.NULL));
        assertFalse(Reader.getInstance().isUserSession());
    }

    @Test
    public void aTokenTheServerRefusesAfterTheShelfSyncLogsOut() throws Exception {
        // A session kept from earlier whose token the server no longer knows.
        Reader.getInstance().setReaderData(new JSONObject().put("id", 42).put("email", EMAIL).put("token", "rt-revoked"));
        ShelfActivity shelf = start(ShelfActivity.class, new Intent());
        // loaded() starts the shelf's sync, whose token refresh the server refuses.
        js(shelf).loaded();

        // The session drops once the refusal comes back, with the expiry toast and a return to
        // welcome.
        JobSupport.waitFor("the refresh answer", () -> !Reader.getInstance().isUserSession());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertSignedOutToWelcome(shelf);
    }

    // endregion

    // region J24 PIN, J25 redeem

    @Test
    public void pinScreenAppliesThePreviewBundleAndShowsTheErrorOfAnUnknownPin() {
        ShelfActivity shelf = start(ShelfActivity.class, new Intent());
        js(shelf).openPinScreen();
        // The PIN screen is started for a result, which is handed back to the shelf below.
        Intent pinIntent = shadowOf(shelf).getNextStartedActivityForResult().intent;
        PinActivity pin = start(PinActivity.class, pinIntent);

        // A PIN the server does not know.
        type(pin, "13579");
        TextView error = pin.findViewById(R.id.tErrorLabel);
        // The error label fills in once the server answers.
        JobSupport.waitFor("the refusal", () -> error.getText().length() > 0);
        assertEquals("This PIN is not valid.", error.getText().toString());
        assertFalse(pin.isFinishing());

        // A PIN the server accepts, which sets the preview bundle.
        type(pin, "24680");
        JobSupport.waitFor("the preview data", pin::isFinishing);
        // The app id and access token now come from the preview data.
        assertEquals("preview-app", AppConfiguration.getAppId());
        assertEquals("preview-token", AppConfiguration.getAccessToken());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // The result is handed back by hand; the shelf then sends its state to JS with review mode
        // on.
        shadowOf(shelf).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // The latest SetState event carries the bundle that the shelf now uses.
        ReadableMap state = (ReadableMap) lastEvent("SetState");
        assertTrue(state.getMap("bundle").getBoolean("app_review_mode"));
    }

    @Test
    public void redeemedCouponUnlocksItsIssueInTheNextShelfSync() throws Exception {
        // A reader of its own, so the coupon unlocks nothing for the others.
        call("POST", "api/app/v1/readers/app/signup", "{\"name\":\"Ed\",\"email\":\"coupon-job@reader.test\",\"password\":\"secret-5\"}");
        // Signed in as the new reader so the redeemed coupon goes to this reader alone.
        signIn(start(WelcomeActivity.class, new Intent()), "coupon-job@reader.test", "secret-5");
        // The shelf is started so its sync sends the issue list to JS.
        start(ShelfActivity.class, new Intent());

        RedeemActivity redeem = start(RedeemActivity.class, new Intent());
        ((EditText) redeem.findViewById(R.id.input_redeem_code)).setText("spring-gift");
        redeem.findViewById(R.id.button_redeem_code).performClick();

        // The redeem screen closes once the server accepts the code.
        JobSupport.waitFor("the redeemed coupon", redeem::isFinishing);
        // The latest IssuesEvent must list exactly one issue, issue-2, marked purchased.
        JobSupport.waitFor("the unlocked issue", () -> {
            ReadableArray issues = (ReadableArray) lastEvent("IssuesEvent");
            return issues != null && issues.size() == 1 && issues.getMap(0).getString("name").equals("issue-2")
                    && issues.getMap(0).getString("status").equals("purchased");
        });
    }

    // endregion

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Tracked so tearDown can destroy it.
        started.add(controller);
        return controller.get();
    }

    private static ReactManager js(ShelfActivity shelf) {
        // The React native module through which the shelf's JS calls into the app.
        return shelf.getInstanceManager().getCurrentReactContext().getNativeModule(ReactManager.class);
    }

    /**
     * Welcome's login opens the sign-in screen; the test then is the browser: it loads the page the
     * WebView was given, posts the reader's form, and hands the redirect to the WebView's client.
     */
    private SigninActivity signIn(WelcomeActivity welcome, String email, String password) throws IOException {
        // The login button opens the sign-in screen, which is built from the captured intent.
        welcome.findViewById(R.id.buttonLogin).performClick();
        SigninActivity signin = start(SigninActivity.class, shadowOf(welcome).getNextStartedActivity());
        WebView web = signin.findViewById(R.id.webView);

        // Fetches the page the WebView was told to load and takes its first form.
        FormElement form = (FormElement) Jsoup.connect(shadowOf(web).getLastLoadedUrl()).get().selectFirst("form");
        form.selectFirst("input[name=email]").val(email);
        form.selectFirst("input[name=password]").val(password);
        // The redirect is not followed, so its Location can be handed to the WebView's client as a
        // browser navigation would.
        String location = form.submit().followRedirects(false).execute().header("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);

        // The sign-in screen finishes once the redirect's session is stored.
        JobSupport.waitFor("the sign-in", signin::isFinishing);
        assertTrue(Reader.getInstance().isUserSession());
        return signin;
    }

    private void assertSignedOutToWelcome(ShelfActivity shelf) throws Exception {
        assertFalse(Reader.getInstance().isUserSession());
        // Both the session and the cached reader data are cleared.
        assertNull(Reader.getInstance().getReaderData());
        // Nothing of the reader carries over to the next one's session.
        assertEquals(0, Reader.getInstance().customData.length());
        // Sign-out finishes the shelf and opens welcome.
        JobSupport.waitFor("the welcome screen", shelf::isFinishing);
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Welcome must not be marked as opened from the shelf.
        assertFalse(next.getBooleanExtra("isAccessFromShelf", false));
    }

    /**
     * Fills the four sign-up fields in order: first name, last name, email, password.
     */
    private static void fill(Activity screen, String firstName, String lastName, String email, String password) {
        ((EditText) screen.findViewById(R.id.input_firstname)).setText(firstName);
        ((EditText) screen.findViewById(R.id.input_lastname)).setText(lastName);
        ((EditText) screen.findViewById(R.id.input_email)).setText(email);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
    }

    /** One key at a time into the PIN screen's hidden field, as the keyboard does. */
    private static void type(PinActivity pin, String keys) {
        // Each append fires the field's text watchers once, so the screen sees every key in turn.
        EditText field = pin.findViewById(R.id.tHiddenField);
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private static Object lastEvent(String name) {
        Object found = null;
        // Synchronized on the log because events may be emitted from other threads; a later match
        // replaces an earlier one, so the latest wins, and null means none was emitted.
        synchronized (DeviceEventManagerModule.getEmittedEvents()) {
            for (EmittedEvent e : DeviceEventManagerModule.getEmittedEvents()) {
                if (e.name.equals(name)) found = e.data;
            }
        }
        return found;
    }

    /** What another client of the server (the web site) does, for the state a test starts from. */
    private void call(String method, String path, String json) throws IOException {
        // Calls the server the way another client would, to set up the state a test starts from.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        // Writes the JSON body; getResponseCode below completes the request.
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // A setup call the server refuses fails the test here.
        assertEquals(200, c.getResponseCode());
    }
}
