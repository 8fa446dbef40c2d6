/*
 * Holds one ARTICLE row as a greenDAO entity. ArticleDao fills it through the full constructor
 * when reading a cursor, or through the setters, and hands it a session through __setDaoSession.
 * getCategories() depends on that session: it asks the session's CategoryDao for the Category rows
 * whose articleId equals this article's articleId, then caches that list in the categories field.
 * An Article made with the no-argument constructor and never attached by ArticleDao has no
 * session, so getCategories() throws for it.
 */
package com.zenvalin.magazine.models;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.JoinProperty;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A streamed article. articleId is the server's id; the categories are the Category rows saved
 * with the same articleId.
 */
@Entity
public class Article {
    /**
     * Local row key, separate from articleId. It is null until the row is inserted, when
     * ArticleDao.updateKeyAfterInsert writes the new row id here.
     */
    @Id(autoincrement = true)
    private Long id;

    /**
     * Join key for categories, matched by value against Category.articleId. Changing it after the
     * categories are loaded does not refresh the cached list.
     */
    private Long articleId;
    private String articleCover;
    /**
     * The two dates are primitive longs, so an unset value is 0 and they map to NOT NULL columns.
     */
    private long articleDate;
    private long articleUpdated;
    private String articleInfo;
    private String articleThumb;
    private String articleTitle;
    private String articleUrl;
    private String articleUnlockType;
    private String articleLocale;
    private String articleLocaleParentId;
    private String articleLocaleType;
    private String articleFolderId;
    private String articleHtml;

    /**
     * Both sides of the join use articleId, not the local _id, so two Article rows with the same
     * articleId resolve to the same Category rows.
     */
    @ToMany(joinProperties = {
            @JoinProperty(name = "articleId", referencedName = "articleId")
    })
    private List<Category> categories;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * The parameter order matches ordinals 0 to 14 of ArticleDao.Properties, which readEntity
     * relies on when it passes cursor columns by position. Adding a field means changing both
     * together.
     */
    public Article(Long id, Long articleId, String articleCover, long articleDate,
                   long articleUpdated, String articleInfo, String articleThumb,
                   String articleTitle, String articleUrl, String articleUnlockType,
                   String articleLocale, String articleLocaleParentId, String articleLocaleType,
                   String articleFolderId, String articleHtml) {
        this.id = id;
        this.articleId = articleId;
        this.articleCover = articleCover;
        this.articleDate = articleDate;
        this.articleUpdated = articleUpdated;
        this.articleInfo = articleInfo;
        this.articleThumb = articleThumb;
        this.articleTitle = articleTitle;
        this.articleUrl = articleUrl;
        this.articleUnlockType = articleUnlockType;
        this.articleLocale = articleLocale;
        this.articleLocaleParentId = articleLocaleParentId;
        this.articleLocaleType = articleLocaleType;
        this.articleFolderId = articleFolderId;
        this.articleHtml = articleHtml;
    }

    /**
     * An Article built this way starts detached, with a null id and no session.
     */
    public Article() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getArticleId() {
        return this.articleId;
    }

    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    public String getArticleCover() {
        return this.articleCover;
    }

    public void setArticleCover(String articleCover) {
        this.articleCover = articleCover;
    }

    public long getArticleDate() {
        return this.articleDate;
    }

    public void setArticleDate(long articleDate) {
        this.articleDate = articleDate;
    }

    public long getArticleUpdated() {
        return this.articleUpdated;
    }

    public void setArticleUpdated(long articleUpdated) {
        this.articleUpdated = articleUpdated;
    }

    public String getArticleInfo() {
        return this.articleInfo;
    }

    public void setArticleInfo(String articleInfo) {
        this.articleInfo = articleInfo;
    }

    public String getArticleThumb() {
        return this.articleThumb;
    }

    public void setArticleThumb(String articleThumb) {
        this.articleThumb = articleThumb;
    }

    public String getArticleTitle() {
        return this.articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleUrl() {
        return this.articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getArticleUnlockType() {
        return this.articleUnlockType;
    }

    public void setArticleUnlockType(String articleUnlockType) {
        this.articleUnlockType = articleUnlockType;
    }

    public String getArticleLocale() {
        return this.articleLocale;
    }

    public void setArticleLocale(String articleLocale) {
        this.articleLocale = articleLocale;
    }

    public String getArticleLocaleParentId() {
        return this.articleLocaleParentId;
    }

    public void setArticleLocaleParentId(String articleLocaleParentId) {
        this.articleLocaleParentId = articleLocaleParentId;
    }

    public String getArticleLocaleType() {
        return this.articleLocaleType;
    }

    public void setArticleLocaleType(String articleLocaleType) {
        this.articleLocaleType = articleLocaleType;
    }

    public String getArticleFolderId() {
        return this.articleFolderId;
    }

    public void setArticleFolderId(String articleFolderId) {
        this.articleFolderId = articleFolderId;
    }

    public String getArticleHtml() {
        return this.articleHtml;
    }

    public void setArticleHtml(String articleHtml) {
        this.articleHtml = articleHtml;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Category> getCategories() {
        // The query runs only while the cache is null, so later calls return the same list even if
        // Category rows change in the database.
        if (categories == null) {
            final DaoSession daoSession = this.daoSession;
            // Only an entity read or inserted through ArticleDao, or given a session by hand, can
            // load its categories.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = daoSession.getCategoryDao();
            List<Category> categoriesNew = targetDao._queryArticle_Categories(articleId);
            // The query runs outside the lock, so two threads may both query. The second null
            // check keeps whichever list was stored first, and both callers return that stored
            // list.
            synchronized (this) {
                if (categories == null) {
                    categories = categoriesNew;
                }
            }
        }
        return categories;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Setting null here only blocks a later lazy load. A list that is already cached stays in
        // place.
        this.daoSession = daoSession;
    }
}
