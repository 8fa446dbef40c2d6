package com.zenvalin.magazine.utils.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.utils.events.ParseBookJsonCompleteEvent;
import com.zenvalin.magazine.utils.events.ParseBookJsonErrorEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Job responsible to read the book of a downloaded issue (files/<issue name>/book.json) and its
 * pages
 */
public class ParseBookJsonJob extends Job {

    private final static String TAG = "ParseBookJsonJob";

    private final Issue issue;

    public ParseBookJsonJob(Issue issue) {
        // Same group as ArchiveIssueJob, so the book is never read while the issue is deleted.
        super(new Params(500).setPersistent(false).setGroupId(issue.getName()));
        this.issue = issue;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Book book = Book.fromIssue(issue);

        EventBus.getDefault().post(new ParseBookJsonCompleteEvent(book, issue));
    }

    /**
     * Also called when shouldReRunOnThrowable refuses a rerun, with the throwable of the run.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new ParseBookJsonErrorEvent(issue, throwable));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.e(TAG, TAG + " - can't read the book of " + issue.getName() + ", error = " + throwable);
        return new RetryConstraint(false);
    }
}
