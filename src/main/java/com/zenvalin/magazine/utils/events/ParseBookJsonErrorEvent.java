package com.zenvalin.magazine.utils.events;

import com.zenvalin.magazine.models.Issue;

/**
 * Posted when the book JSON of a downloaded issue could not be read.
 */
public class ParseBookJsonErrorEvent {

    private final Issue issue;

    public ParseBookJsonErrorEvent(Issue issue, Throwable throwable) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
