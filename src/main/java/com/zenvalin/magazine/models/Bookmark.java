/*
 * A bookmark on one page of an issue, stored by greenDAO in the BOOKMARK table through
 * BookmarkDao. Each field maps to one column, and every field is a boxed type, so any of them can
 * be null and is then stored as SQL NULL.
 */
package com.zenvalin.magazine.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Bookmark {
    /**
     * Null until the row is inserted; BookmarkDao then sets it from the new row id.
     */
    @Id(autoincrement = true)
    private Long id;

    private String bookmarkPageTitle;
    private Integer bookmarkPageNumber;
    private Long bookmarkPageId;
    private Long issueId;

    /**
     * BookmarkDao.readEntity calls this with the values in column order; the no-argument
     * constructor leaves every field null.
     */
    public Bookmark(Long id, String bookmarkPageTitle, Integer bookmarkPageNumber,
                    Long bookmarkPageId, Long issueId) {
        this.id = id;
        this.bookmarkPageTitle = bookmarkPageTitle;
        this.bookmarkPageNumber = bookmarkPageNumber;
        this.bookmarkPageId = bookmarkPageId;
        this.issueId = issueId;
    }

    public Bookmark() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookmarkPageTitle() {
        return this.bookmarkPageTitle;
    }

    public void setBookmarkPageTitle(String bookmarkPageTitle) {
        this.bookmarkPageTitle = bookmarkPageTitle;
    }

    public Integer getBookmarkPageNumber() {
        return this.bookmarkPageNumber;
    }

    public void setBookmarkPageNumber(Integer bookmarkPageNumber) {
        this.bookmarkPageNumber = bookmarkPageNumber;
    }

    public Long getBookmarkPageId() {
        return this.bookmarkPageId;
    }

    public void setBookmarkPageId(Long bookmarkPageId) {
        this.bookmarkPageId = bookmarkPageId;
    }

    public Long getIssueId() {
        return this.issueId;
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }
}
