package com.zenvalin.magazine.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of an issue's book: an HTML file of the unpacked issue. Bookmarks, annotations and
 * notes refer to it by its page id and its 1-based page number.
 */
public class Page {

    private final Long pageId;
    private final int pageNumber;
    private final String pageFileName;
    private final String pageTitle;
    // Plain text of the page, searched by IssueSearchActivity; not part of toJSON().
    private final String pageContent;

    public Page(Long pageId, int pageNumber, String pageFileName, String pageTitle, String pageContent) {
        this.pageId = pageId;
        this.pageNumber = pageNumber;
        this.pageFileName = pageFileName;
        this.pageTitle = pageTitle;
        this.pageContent = pageContent;
    }

    /**
     * Reads a page written by toJSON().
     */
    public Page(JSONObject pageData) throws JSONException {
        this.pageId = pageData.isNull("id") ? null : pageData.getLong("id");
        this.pageNumber = pageData.getInt("number");
        this.pageFileName = pageData.getString("file");
        this.pageTitle = pageData.optString("title", "");
        this.pageContent = null;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject pageData = new JSONObject();
        pageData.put("id", pageId != null ? pageId : JSONObject.NULL);
        pageData.put("number", pageNumber);
        pageData.put("file", pageFileName);
        pageData.put("title", pageTitle);
        return pageData;
    }

    public Long getPageId() {
        return pageId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getPageFileName() {
        return pageFileName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageContent() {
        return pageContent;
    }
}
