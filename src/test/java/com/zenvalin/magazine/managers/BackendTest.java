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

}
