package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Issue;

/**
 * Posted when the book JSON of a downloaded issue could not be read.
 */
public class ParseBookJsonErrorEvent {

    private final Issue issue;
    private final Throwable throwable;

    public ParseBookJsonErrorEvent(Issue issue, Throwable throwable) {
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
