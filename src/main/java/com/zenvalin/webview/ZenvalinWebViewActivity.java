package com.zenvalin.webview;

import com.zenvalin.magazine.activities.BaseActivity;

/**
 * An activity that hosts ZenvalinWebViews over the pages of an issue. The web view asks it to play
 * audio links, to resolve and open internal pages, and to open other links in a modal.
 */
public abstract class ZenvalinWebViewActivity extends BaseActivity {

    public abstract void playMp3(String url);

    /**
     * Returns the 0-based index of the page with this file name, or -1 when it is not a page of the
     * issue.
     */
    public abstract int getPageIndexForFilename(String fileName);

    public abstract void navigateToPageIndex(int index);

    public abstract void openLinkInModal(String url);
}
