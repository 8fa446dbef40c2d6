package com.zenvalin.magazine.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.IssueManager;
import com.zenvalin.magazine.utils.events.ParseBookJsonCompleteEvent;
import com.zenvalin.magazine.utils.jobs.ArchiveIssueJob;
import com.zenvalin.magazine.utils.jobs.ParseBookJsonJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueTest {

    private HttpServer server;

    /** Records the listener callbacks by name, a repeated progress callback once. */
    public static class Recorder implements Issue.IssueListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        volatile CountDownLatch done = new CountDownLatch(1);

        private void record(String call, boolean ends) {
            if (calls.isEmpty() || !calls.get(calls.size() - 1).equals(call)) calls.add(call);
            if (ends) done.countDown();
        }

        @Override public void onIssueDownloadStarted(Issue issue, android.os.Bundle b) { record("downloadStarted", false); }
        @Override public void onIssueDownloadProgressing(Issue issue, android.os.Bundle b) { record("downloadProgressing", false); }
        @Override public void onIssueDownloadFinished(Issue issue, android.os.Bundle b) { record("downloadFinished", false); }
        @Override public void onIssueDownloadError(Issue issue, Throwable t) { record("downloadError", true); }
        @Override public void onIssueUnzipStarted(Issue issue, android.os.Bundle b) { record("unzipStarted", false); }
        @Override public void onIssueUnzipProgressing(Issue issue, android.os.Bundle b) { record("unzipProgressing", false); }
        @Override public void onIssueUnzipFinished(Issue issue, android.os.Bundle b) { record("unzipFinished", true); }
        @Override public void onIssueUnzipError(Issue issue, Throwable t) { record("unzipError", true); }
        @Override public void onIssueDeleteFinished(Issue issue, android.os.Bundle b) { record("deleteFinished", true); }
        @Override public void onIssueDataChanged(Issue issue, android.os.Bundle b) { record("dataChanged", false); }
    }

    public static class BookReceiver {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Book book;

        @Subscribe
        public void onEventMainThread(ParseBookJsonCompleteEvent event) {
            book = event.getBook();
            done.countDown();
        }
    }

    @Before
    public void serveArchive() throws Exception {
        final byte[] archive = zip(
                "book.json", "{\"title\":\"Issue 1\",\"contents\":[\"page1.html\",\"page2.html\"]}",
                "page1.html", "<html><head><title>Cover</title><meta content='1001' name='pageid'></head><body>Hello reader</body></html>",
                "page2.html", "<html><head><title>Story</title><meta content='1002' name='pageid'></head><body>The story</body></html>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/issue-1.zip", exchange -> {
            exchange.sendResponseHeaders(200, archive.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(archive);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void issueDownloadsUnzipsIsReadAndIsDeleted() throws Exception {
        // The shelf payload's manifest builds the issue.
        JSONObject entry = new JSONObject()
                .put("name", "issue-1").put("id", "1").put("locale_parent_id", "1").put("folder_id", "1")
                .put("title", "Issue 1").put("date", "2024-01-01").put("unlock_type", "free")
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/issue-1.zip")
                .put("categories", new JSONArray().put("News"));
        IssueManager.getInstance().processData(new JSONArray().put(entry));
        Issue issue = IssueManager.getInstance().getIssueByName("issue-1");
        assertNotNull(issue);
        assertEquals("remote", issue.getStatus());
        assertEquals(Collections.singletonList("News"), issue.getCategories());
        assertEquals("issue-1", issue.toWritableMap().getString("name"));

        // Download and unzip into files/issue-1.
        Recorder recorder = new Recorder();
        issue.setListener(recorder);
        issue.startDownloadIssueJob();
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("downloadStarted", "downloadProgressing", "downloadFinished",
                "unzipStarted", "unzipProgressing", "unzipFinished"), recorder.calls);
        File folder = ApplicationManager.getInstance().getFileStreamPath("issue-1");
        assertTrue(new File(folder, "page2.html").exists());
        assertFalse(issue.isDownloading());
        assertEquals("downloaded", issue.getIssueStatus());

        // The unpacked book is parsed into a Book with its pages.
        BookReceiver receiver = new BookReceiver();
        EventBus.getDefault().register(receiver);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(new ParseBookJsonJob(issue));
        assertTrue(receiver.done.await(30, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(receiver);
        Book book = receiver.book;
        assertEquals("issue-1", book.getMagazineName());
        assertEquals(2, book.getPages().size());
        Page cover = book.getPages().get(0);
        assertEquals(1, cover.getPageNumber());
        assertEquals(Long.valueOf(1001), cover.getPageId());
        assertEquals("Cover", cover.getPageTitle());
        assertEquals(2, new Book("issue-1", book.toJSON()).getPages().size());

        // Deleting removes the folder and the issue no longer counts as downloaded.
        recorder.calls.clear();
        recorder.done = new CountDownLatch(1);
        ApplicationManager.getInstance().getJobManager().addJobInBackground(new ArchiveIssueJob(issue));
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("deleteFinished"), recorder.calls);
        assertFalse(folder.exists());
        assertEquals("remote", issue.getIssueStatus());
        issue.setListener(null);
    }

    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
