/*
 * Deletes an issue's folder from disk on the job queue and then announces it. onRun works out the
 * folder, deletes it, sets completed and posts ArchiveIssueCompleteEvent. Jobs for the same issue
 * name share a queue group, so the queue runs them one at a time.
 */
package com.zenvalin.magazine.utils.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.events.ArchiveIssueCompleteEvent;
import com.zenvalin.magazine.utils.settings.AppConfiguration;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Job responsible to remove the issue's resources from disk
 */
public class ArchiveIssueJob extends Job {

    private final Issue issue;
    private boolean completed;

    public ArchiveIssueJob(Issue issue) {
        // Priority 500. The job is not persisted, so the queue keeps it only in memory.
        super(new Params(500).setPersistent(false).setGroupId(issue.getName()));
        this.issue = issue;
        completed = false;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // getFileStreamPath(name).getParent() is the app's private files directory, so for issue
        // "x" this resolves to that directory plus "/x".
        File issueDirectory = new File(new File(ApplicationManager.getInstance().getApplicationContext().getFileStreamPath(issue.getName()).getParent (),issue.getName()).getAbsolutePath());
        AppConfiguration.deleteDirectory(issueDirectory.getAbsolutePath());

        // Reached only if the deletion returns normally; if it throws, completed stays false and
        // no event is posted.
        completed = true;
        EventBus.getDefault().post(new ArchiveIssueCompleteEvent(issue));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A failed archive is never retried.
        return new RetryConstraint(false);
    }

    public boolean isCompleted() {
        return completed;
    }
}
