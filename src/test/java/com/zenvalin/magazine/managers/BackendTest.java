package com.zenvalin.magazine.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.stubs.server.BackendServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each NetworkManager call, made through the app's managers with the backend setting pointing at
 * the local replacement server, gets the answer that server computes from the request and its data.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static final String EMAIL = "ann@reader.test";
    private static final String PASSWORD = "secret1";
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = JobSupport.server();
    }

    @Before
    public void deviceSignedOut() {
        // Robolectric's device has no Android ID; the app sends it as user_id.
        Settings.Secure.putString(ApplicationManager.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Reader.getInstance().token = null;
        Reader.getInstance().email = null;
        Reader.getInstance().id = 0;
    }

    /** Collects one NetworkManager answer. */
    private static class Answer implements NetworkManager.NetworkManagerCallback {
        final CountDownLatch latch = new CountDownLatch(1);
        Object response;
        Throwable failure;

        @Override public void onNetworkManagerResponse(Object response) { this.response = response; latch.countDown(); }
        @Override public void onNetworkManagerFailure(Throwable t) { this.failure = t; latch.countDown(); }

        Answer await() throws InterruptedException { BackendTest.await(latch); return this; }
        JSONObject json() { assertNull(failure == null ? null : failure.getMessage(), failure); return (JSONObject) response; }
        JSONObject error() throws Exception { assertNotNull("expected a failure", failure); return new JSONObject(failure.getMessage()); }
    }

    /** Retrofit answers on OkHttp's threads; the main looper is idled meanwhile for anything posted to it. */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer from the server", System.currentTimeMillis() < end);
        }
    }

    /** The sign-in page's part: posts the reader's form and returns where the page redirects. */
    private static String postAuthorizeForm(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "oxauth/authorize").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&state=s1&redirect_uri=" + URLEncoder.encode(AuthenticationManager.getInstance().getRedirectUrl(), "UTF-8");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** Sign-in as SigninActivity does it: code from the redirect, then the code exchange. */
    private static JSONObject signIn() throws Exception {
        String[] code = new String[1];
        AuthenticationManager.getInstance().getAuthCredentialsWithCallback(postAuthorizeForm(EMAIL, PASSWORD), (c, error) -> code[0] = c);
        assertNotNull(code[0]);
        Map<String, String> authParams = new HashMap<>();
        authParams.put("flow", AuthenticationManager.AUTHENTICATION_LOGIN_FLOW_AUTHORIZATION_CODE);
        Answer answer = new Answer();
        AuthenticationManager.getInstance().signIn(new NetworkManager.SignInParameters(code[0], authParams), answer);
        JSONObject reader = answer.await().json();
        Reader.getInstance().id = reader.getLong("id");
        Reader.getInstance().email = reader.getString("email");
        Reader.getInstance().token = reader.getString("token");
        return reader;
    }

    @Test
    public void signInExchangesTheOneTimeCodeForAReaderToken() throws Exception {
        JSONObject reader = signIn();
        assertEquals(42, reader.getLong("id"));
        assertEquals("Ann", reader.getString("firstname"));
        assertEquals("1234", reader.getJSONObject("customData").getString("aboNum"));
        assertTrue(reader.getString("token").startsWith("rt-"));
    }

    @Test
    public void refreshWithABadTokenIsRefusedWith401() throws Exception {
        Answer answer = new Answer();
        AuthenticationManager.getInstance().refresh(new NetworkManager.RefreshParameters(EMAIL, "rt-unknown"), answer);
        JSONObject error = answer.await().error();
        assertEquals(401, error.getInt("status"));
        assertTrue(error.has("message"));
    }

    @Test
    public void signUpStoresTheReaderAndRefusesTheSameEmailAgain() throws Exception {
        Answer first = new Answer();
        NetworkManager.getInstance().userSignUp(new NetworkManager.SignupParameters("Bo", "Ray", "bo@reader.test", "pw-1"), first);
        assertEquals("bo@reader.test", first.await().json().getString("email"));
        assertTrue(server.mails.contains("bo@reader.test: Confirm your email"));

        Answer again = new Answer();
        NetworkManager.getInstance().userSignUp(new NetworkManager.SignupParameters("Bo", "Ray", "bo@reader.test", "pw-2"), again);
        assertTrue(again.await().error().getString("error").contains("already exists"));
    }

    @Test
    public void forgotPasswordSendsAResetMailToAStoredReader() throws Exception {
        Answer answer = new Answer();
        NetworkManager.getInstance().userForgotPassword(new NetworkManager.ForgotPasswordParameters(EMAIL), answer);
        assertEquals(0, answer.await().json().length());
        assertTrue(server.mails.contains(EMAIL + ": Reset your password"));
    }

    @Test
    public void profileReturnsTheStoredReaderForItsToken() throws Exception {
        signIn();
        Answer answer = new Answer();
        NetworkManager.getInstance().userProfile(EMAIL, Reader.getInstance().token, null, answer);
        JSONObject profile = answer.await().json();
        assertEquals("Lee", profile.getString("lastname"));
        assertEquals("1234", profile.getJSONObject("custom_data").getString("aboNum"));
    }

    @Test
    public void couponUnlocksItsIssueForTheReader() throws Exception {
        signIn();
        Map<String, Object> query = new HashMap<>();
        query.put("code", "SPRING-GIFT");
        query.put("reader_id", Reader.getInstance().id);
        Answer answer = new Answer();
        NetworkManager.getInstance().userRedeem(query, answer);
        answer.await().json();

        Answer shelf = new Answer();
        NetworkManager.getInstance().appData(null, shelf);
        JSONArray owned = shelf.await().json().getJSONObject("purchases").getJSONArray("issues");
        assertEquals("com.zenvalin.issue.102", owned.getString(0));
    }

    @Test
    public void appInfoBuildsTheShelfFromTheDataFolderAndRefusesAnUnknownPin() throws Exception {
        Answer answer = new Answer();
        NetworkManager.getInstance().appData(null, answer);
        JSONObject data = answer.await().json();
        assertEquals(40, data.getJSONObject("bundle").getString("hash").length());
        JSONArray manifest = data.getJSONArray("manifest");
        assertEquals(3, manifest.length());
        assertEquals("Winter Issue", manifest.getJSONObject(0).getString("title"));
        assertEquals("paid", manifest.getJSONObject(1).getString("unlock_type"));
        assertEquals(server.baseUrl() + "files/issues/issue-3.zip", manifest.getJSONObject(2).getString("url"));
        assertEquals(4, data.getJSONObject("articles").getInt("total"));
        assertEquals(0, data.getJSONObject("purchases").getJSONArray("issues").length());

        Answer preview = new Answer();
        NetworkManager.getInstance().appData(new HashMap<>(Collections.singletonMap("pin", "0000")), preview);
        assertTrue(preview.await().error().has("error"));
    }

    @Test
    public void articlesComeInPagesOfTheAskedCategory() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("offset", "1");
        query.put("limit", "5");
        query.put("category_id", "1");
        CountDownLatch latch = new CountDownLatch(1);
        JSONArray[] page = new JSONArray[1];
        ArticleManager.getInstance().downloadArticles(query, new ArticleManager.ArticleListener() {
            @Override public void onArticlesLoaded(JSONArray records) { page[0] = records; latch.countDown(); }
            @Override public void onArticlesLoadedFailure(Throwable throwable) { latch.countDown(); }
        });
        await(latch);
        assertEquals(1, page[0].length());
        JSONObject article = page[0].getJSONObject(0);
        assertEquals(501, article.getLong("id"));
        assertEquals("News", article.getJSONArray("categories").getJSONObject(0).getString("title"));
        assertEquals(server.baseUrl() + "files/assets/lib-photo.png", article.getJSONObject("assets").getJSONObject("lib-photo").getString("url"));
    }

    @Test
    public void notesAreWrittenAndReadPerReader() throws Exception {
        signIn();
        String readerId = String.valueOf(Reader.getInstance().id);
        Map<String, Object> note = new HashMap<>();
        note.put("issue_id", 101);
        note.put("page_id", 1002);
        note.put("page_title", "News");
        note.put("content", "Read again");
        List<Map<String, Object>> notes = new ArrayList<>();
        notes.add(note);
        Answer written = new Answer();
        NetworkManager.getInstance().appNotesUpdate(readerId, new HashMap<>(), new NetworkManager.NoteParameters(notes), written);
        written.await().json();

        Answer read = new Answer();
        NetworkManager.getInstance().appNotes(readerId, null, read);
        JSONArray stored = read.await().json().getJSONArray("notes");
        assertEquals(1, stored.length());
        assertEquals("Read again", stored.getJSONObject(0).getString("content"));
    }

    @Test
    public void purchaseVerificationRefusesAPurchaseTheStoreDidNotIssue() throws Exception {
        InAppPurchaseManager.getInstance().initialize(ApplicationManager.getInstance());
        String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.zenvalin.magazine\",\"productId\":\"com.zenvalin.issue.102\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"pt-not-issued\"}";
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase(data, "forged"));
        CountDownLatch latch = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        NetworkManager.getInstance().purchaseVerification(new NetworkManager.PurchasesVerificationPayload(purchases),
                new NetworkManager.PurchaseVerificationCallback() {
                    @Override public void onPurchasesVerificationResponse() { latch.countDown(); }
                    @Override public void onPurchasesVerificationFailure(Throwable t) { failure[0] = t; latch.countDown(); }
                });
        await(latch);
        assertNotNull(failure[0]);
        assertTrue(new JSONObject(failure[0].getMessage()).has("error"));
    }

    @Test
    public void issueArchiveIsDownloadedAsAZipOfItsPages() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        NetworkManager.getInstance().downloadFileWithUrl(server.baseUrl() + "files/issues/issue-2.zip", "issue-2.zip", null,
                new NetworkManager.DownloadManagerCallback() {
                    @Override public void onDownloadComplete(String filename) { latch.countDown(); }
                    @Override public void onDownloadError(Throwable t) { failure[0] = t; latch.countDown(); }
                    @Override public void onDownloadProgress(int progress, long downloaded, long total) { }
                });
        await(latch);
        assertNull(failure[0]);
        File file = new File(ApplicationManager.getInstance().getFilesDir(), "issue-2.zip");
        try (ZipFile zip = new ZipFile(file); InputStream book = zip.getInputStream(zip.getEntry("book.json"))) {
            assertNotNull(zip.getEntry("page3.html"));
            assertEquals("Spring Issue", new JSONObject(new String(book.readAllBytes(), StandardCharsets.UTF_8)).getString("title"));
        }
    }
}
