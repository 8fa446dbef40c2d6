package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.models.Bookmark;
import com.zenvalin.magazine.models.BookmarkDao;

import java.util.List;

/**
 * Singleton that fetches the DAO once at construction, so the DAO session of ApplicationManager
 * must exist before first use.
 */
public class BookmarkManager {
    private static final BookmarkManager ourInstance = new BookmarkManager();

    private BookmarkDao bookmarkDao;

    public static BookmarkManager getInstance() {
        return ourInstance;
    }

    private BookmarkManager() {
        bookmarkDao = ApplicationManager.getInstance().getDaoSession().getBookmarkDao();
    }

    /**
     * Remove all bookmarks from the database
     */
    public void deleteBookmarks() {
        bookmarkDao.deleteAll();
    }

    /**
     * Remove a specific bookmark from the database
     */
    public void deleteBookmark(Bookmark bookmark) {
        bookmarkDao.delete(bookmark);
    }

    /**
     * Adds a new bookmark to the database
     */
    public void addBookmark(Long issueId, Long bookmarkPageId, Integer bookmarkPageNumber, String bookmarkPageTitle) {
        // Each call saves a new bookmark and does not check for one already on that page.
        Bookmark bookmark = new Bookmark();
        bookmark.setIssueId(issueId);
        bookmark.setBookmarkPageId(bookmarkPageId);
        bookmark.setBookmarkPageNumber(bookmarkPageNumber);
        bookmark.setBookmarkPageTitle(bookmarkPageTitle);
        bookmarkDao.save(bookmark);
    }

    /**
     * Returns a bookmark matching a page id
     */
    public Bookmark getBookmarkByPageId(Long pageId) {
        // unique() expects at most one bookmark per page id, so callers must not add a second
        // bookmark for the same page.
        return bookmarkDao.queryBuilder().where(BookmarkDao.Properties.BookmarkPageId.eq(pageId)).unique();
    }

    /**
     * Gets a list of bookmarks matching issue id ordered by page number
     */
    public List<Bookmark> getBookmarksByIssueId(Long issueId) {
        return bookmarkDao.queryBuilder().where(BookmarkDao.Properties.IssueId.eq(issueId)).orderAsc(BookmarkDao.Properties.BookmarkPageNumber).list();
    }

    /**
     * Returns a list of all bookmarks
     */
    public List<Bookmark> getBookmarks() {
        // Orders by page id across all issues, not by issue or page number.
        return bookmarkDao.queryBuilder().orderAsc(BookmarkDao.Properties.BookmarkPageId).list();
    }
}
