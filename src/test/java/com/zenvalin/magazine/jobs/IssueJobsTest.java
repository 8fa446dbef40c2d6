/*
 * Drives each shelf job (preview, download, unlock, archive, update and read) through the
 * ReactManager methods JS calls, against the stub backend. Before each test the shelf is opened
 * and the test waits until the latest SetState lists three issues and the network is up. The
 * helpers share three pieces of state. Emitted React events are read with JobSupport.events and
 * last. Issue statuses are read from IssueManager. Every activity controller built with start is
 * recorded, and each is destroyed after the test. The reader singleton's file is moved into this
 * test's files directory, and the reader is logged out afterwards, so sessions do not carry over
 * between tests. Sign-in and the server's notes are handled over HTTP with Jsoup, as the app's
 * screens would.
 */
package com.zenvalin.magazine.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.DeviceEventManagerModule.EmittedEvent;
import com.zenvalin.magazine.JobSupport;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.IssueActivity;
import com.zenvalin.magazine.activities.NoteActivity;
import com.zenvalin.magazine.activities.PreviewActivity;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.activities.SubscribeActivity;
import com.zenvalin.magazine.activities.WelcomeActivity;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.managers.NoteManager;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.react.ReactManager;
import com.zenvalin.stubs.server.BackendServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The issue jobs of the shelf (preview, download, unlock, archive/update, read), started as JS
 * starts them through ReactManager on a shelf synced with the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueJobsTest {

    /**
     * Filled only by start; closeScreens destroys each controller in it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ShelfActivity shelf;
    private ReactManager js;

    @Before
    public void openShelf() throws Exception {
        JobSupport.server();
        // The reader outlives each test's files: its file is this test's, so signing out ends a session
        Reader reader = Reader.getInstance();
        // Both fields are reached by reflection. The name held in the reader's own constant is
        // resolved with getFileStreamPath inside the current application's files directory.
        ReflectionHelpers.setField(reader, "readerFile", ApplicationManager.getInstance().getFileStreamPath(ReflectionHelpers.getField(reader, "LOCAL_DATA_USER_FILE")));
        // Cleared before the shelf starts, so last and statuses see only this test's events.
        DeviceEventManagerModule.getEmittedEvents().clear();
        shelf = start(ShelfActivity.class, new Intent());
        js = shelf.getInstanceManager().getCurrentReactContext().getNativeModule(ReactManager.class);
        js.loaded();
        JobSupport.waitFor("the shelf data", () -> {
            // last returns null until a SetState has been emitted, hence the null check. Tests
            // below rely on issue-1, issue-2 and issue-3 being present.
            ReadableMap state = (ReadableMap) last("SetState", null);
            return state != null && state.getArray("issues").size() == 3 && ApplicationManager.getInstance().isNetworkConnected();
        });
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Finishes every screen the test opened, in the order they were started.
            controller.pause().stop().destroy();
        }
        // Clears any session a test created, since the reader singleton outlives the test.
        Reader.getInstance().logoutUserWithNotification(false);
    }

    // J4
    @Test
    public void previewShowsTheIssueAndItsActionDownloadsIt() {
        // The callback is null, so nothing is returned to JS; the test observes the started
        // activity instead.
        js.previewIssue(issue("issue-1"), "See issue", null);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("issueId"));
        // The preview gets the same URL list that IssueManager holds for the issue, in the same
        // order.
        assertArrayEquals(IssueManager.getInstance().getIssueByName("issue-1").getPreviewUrls().toArray(), intent.getStringArrayExtra("previewUrls"));

        PreviewActivity preview = start(PreviewActivity.class, intent);
        assertEquals("Winter news and stories.", ((TextView) preview.findViewById(R.id.issueDescription)).getText().toString());
        assertEquals(IssueManager.getInstance().getIssueByName("issue-1").getTitle(), ((TextView) preview.findViewById(R.id.issueTitle)).getText().toString());
        // The delete button is hidden because issue-1 is not downloaded yet.
        assertEquals(View.GONE, preview.findViewById(R.id.button_delete).getVisibility());

        // The action button closes the preview, and its download is observed through the issue's
        // status.
        preview.findViewById(R.id.button_action).performClick();
        assertTrue(preview.isFinishing());
        JobSupport.waitFor("the download", () -> "downloaded".equals(status("issue-1")));
    }

    // J5
    @Test
    public void downloadFetchesAndUnpacksTheArchiveAndTellsJs() throws Exception {
        download("issue-1");

        // statuses drops adjacent repeats, so repeated progress updates still give this four-step
        // list.
        assertEquals(Arrays.asList("connecting", "downloading", "extracting", "downloaded"), statuses("issue-1"));
        assertFalse(JobSupport.events("ProgressEvent").isEmpty());
        File folder = shelf.getFileStreamPath("issue-1");
        // The extracted page must match, byte for byte, the file the stub server serves for
        // issue-1.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/issues/issue-1/page2.html").toPath())),
                new String(Files.readAllBytes(new File(folder, "page2.html").toPath())));
        // The latest LibrariesEvent names issue-1 and no other issue.
        assertEquals(Arrays.asList("issue-1"), names((ReadableArray) last("LibrariesEvent", null)));
    }

    // J5: without a connection nothing changes and the shelf asks to connect
    @Test
    public void downloadWaitsForAConnection() {
        // Removing the active network and sending the connectivity broadcast lets the app notice
        // the loss. idle then delivers the broadcast before the check.
        shadowOf(shelf.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shelf.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(ApplicationManager.getInstance().isNetworkConnected());

        js.didPressedActionButton(issue("issue-1"), null);
        idle();
        // The issue stays remote, and no folder is created for it.
        assertEquals("remote", status("issue-1"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(shelf.getFileStreamPath("issue-1").exists());
    }

    // J5: a download that cannot be stored puts the issue back and tells the reader
    @Test
    public void failedDownloadFallsBackToRemoteWithAMessage() {
        // The archive's place is taken by a folder, so it cannot be written
        assertTrue(shelf.getFileStreamPath("issue-1.zip").mkdirs());
        js.didPressedActionButton(issue("issue-1"), null);
        JobSupport.waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        // Only the prefix is compared, as further text may follow the message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(shelf.getString(R.string.ERROR_DOWNLOAD_TASK_FILE_NOT_FOUND)));
        assertEquals("remote", status("issue-1"));
        // JS is told as well: the last IssueEvent carries the remote status.
        assertEquals("remote", ((ReadableMap) last("IssueEvent", null)).getString("status"));
        assertFalse(shelf.getFileStreamPath("issue-1").exists());
    }

    // J12
    @Test
    public void unlockableIssueLeadsToSignInWithoutASessionAndToSubscribingWithOne() throws Exception {
        assertEquals("unlockable", status("issue-3"));
        js.didPressedActionButton(issue("issue-3"), null);
        // Without a session, the first press opens the subscribe screen. Its login button closes
        // that screen and opens the welcome screen with isAccessFromShelf set.
        SubscribeActivity subscribe = start(SubscribeActivity.class, nextStarted(SubscribeActivity.class));
        subscribe.findViewById(R.id.button_login).performClick();
        assertTrue(subscribe.isFinishing());
        assertTrue(nextStarted(WelcomeActivity.class).getBooleanExtra("isAccessFromShelf", false));

        // The session is set directly on the reader, without going through the server.
        Reader.getInstance().setReaderData(new JSONObject().put("id", 42).put("email", "ann@reader.test").put("token", "rt-session"));
        js.didPressedActionButton(issue("issue-3"), null);
        subscribe = start(SubscribeActivity.class, nextStarted(SubscribeActivity.class));
        assertEquals(View.GONE, subscribe.findViewById(R.id.layout_container_login).getVisibility());
        ListView products = subscribe.findViewById(R.id.listView);
        // Clicks the second product, using a row view built by the adapter for position 1.
        products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
        idle();
        // The store ends the flow unpaid: the issue stays locked
        assertEquals("unlockable", status("issue-3"));
    }

    // J15
    @Test
    public void archivingAsksFirstThenRemovesTheIssueAndUpdateDownloadsItAgain() {
        download("issue-1");
        File folder = shelf.getFileStreamPath("issue-1");

        js.deleteIssue(issue("issue-1"), null);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves the folder in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(folder.isDirectory());

        js.deleteIssue(issue("issue-1"), null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button archives: the folder goes away and the status returns to remote.
        JobSupport.waitFor("the archive", () -> !folder.exists() && "remote".equals(status("issue-1")));
        // An empty LibrariesEvent means no issue remains downloaded.
        assertEquals(0, ((ReadableArray) last("LibrariesEvent", null)).size());

        // An update archives the issue and then downloads it again
        download("issue-1");
        // Cleared so statuses traces only the update. The update starts at remote because it
        // archives first, then downloads.
        DeviceEventManagerModule.getEmittedEvents().clear();
        js.updateIssue(issue("issue-1"), null);
        List<String> update = Arrays.asList("remote", "connecting", "downloading", "extracting", "downloaded");
        JobSupport.waitFor("the update", () -> statuses("issue-1").equals(update));
        assertTrue(new File(folder, "page1.html").exists());
    }

    // J15: an issue whose entry asks for it clears the signed-in reader's push queue when archived
    @Test
    public void archivingClearsTheReadersPushQueueOnlyWithASession() throws Exception {
        BackendServer server = JobSupport.server();
        // Emptied so that only the clear calls from this test are counted.
        server.clears.clear();
        // Without a session the archive sends nothing; signed in, the reader's aboNum and token go out
        download("issue-1");
        // archive waits for the remote status, so this unsigned archive finishes before signIn
        // runs.
        archive("issue-1");

        download("issue-1");
        signIn();
        archive("issue-1");
        JobSupport.waitFor("the clear call", () -> !server.clears.isEmpty());
        // Exactly one entry, the aboNum 1234 and the token joined by a space. This shows the
        // unsigned archive sent nothing.
        assertEquals(Arrays.asList("1234 " + Reader.getInstance().token), server.clears);
    }

    // J16
    @Test
    public void readOpensTheIssueReaderOnItsPages() throws Exception {
        download("issue-1");
        // Cleared so that statuses shows only the read: opening, then back to downloaded.
        DeviceEventManagerModule.getEmittedEvents().clear();
        js.didPressedActionButton(issue("issue-1"), null);
        // A one-slot array lets the wait lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        JobSupport.waitFor("the reader", () -> (found[0] = started(IssueActivity.class)) != null);
        Intent intent = found[0];
        assertEquals("issue-1", intent.getStringExtra("com.zenvalin.magazine.BOOK_NAME"));
        assertEquals("101", intent.getStringExtra("com.zenvalin.magazine.ISSUE_ID"));
        // The book JSON passed to the reader holds three pages.
        assertEquals(3, new JSONObject(intent.getStringExtra("com.zenvalin.magazine.BOOK_JSON_KEY")).getJSONArray("pages").length());
        assertEquals(Arrays.asList("opening", "downloaded"), statuses("issue-1"));

        IssueActivity reader = start(IssueActivity.class, intent);
        idle();
        // The reader loads the first page straight from the issue's unpacked folder.
        assertEquals("file://" + new File(shelf.getFileStreamPath("issue-1"), "page1.html").getPath(),
                shadowOf(reader.getCurrentWebView()).getLastLoadedUrl());
    }

    // J16: an unreadable book tells the reader and leaves the issue downloaded
    @Test
    public void readOfABrokenIssueFailsWithAMessage() throws Exception {
        download("issue-1");
        // Overwrites the downloaded book.json with text that is not valid JSON.
        try (FileWriter writer = new FileWriter(new File(shelf.getFileStreamPath("issue-1"), "book.json"))) {
            writer.write("not a book");
        }
        js.didPressedActionButton(issue("issue-1"), null);
        JobSupport.waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(shelf.getString(R.string.ISSUE_OPENING_FAILED_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertEquals("downloaded", status("issue-1"));
        // started drains the queue of started activities, and no reader intent is among them.
        assertNull(started(IssueActivity.class));
    }

    // J16: a signed-in reader's notes sync with the server: the download brings the issue's notes in, a saved note goes out
    @Test
    public void notesSyncWithTheServerOnDownloadAndOnSave() throws Exception {
        // Signing in first lets the download pull the issue's notes from the server.
        signIn();
        // The reader's other device left a note on page 3
        notesOnServer(new JSONArray().put(new JSONObject().put("issue_id", 101).put("page_id", 1003)
                .put("page_title", "Stories").put("content", "From the tablet").put("updated_at", 1)));
        download("issue-1");
        // The note for page 1003 must reach NoteManager through the download's sync.
        JobSupport.waitFor("the server's note", () -> NoteManager.getInstance().getNoteByPageId(1003L) != null);
        assertEquals("From the tablet", NoteManager.getInstance().getNoteByPageId(1003L).getNoteContent());

        // A note written on page 2 and kept on leaving it
        js.didPressedActionButton(issue("issue-1"), null);
        Intent[] found = new Intent[1];
        JobSupport.waitFor("the reader", () -> (found[0] = started(IssueActivity.class)) != null);
        IssueActivity reader = start(IssueActivity.class, found[0]);
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(reader).clickMenuItem(R.id.action_note);
        NoteActivity note = start(NoteActivity.class, shadowOf(reader).getNextStartedActivity());
        ((EditText) note.findViewById(R.id.text_note)).setText("Read again");
        // Leaving the note opens a confirm dialog. Its positive button keeps the note, which is
        // then sent to the server.
        note.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSupport.waitFor("the note on the server", () -> notesOnServer(null).toString().contains("Read again"));
        JSONArray stored = notesOnServer(null);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) notes.add(stored.getJSONObject(i).getLong("page_id") + " " + stored.getJSONObject(i).getString("content"));
        // Each entry reads "pageId content". Sorting makes the check independent of the server's
        // order.
        notes.sort(null);
        assertEquals(Arrays.asList("1002 Read again", "1003 From the tablet"), notes);
    }

    /** Signs the reader in at the server's pages, as the sign-in screen does, and keeps the session. */
    private static void signIn() throws Exception {
        BackendServer server = JobSupport.server();
        // Redirects are not followed, so the code can be read from the Location header of the
        // reply.
        Connection.Response page = Jsoup.connect(server.baseUrl() + "authorize").method(Connection.Method.POST).followRedirects(false)
                .data("redirect_uri", "app://signin", "email", "ann@reader.test", "password", "secret1").execute();
        // Takes the value of the code query parameter. If no code parameter is present, the regex
        // does not match and the whole header is sent.
        String code = page.header("Location").replaceFirst(".*[?&]code=([^&]*).*", "$1");
        // The code is posted as the password, and the reply body is the session JSON given to the
        // reader.
        String session = Jsoup.connect(server.baseUrl() + "mobile/auth/login").method(Connection.Method.POST)
                .ignoreContentType(true).data("password", code).execute().body();
        Reader.getInstance().setReaderData(new JSONObject(session));
    }

    /** The signed-in reader's notes the server holds, after it stored the given ones (unless null). */
    private static JSONArray notesOnServer(JSONArray put) {
        Reader reader = Reader.getInstance();
        try {
            // The app id and the reader id form the path; the reader's email and token go in the
            // query.
            Connection request = Jsoup.connect(JobSupport.server().baseUrl() + "api/app/v1/note/" + AppConfiguration.getAppId() + "/" + reader.id
                    + "?reader_email=" + reader.email + "&reader_token=" + reader.token).ignoreContentType(true);
            // With a non-null argument, the request becomes a PUT whose body is {"notes": put}.
            // Otherwise it is a GET. Either way, the notes array from the reply is returned.
            if (put != null) request.method(Connection.Method.PUT).header("Content-Type", "application/json").requestBody(new JSONObject().put("notes", put).toString());
            return new JSONObject(request.execute().body()).getJSONArray("notes");
        } catch (Exception e) {
            // Wrapping every failure lets the method be called inside the wait lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Archives through the confirm dialog's positive button, then waits until the issue is remote.
     */
    private void archive(String name) {
        js.deleteIssue(issue(name), null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSupport.waitFor("the archive of " + name, () -> "remote".equals(status(name)));
    }

    /**
     * The issue must not be downloaded yet: pressing the action on a downloaded issue opens the
     * reader instead.
     */
    private void download(String name) {
        js.didPressedActionButton(issue(name), null);
        JobSupport.waitFor("the download of " + name, () -> "downloaded".equals(status(name)));
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume. The controller is recorded so
        // that closeScreens can end it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The first activity of that type the shelf started (other starts are dropped), or null. */
    private Intent started(Class<?> type) {
        // Each call consumes started intents up to and including the match. Intents with no
        // component are skipped.
        for (Intent intent; (intent = shadowOf(shelf).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    private Intent nextStarted(Class<?> type) {
        // Asserts the very next started activity; no later starts are searched.
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The map JS sends for an issue: the one it got in SetState. */
    private static JavaOnlyMap issue(String name) {
        JavaOnlyMap map = new JavaOnlyMap();
        map.putString("name", name);
        return map;
    }

    private static String status(String name) {
        // Reads the status kept by IssueManager, not the one last sent to JS.
        return IssueManager.getInstance().getIssueByName(name).getStatus();
    }

    /** The statuses JS was sent for the issue, a repeated one once. */
    private static List<String> statuses(String name) {
        List<String> statuses = new ArrayList<>();
        for (Object event : JobSupport.events("IssueEvent")) {
            ReadableMap map = (ReadableMap) event;
            String status = map.getString("status");
            // Only adjacent repeats are dropped. Events remote, connecting, connecting,
            // downloading give [remote, connecting, downloading], while remote, opening, remote
            // stays as it is. Events for other issues are skipped.
            if (map.getString("name").equals(name) && (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(status))) statuses.add(status);
        }
        return statuses;
    }

    private static List<String> names(ReadableArray issues) {
        List<String> names = new ArrayList<>();
        // Keeps the order in which JS received the issues.
        for (int i = 0; i < issues.size(); i++) names.add(issues.getMap(i).getString("name"));
        return names;
    }

    private static Object last(String name, Object none) {
        List<Object> found = JobSupport.events(name);
        // Returns the data of the newest event with that name, or the fallback when there is none.
        return found.isEmpty() ? none : found.get(found.size() - 1);
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI work and broadcasts take effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
