/*
 * Builds a downloaded three-page issue in the app's file area, registers it with IssueManager and
 * opens IssueActivity with the extras it expects, so each test begins on the first page of a
 * running reader. The tests drive the reader through its menu items, its page-index methods and
 * the JavaScript bridges of its web views. Where the reader starts another screen, the test builds
 * that screen from the captured intent and hands any result back by hand. Page loads and list
 * clicks are posted to the main looper, so idle() runs after each one. The After method clears the
 * reader session and token parsing, because those singletons outlive each test.
 */
package com.zenvalin.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.fragments.IssueListFragmentPagerAdapter;
import com.zenvalin.magazine.managers.ActivityManager;
import com.zenvalin.magazine.managers.AnnotationManager;
import com.zenvalin.magazine.managers.BookmarkManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.managers.NoteManager;
import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Bookmark;
import com.zenvalin.magazine.models.Reader;
import com.zenvalin.magazine.utils.settings.AppConfiguration;
import com.zenvalin.magazine.utils.events.SignInCloseEvent;
import com.zenvalin.webview.ZenvalinApi;
import com.zenvalin.webview.ZenvalinWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A downloaded issue (files/issue-reader/ with book.json, three pages and an index) read in
 * IssueActivity, started with the intent of ShelfActivity.viewIssue.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueReaderTest {

    /**
     * Names both the issue folder under the app's files and the issue itself; pageUrl builds the
     * expected file URLs from it.
     */
    private static final String NAME = "issue-reader";
    /**
     * Sent to the app as a string, in the issue JSON and in the intent, but read back as a long
     * from bookmarks and from the list and search intents.
     */
    private static final long ISSUE_ID = 42L;

    private Context context;
    private IssueActivity activity;

    @Before
    public void openDownloadedIssue() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // getFileStreamPath gives the folder's path inside the app's files directory, and mkdirs
        // creates it so the writes below have somewhere to go.
        File folder = context.getFileStreamPath(NAME);
        folder.mkdirs();
        // The order of contents sets the page indexes: page1.html is index 0 and page3.html is
        // index 2, as the index assertions later expect.
        write(new File(folder, "book.json"), "{\"title\":\"Reader\",\"contents\":[\"page1.html\",\"page2.html\",\"page3.html\"]}");
        String[] words = {"first", "second", "third"};
        for (int i = 1; i <= 3; i++) {
            // Page i gets the pageid meta 10i and the title "Page i", so page 2 has id 102 and
            // title "Page 2", which the bookmark and note assertions check.
            write(new File(folder, "page" + i + ".html"), "<html><head><title>Page " + i + "</title><meta content='10" + i
                    + "' name='pageid'></head><body><p>The " + words[i - 1] + " page.</p></body></html>");
        }
        // Loaded into the reader's separate index web view, not into the page pager.
        write(new File(folder, "index.html"), "<html><body><ul class='navigation'><li>1</li><li>2</li><li>3</li></ul></body></html>");

        // A one-issue array in the server's JSON shape, with the id given as a string.
        IssueManager.getInstance().processData(new JSONArray().put(new JSONObject().put("name", NAME).put("id", String.valueOf(ISSUE_ID))
                .put("title", "Reader").put("date", "2026-12-01")));

        // The intent of ShelfActivity.viewIssue
        Book book = Book.fromIssue(IssueManager.getInstance().getIssueByName(NAME));
        // Both the name and the id travel as extras beside the book JSON.
        Intent intent = new Intent(context, IssueActivity.class)
                .putExtra("com.zenvalin.magazine.BOOK_JSON_KEY", book.toJSON().toString())
                .putExtra("com.zenvalin.magazine.BOOK_NAME", NAME)
                .putExtra("com.zenvalin.magazine.ISSUE_ID", String.valueOf(ISSUE_ID));
        // setup() takes the activity through create, start and resume, so its pager and web views
        // exist before the first idle().
        activity = Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
        // Runs the posted loads so that the first page and the index are loaded before any test
        // asserts.
        idle();
    }

    @After
    public void signOut() {
        // Passing false ends any session a test set without posting the session-changed
        // notification.
        Reader.getInstance().logoutUserWithNotification(false);
        // Token parsing is switched on only by signedInReaderFillsTheIssuesPagesOnly and would
        // otherwise stay on for later tests.
        com.zenvalin.magazine.models.Bundle.getInstance().setEnableTokenParser(false);
    }

    @Test
    public void pagesLoadInOrderFromTheIssueFolderAndNavigate() {
        // The list and search screens reach the open reader through this reference;
        // aBookmarkPickedAfterTheIssueIsGoneClosesTheList clears it to play a closed issue.
        assertEquals(activity, ActivityManager.getInstance().getIssueActivityInstance().get());
        assertEquals(pageUrl("index.html"), shadowOf(activity.mWebviewIndex).getLastLoadedUrl());
        assertEquals(pageUrl("page1.html"), shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
        // A page's scripts read no other files or origins, and no plain-http script on a secure page
        WebSettings settings = activity.getCurrentWebView().getSettings();
        // Both file-URL access settings must be off.
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        // Mixed content is allowed only in compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());

        // Indexes come from the order in book.json, and a file not listed there gives -1.
        assertEquals(2, activity.getPageIndexForFilename("page3.html"));
        assertEquals(-1, activity.getPageIndexForFilename("elsewhere.html"));
        // Navigation only posts the load, so the loaded URL is read after idle().
        activity.navigateToPageIndex(2);
        idle();
        assertEquals(pageUrl("page3.html"), shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
        activity.navigateToPageIndex(1);
        idle();
        assertEquals(pageUrl("page2.html"), shadowOf(activity.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void bookmarksAndAnnotationsAreListedAndOpenTheirPage() {
        activity.navigateToPageIndex(1);
        idle();
        // The first tap on page index 1 stores a bookmark with that page's meta id 102, its
        // 1-based number 2 and its title.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        List<Bookmark> bookmarks = BookmarkManager.getInstance().getBookmarksByIssueId(ISSUE_ID);
        assertEquals(1, bookmarks.size());
        assertEquals(Long.valueOf(102), bookmarks.get(0).getBookmarkPageId());
        assertEquals(Integer.valueOf(2), bookmarks.get(0).getBookmarkPageNumber());
        assertEquals("Page 2", bookmarks.get(0).getBookmarkPageTitle());
        // Added directly for page 3 (id 103), so the list's second tab has exactly one row.
        AnnotationManager.getInstance().addAnnotation(ISSUE_ID, 103L, 3, "Page 3", "The third page.", null, null, null);
        // Back on the first page, so the pager moves after the row clicks below come only from
        // those clicks.
        activity.navigateToPageIndex(0);

        shadowOf(activity).clickMenuItem(R.id.action_issue_list);
        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ISSUE_ID, listIntent.getLongExtra("issueID", 0));
        assertEquals(2, listIntent.getIntExtra("pagesCount", 0));

        // A fresh list screen is built for each pick from the same intent.
        IssueListFragmentPagerAdapter tabs = openIssueList(listIntent);
        // The first tab lists the bookmark on page 2, so picking its row moves the reader's pager
        // to item 1.
        clickFirstRow((ListView) tabs.getFragment(0).getView());
        assertEquals(1, activity.mViewPager.getCurrentItem());

        tabs = openIssueList(listIntent);
        // The second tab lists the annotation on page 3, which is pager item 2.
        clickFirstRow((ListView) tabs.getFragment(1).getView());
        assertEquals(2, activity.mViewPager.getCurrentItem());

        // A second tap on the bookmark item removes the page's bookmark
        activity.navigateToPageIndex(1);
        // The bookmark item toggles, so a second tap on a bookmarked page deletes that page's
        // bookmark.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertTrue(BookmarkManager.getInstance().getBookmarksByIssueId(ISSUE_ID).isEmpty());
    }

    @Test
    public void aBookmarkPickedAfterTheIssueIsGoneClosesTheList() {
        activity.navigateToPageIndex(1);
        // Bookmarks page 2, so the list has a row to pick.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        shadowOf(activity).clickMenuItem(R.id.action_issue_list);
        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        // From here the list screen finds no reader to move.
        ActivityManager.getInstance().setIssueActivityInstance(null);

        IssueListActivity list = Robolectric.buildActivity(IssueListActivity.class, listIntent).setup().get();
        idle();
        // With no reader to send the pick to, the list finishes itself.
        clickFirstRow((ListView) ((IssueListFragmentPagerAdapter) list.mViewPager.getAdapter()).getFragment(0).getView());
        assertTrue(list.isFinishing());
    }

    @Test
    public void noteOpensForTheCurrentPage() {
        // A null first argument stores a new note for issue 42, page 102.
        NoteManager.getInstance().updateNote(null, "Remember this", ISSUE_ID, 102L, "Page 2");
        activity.navigateToPageIndex(1);
        shadowOf(activity).clickMenuItem(R.id.action_note);
        Intent noteIntent = shadowOf(activity).getNextStartedActivity();
        // The note intent carries the current page's meta id and title, not its index.
        assertEquals(102L, noteIntent.getLongExtra("pageID", 0));
        assertEquals("Page 2", noteIntent.getStringExtra("pageTitle"));

        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, noteIntent).setup().get();
        // The note screen looks up the stored text by those extras.
        assertEquals("Remember this", note.mTextNote.getText().toString());
    }

    @Test
    public void searchFindsAPageAndTheIssueOpensIt() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent searchIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ISSUE_ID, searchIntent.getLongExtra("issueID", 0));

        IssueSearchActivity search = Robolectric.buildActivity(IssueSearchActivity.class, searchIntent).setup().get();
        // An upper-case query still finds the lower-case word on page 3.
        search.onQueryTextChange("THIRD");
        // The filter runs on its own thread
        for (int i = 0; i < 200 && search.recyclerView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        RecyclerView results = search.recyclerView;
        assertEquals(1, results.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition(0) would return null.
        results.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 800, 800);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not pass results between activities, so the search result is handed to
        // the reader by hand; it opens page 3, which is pager item 2.
        shadowOf(activity).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(2, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void pageBridgeAnswersStorageAndLoginRequests() throws Exception {
        ZenvalinWebView page = activity.getCurrentWebView();
        // The page's bridge object is registered on the web view under the name "Zenvalin".
        ZenvalinApi api = (ZenvalinApi) shadowOf(page).getJavascriptInterface("Zenvalin");

        // The stored value holds an apostrophe and double quotes, so it tests the escaping of the
        // getItem answer below.
        api.postMessage("{\"type\":\"request\",\"requestId\":7,\"name\":\"setItem\",\"request\":{\"key\":\"answer\",\"value\":\"it's \\\"42\\\"\"}}");
        // setItem is answered with the request id alone.
        assertEquals("javascript:ZenvalinApiResponse(7);", shadowOf(page).getLastLoadedUrl());
        api.postMessage("{\"type\":\"request\",\"requestId\":8,\"name\":\"getItem\",\"request\":{\"key\":\"answer\"}}");
        // getItem returns the value as a JavaScript string literal, with the inner double quotes
        // backslash-escaped.
        assertEquals("javascript:ZenvalinApiResponse(8, \"it's \\\"42\\\"\");", shadowOf(page).getLastLoadedUrl());
        api.postMessage("{\"type\":\"request\",\"requestId\":9,\"name\":\"getItem\",\"request\":{\"key\":\"missing\"}}");
        // An unknown key is answered with null.
        assertEquals("javascript:ZenvalinApiResponse(9, null);", shadowOf(page).getLastLoadedUrl());
        // A request without its key is answered as failed
        assertFalse(api.postMessage("{\"type\":\"request\",\"requestId\":11,\"name\":\"getItem\",\"request\":{}}"));

        // A login request opens sign-in; closing it answers the page with no reader
        api.postMessage("{\"type\":\"request\",\"requestId\":10,\"name\":\"login\"}");
        // The login request opens sign-in with a flag marking that it came from an issue.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isAccessFromIssue", false));
        // Closing sign-in with no reader signed in answers the waiting request 10 with null.
        EventBus.getDefault().post(new SignInCloseEvent());
        assertEquals("javascript:ZenvalinApiResponse(10, null);", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageTogglesTheNavigator() throws Exception {
        ZenvalinApi api = (ZenvalinApi) shadowOf(activity.getCurrentWebView()).getJavascriptInterface("Zenvalin");
        // Reads the bar's state first, since the test does not assume whether it starts shown.
        boolean showing = activity.getSupportActionBar().isShowing();
        // An event without a request body flips the action bar.
        api.postMessage("{\"type\":\"event\",\"name\":\"toggleNavigator\"}");
        idle();
        assertEquals(!showing, activity.getSupportActionBar().isShowing());
        // With active set to true the bar is shown, whatever its state was.
        api.postMessage("{\"type\":\"event\",\"name\":\"toggleNavigator\",\"request\":{\"active\":true}}");
        idle();
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void signedInReaderFillsTheIssuesPagesOnly() throws Exception {
        Reader.getInstance().setReaderData(new JSONObject().put("id", 42).put("email", "ann@reader.test").put("token", "rt-session"));
        com.zenvalin.magazine.models.Bundle.getInstance().setEnableTokenParser(true);
        // Rewrites page 3 after the reader opened, with marker blocks for a signed-in reader;
        // FileWriter replaces the old file's contents.
        write(new File(context.getFileStreamPath(NAME), "page3.html"),
                "<html><body><p>Welcome</p>{{IF_VALID_READER}}<p>Signed in as {{READER_EMAIL}}</p>{{END_VALID_READER}}</body></html>");
        activity.navigateToPageIndex(2);
        idle();
        ZenvalinWebView page = activity.getCurrentWebView();
        // With token parsing on, the page is handed over as data: the markers are removed, the
        // block is kept for a valid reader, and the email is filled in.
        assertEquals("<html><body><p>Welcome</p><p>Signed in as ann@reader.test</p></body></html>",
                shadowOf(page).getLastLoadDataWithBaseURL().data);

        // The reader iframe is the second iframe of the page, after an empty one
        String iframe = AppConfiguration.backendUrl("https://www.publisher.example/readers/iframe/[READER_EMAIL]/[READER_AUTH_TOKEN]");
        // getUrls sits on the "Android" bridge and is called through reflection; setAccessible
        // lets the call through even when that class is not public.
        Object android = shadowOf(page).getJavascriptInterface("Android");
        Method getUrls = android.getClass().getMethod("getUrls", String.class);
        getUrls.setAccessible(true);
        // A comma-separated list whose first entry is empty, so the reader URL belongs to the
        // second iframe, index 1.
        getUrls.invoke(android, "," + iframe);
        idle();
        String filled = shadowOf(page).getLastLoadedUrl();
        assertTrue(filled, filled.startsWith("javascript:var iframe = document.getElementsByTagName('iframe')[1];"));
        // The email is URL-encoded (@ becomes %40), the token is put in, and the URL is quoted as
        // a JSON string because the script embeds it.
        assertTrue(filled, filled.contains(JSONObject.quote(AppConfiguration.backendUrl("https://www.publisher.example/readers/iframe/ann%40reader.test/rt-session"))));

        // An outside page that loads in the web view is not given the reader
        page.initZenvaLinApi();
        // On the issue's own page, the injected bridge setup carries the reader's token.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"authenticationToken\":\"rt-session\""));
        page.loadUrl("https://outside.test/");
        page.initZenvaLinApi();
        // After the web view moves to an outside address, the same setup call leaves the token
        // out.
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("rt-session"));
    }

    private IssueListFragmentPagerAdapter openIssueList(Intent intent) {
        // setup() gives the list screen its pager adapter, and idle() lets its fragments create
        // their views.
        IssueListActivity list = Robolectric.buildActivity(IssueListActivity.class, intent).setup().get();
        idle();
        return (IssueListFragmentPagerAdapter) list.mViewPager.getAdapter();
    }

    private static void clickFirstRow(ListView listView) {
        // getView builds row 0, and performItemClick reports it as position 0 with id 0; idle()
        // then runs any work the click posted.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        idle();
    }

    private String pageUrl(String file) {
        // Matches the file URL form that the reader loads pages with.
        return "file://" + context.getFileStreamPath(NAME).getPath() + File.separator + file;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including tasks that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws IOException {
        // try-with-resources closes the writer, which flushes the text to disk before the app
        // reads it.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
