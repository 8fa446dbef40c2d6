/*
 * Maps Article objects to rows of the ARTICLE table for greenDAO. createTable and dropTable manage
 * the schema, the two bindValues overloads write an entity's fields into statement parameters 1 to
 * 15, and the two readEntity overloads read cursor columns offset to offset+14 back into fields.
 * The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets
 * must all agree. After an insert, updateKeyAfterInsert writes the new row id back into the
 * entity, and attachEntity gives the entity this DAO's session so it can resolve its categories.
 */
package com.zenvalin.magazine.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of Article to the ARTICLE table, keyed by the Long _id column. Articles read or
 * inserted through this DAO get the DaoSession, so that getCategories() can load their categories.
 */
public class ArticleDao extends AbstractDao<Article, Long> {

    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key on column _id. Each ordinal equals the cursor offset
         * used by readEntity, so a new property needs the next ordinal plus a matching column,
         * bind index and offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ArticleId = new Property(1, Long.class, "articleId", false, "ARTICLE_ID");
        public final static Property ArticleCover = new Property(2, String.class, "articleCover", false, "ARTICLE_COVER");
        /**
         * long.class rather than Long.class, matching the NOT NULL columns and the binds that
         * always run.
         */
        public final static Property ArticleDate = new Property(3, long.class, "articleDate", false, "ARTICLE_DATE");
        public final static Property ArticleUpdated = new Property(4, long.class, "articleUpdated", false, "ARTICLE_UPDATED");
        public final static Property ArticleInfo = new Property(5, String.class, "articleInfo", false, "ARTICLE_INFO");
        public final static Property ArticleThumb = new Property(6, String.class, "articleThumb", false, "ARTICLE_THUMB");
        public final static Property ArticleTitle = new Property(7, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public final static Property ArticleUrl = new Property(8, String.class, "articleUrl", false, "ARTICLE_URL");
        public final static Property ArticleUnlockType = new Property(9, String.class, "articleUnlockType", false, "ARTICLE_UNLOCK_TYPE");
        public final static Property ArticleLocale = new Property(10, String.class, "articleLocale", false, "ARTICLE_LOCALE");
        public final static Property ArticleLocaleParentId = new Property(11, String.class, "articleLocaleParentId", false, "ARTICLE_LOCALE_PARENT_ID");
        public final static Property ArticleLocaleType = new Property(12, String.class, "articleLocaleType", false, "ARTICLE_LOCALE_TYPE");
        public final static Property ArticleFolderId = new Property(13, String.class, "articleFolderId", false, "ARTICLE_FOLDER_ID");
        public final static Property ArticleHtml = new Property(14, String.class, "articleHtml", false, "ARTICLE_HTML");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * so attachEntity hands entities a null session and their getCategories() throws.
     */
    private DaoSession daoSession;

    public ArticleDao(DaoConfig config) {
        super(config);
    }

    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "ARTICLE" (...),
        // so a repeated call leaves an existing table alone instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite hand out ids that are not reused after deletes. Only
        // the two date columns are NOT NULL; every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ARTICLE_ID\" INTEGER," + // 1: articleId
                "\"ARTICLE_COVER\" TEXT," + // 2: articleCover
                "\"ARTICLE_DATE\" INTEGER NOT NULL ," + // 3: articleDate
                "\"ARTICLE_UPDATED\" INTEGER NOT NULL ," + // 4: articleUpdated
                "\"ARTICLE_INFO\" TEXT," + // 5: articleInfo
                "\"ARTICLE_THUMB\" TEXT," + // 6: articleThumb
                "\"ARTICLE_TITLE\" TEXT," + // 7: articleTitle
                "\"ARTICLE_URL\" TEXT," + // 8: articleUrl
                "\"ARTICLE_UNLOCK_TYPE\" TEXT," + // 9: articleUnlockType
                "\"ARTICLE_LOCALE\" TEXT," + // 10: articleLocale
                "\"ARTICLE_LOCALE_PARENT_ID\" TEXT," + // 11: articleLocaleParentId
                "\"ARTICLE_LOCALE_TYPE\" TEXT," + // 12: articleLocaleType
                "\"ARTICLE_FOLDER_ID\" TEXT," + // 13: articleFolderId
                "\"ARTICLE_HTML\" TEXT);"); // 14: articleHtml
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Article entity) {
        // Clearing first matters because null fields are skipped rather than bound. On a reused
        // statement, a field that is null now would otherwise keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks the next _id. A set id targets
        // that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(2, articleId);
        }

        String articleCover = entity.getArticleCover();
        if (articleCover != null) {
            stmt.bindString(3, articleCover);
        }
        // Bind indexes are one-based, each being the Properties ordinal plus one. The dates are
        // always bound, as 0 when unset.
        stmt.bindLong(4, entity.getArticleDate());
        stmt.bindLong(5, entity.getArticleUpdated());

        String articleInfo = entity.getArticleInfo();
        if (articleInfo != null) {
            stmt.bindString(6, articleInfo);
        }

        String articleThumb = entity.getArticleThumb();
        if (articleThumb != null) {
            stmt.bindString(7, articleThumb);
        }

        String articleTitle = entity.getArticleTitle();
        if (articleTitle != null) {
            stmt.bindString(8, articleTitle);
        }

        String articleUrl = entity.getArticleUrl();
        if (articleUrl != null) {
            stmt.bindString(9, articleUrl);
        }

        String articleUnlockType = entity.getArticleUnlockType();
        if (articleUnlockType != null) {
            stmt.bindString(10, articleUnlockType);
        }

        String articleLocale = entity.getArticleLocale();
        if (articleLocale != null) {
            stmt.bindString(11, articleLocale);
        }

        String articleLocaleParentId = entity.getArticleLocaleParentId();
        if (articleLocaleParentId != null) {
            stmt.bindString(12, articleLocaleParentId);
        }

        String articleLocaleType = entity.getArticleLocaleType();
        if (articleLocaleType != null) {
            stmt.bindString(13, articleLocaleType);
        }

        String articleFolderId = entity.getArticleFolderId();
        if (articleFolderId != null) {
            stmt.bindString(14, articleFolderId);
        }

        String articleHtml = entity.getArticleHtml();
        if (articleHtml != null) {
            stmt.bindString(15, articleHtml);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement, so the
     * two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Article entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(2, articleId);
        }

        String articleCover = entity.getArticleCover();
        if (articleCover != null) {
            stmt.bindString(3, articleCover);
        }
        stmt.bindLong(4, entity.getArticleDate());
        stmt.bindLong(5, entity.getArticleUpdated());

        String articleInfo = entity.getArticleInfo();
        if (articleInfo != null) {
            stmt.bindString(6, articleInfo);
        }

        String articleThumb = entity.getArticleThumb();
        if (articleThumb != null) {
            stmt.bindString(7, articleThumb);
        }

        String articleTitle = entity.getArticleTitle();
        if (articleTitle != null) {
            stmt.bindString(8, articleTitle);
        }

        String articleUrl = entity.getArticleUrl();
        if (articleUrl != null) {
            stmt.bindString(9, articleUrl);
        }

        String articleUnlockType = entity.getArticleUnlockType();
        if (articleUnlockType != null) {
            stmt.bindString(10, articleUnlockType);
        }

        String articleLocale = entity.getArticleLocale();
        if (articleLocale != null) {
            stmt.bindString(11, articleLocale);
        }

        String articleLocaleParentId = entity.getArticleLocaleParentId();
        if (articleLocaleParentId != null) {
            stmt.bindString(12, articleLocaleParentId);
        }

        String articleLocaleType = entity.getArticleLocaleType();
        if (articleLocaleType != null) {
            stmt.bindString(13, articleLocaleType);
        }

        String articleFolderId = entity.getArticleFolderId();
        if (articleFolderId != null) {
            stmt.bindString(14, articleFolderId);
        }

        String articleHtml = entity.getArticleHtml();
        if (articleHtml != null) {
            stmt.bindString(15, articleHtml);
        }
    }

    @Override
    protected final void attachEntity(Article entity) {
        // Keeps the base behaviour and then gives the entity this DAO's session, which
        // getCategories() needs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column, at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Article readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset+0 to offset+14 in constructor order. For
        // example, with offset 3, articleId comes from column 4 and articleHtml from column 17.
        // Nullable columns map NULL to null, while the date columns are read without a check
        // because they are NOT NULL.
        Article entity = new Article( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // articleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // articleCover
            cursor.getLong(offset + 3), // articleDate
            cursor.getLong(offset + 4), // articleUpdated
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // articleInfo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // articleThumb
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // articleTitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // articleUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // articleUnlockType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // articleLocale
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // articleLocaleParentId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // articleLocaleType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // articleFolderId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // articleHtml
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets. Its cached categories
        // list is not touched, so it may no longer match a changed articleId.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setArticleCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArticleDate(cursor.getLong(offset + 3));
        entity.setArticleUpdated(cursor.getLong(offset + 4));
        entity.setArticleInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArticleThumb(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArticleTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setArticleUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setArticleUnlockType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArticleLocale(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setArticleLocaleParentId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setArticleLocaleType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setArticleFolderId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setArticleHtml(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(Article entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, rowId is the _id value of the inserted row. Storing
        // it lets a later update or delete of this entity find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Article entity) {
        // A null entity yields a null key instead of throwing; hasKey below has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Article entity) {
        // False means the entity was never inserted and no id was set by hand.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing Article rows to be updated through this DAO.
        return true;
    }

}
