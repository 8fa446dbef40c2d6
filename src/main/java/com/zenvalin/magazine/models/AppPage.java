package com.zenvalin.magazine.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app message page from the bundle's "app_pages".
 */
public class AppPage {

    private final String pageId;
    /**
     * When the page shows: 0 first launch; 1 first launch while isNeedDisplay(); 2 not logged in;
     * 3 not registered; 4 no issue downloaded; 5 not subscribed; 6 not purchased; 7 after a
     * subscription; 8 after a purchase; 9 side-menu entry.
     */
    private final int pageTrigger;
    /**
     * The button of the page: 0 none (open the app), 1 subscribe, 2 buy the issue, 3 sign up,
     * 4 sign in, 5 write an email.
     */
    private final int pageAction;
    private final String pageTitle;
    // A drawable name, or "none" for no image.
    private final String pageIcon;
    // Loaded when not empty; otherwise pageHtml is shown.
    private final String pageUrl;
    private final String pageHtml;
    private boolean needDisplay;

    public AppPage(JSONObject pageData) throws JSONException {
        pageId = pageData.getString("id");
        pageTrigger = pageData.getInt("trigger");
        pageAction = pageData.optInt("action", 0);
        pageTitle = pageData.optString("title", "");
        pageIcon = pageData.optString("icon", "none");
        pageUrl = pageData.optString("url", "");
        pageHtml = pageData.optString("html", "");
        needDisplay = true;
    }

    public String getPageId() {
        return pageId;
    }

    public int getPageTrigger() {
        return pageTrigger;
    }

    public int getPageAction() {
        return pageAction;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageIcon() {
        return pageIcon;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageHtml() {
        return pageHtml;
    }

    public boolean isNeedDisplay() {
        return needDisplay;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }
}
