/*
 * Mutable holder that ties a note's text to an issue and a page by their ids, with the page's
 * title and the time of the last change. It checks nothing, so any field may be null.
 */
package com.zenvalin.magazine.models;

/**
 * A reader's note on one page of an issue.
 */
public class Note {

    /**
     * The boxed ids stay null until set when the no-arg constructor is used, and unboxing them
     * then would throw.
     */
    private Long issueId;
    private Long pageId;
    private String pageTitle;
    private String noteContent;
    // Last change, in milliseconds since the epoch.
    private long noteUpdated;

    public Note() {
    }

    /**
     * Stores the values as given; keeping pageTitle in step with pageId is left to the caller.
     */
    public Note(Long issueId, Long pageId, String pageTitle, String noteContent, long noteUpdated) {
        this.issueId = issueId;
        this.pageId = pageId;
        this.pageTitle = pageTitle;
        this.noteContent = noteContent;
        this.noteUpdated = noteUpdated;
    }

    public Long getIssueId() {
        return issueId;
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public long getNoteUpdated() {
        return noteUpdated;
    }

    /**
     * setNoteContent does not touch this, so callers update it themselves after an edit.
     */
    public void setNoteUpdated(long noteUpdated) {
        this.noteUpdated = noteUpdated;
    }
}
