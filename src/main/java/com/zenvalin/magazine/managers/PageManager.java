package com.zenvalin.magazine.managers;

import android.util.Log;

import com.zenvalin.magazine.models.Book;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the pages of a downloaded issue, read from its unpacked files.
 */
public class PageManager {
    private static final String TAG = "PageManager";

    private static final PageManager ourInstance = new PageManager();

    public static PageManager getInstance() {
        return ourInstance;
    }

    private PageManager() {
    }

    /**
     * Returns the pages of the issue in reading order; empty when the issue is unknown or its
     * book can't be read.
     */
    public List<Page> getPagesByIssueId(Long issueId) {
        for (Issue issue : IssueManager.getInstance().getIssues()) {
            if (issue.getID().equals(String.valueOf(issueId))) {
                try {
                    return Book.fromIssue(issue).getPages();
                } catch (Exception e) {
                    Log.e(TAG, "getPagesByIssueId - can't read the book of " + issue.getName() + ": " + e);
                }
            }
        }
        return new ArrayList<>();
    }
}
