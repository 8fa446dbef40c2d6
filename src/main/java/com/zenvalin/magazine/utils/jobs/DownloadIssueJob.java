package com.zenvalin.magazine.utils.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.managers.DownloadManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.events.DownloadIssueErrorEvent;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Job responsible to download an issue archive into files/<name>.zip and unzip it into the
 * folder files/<name>, reporting each step to the issue's listener.
 */
public class DownloadIssueJob extends Job {

    private final static String TAG = "DownloadIssueJob";

    private final Issue issue;
    /**
     * True once the job has ended by any path (success, error or cancel).
     */
    private boolean completed;
    // Percent of the current step, the download and then the unzip.
    private int progress;

    public DownloadIssueJob(Issue issue) {
        // Waits for a network connection. Shares the group of ArchiveIssueJob, so an update's
        // download runs only after the old content is deleted.
        super(new Params(500).requireNetwork().setPersistent(false).setGroupId(issue.getName()));
        this.issue = issue;
        completed = false;
    }

    /**
     * The archive is downloaded beside the issue folder and removed once unzipped.
     */
    public static File getArchiveFile(Issue issue) {
        return ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(issue.getName() + ".zip");
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        final Issue.IssueListener listener = issue.getListener();
        final File archive = getArchiveFile(issue);
        final File issueDirectory = new File(AppConfiguration.getPrivateMagazineAssetPath(issue.getName()));

        android.os.Bundle information = new android.os.Bundle();
        information.putString("url", issue.getUrl());
        if (listener != null) listener.onIssueDownloadStarted(issue, information);

        /** Download the archive */
        DownloadManager downloadManager = new DownloadManager(issue.getUrl()) {
            @Override
            public void onDownloadProgress(int percent, long read, long total) {
                progress = percent;
                android.os.Bundle progressInformation = new android.os.Bundle();
                progressInformation.putInt("progress", percent);
                progressInformation.putLong("downloaded_bytes", read);
                progressInformation.putLong("total_bytes", total);
                if (listener != null) listener.onIssueDownloadProgressing(issue, progressInformation);
            }
        };
        try {
            downloadManager.download(archive.getName());
        } catch (Exception e) {
            Log.e(TAG, TAG + " - onDownloadError, error = " + e.getLocalizedMessage());
            archive.delete();
            fail(e, false);
            return;
        }

        android.os.Bundle result = new android.os.Bundle();
        result.putLong("total_bytes", archive.length());
        if (listener != null) listener.onIssueDownloadFinished(issue, result);

        /** Unzip the archive into the issue folder */
        progress = 0;
        if (listener != null) listener.onIssueUnzipStarted(issue, new android.os.Bundle());
        try {
            unzip(archive, issueDirectory, listener);
        } catch (IOException e) {
            Log.e(TAG, TAG + " - onUnzipError, error = " + e.getLocalizedMessage());
            AppConfiguration.deleteDirectory(issueDirectory.getAbsolutePath());
            archive.delete();
            fail(e, true);
            return;
        }
        archive.delete();

        // Set before the listener is told, so the issue no longer counts as downloading.
        completed = true;
        android.os.Bundle unzipResult = new android.os.Bundle();
        unzipResult.putString("path", issueDirectory.getAbsolutePath());
        if (listener != null) listener.onIssueUnzipFinished(issue, unzipResult);
    }

    private void unzip(File archive, File directory, Issue.IssueListener listener) throws IOException {
        ZipFile zipFile = new ZipFile(archive);
        try {
            int total = zipFile.size();
            int done = 0;
            String root = directory.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(directory, entry.getName());
                // Entries must stay inside the issue folder.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                }

                done++;
                progress = done * 100 / total;
                android.os.Bundle zipResult = new android.os.Bundle();
                zipResult.putInt("progress", progress);
                zipResult.putString("entry", entry.getName());
                if (listener != null) listener.onIssueUnzipProgressing(issue, zipResult);
            }
        } finally {
            zipFile.close();
        }
    }

    private void fail(Throwable error, boolean unzipping) {
        // Set before the listener is told, so the issue's status falls back to its resting value.
        completed = true;
        Issue.IssueListener listener = issue.getListener();
        if (listener != null) {
            if (unzipping) {
                listener.onIssueUnzipError(issue, error);
            } else {
                listener.onIssueDownloadError(issue, error);
            }
        }
        EventBus.getDefault().post(new DownloadIssueErrorEvent(issue, error));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        completed = true;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.e(TAG, TAG + " - onRun error = " + throwable.getLocalizedMessage());
        completed = true;

        // Download and unzip errors are reported in onRun; anything else ends the job too.
        return new RetryConstraint(false);
    }

    public int getProgress() {
        return progress;
    }

    public boolean isCompleted() {
        return completed;
    }
}
