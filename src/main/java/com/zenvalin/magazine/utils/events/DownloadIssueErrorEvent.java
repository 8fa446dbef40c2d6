package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Issue;

/**
 * Posted when an issue could not be downloaded or unpacked.
 */
public class DownloadIssueErrorEvent {

    private final Issue issue;
    private final Throwable throwable;

    public DownloadIssueErrorEvent(Issue issue, Throwable throwable) {
        this.issue = issue;
        this.throwable = throwable;
    }

    public Issue getIssue() {
        return issue;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
