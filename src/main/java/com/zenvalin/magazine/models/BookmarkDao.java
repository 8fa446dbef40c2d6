/*
 * Moves Bookmark objects to and from rows of the BOOKMARK table for greenDAO. Properties gives
 * each field a fixed index, which is the cursor column offset in readEntity and one less than the
 * statement parameter in bindValues. The column order in createTable, Properties and both bind
 * methods must therefore stay in step. The base AbstractDao calls bindValues on insert and update,
 * readEntity on queries, and updateKeyAfterInsert after an insert to give the object its new id.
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
 * greenDAO mapping of Bookmark to the BOOKMARK table, keyed by the Long _id column.
 */
public class BookmarkDao extends AbstractDao<Bookmark, Long> {

    public static final String TABLENAME = "BOOKMARK";

    /**
     * Properties of entity Bookmark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key, and "_id" is its SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookmarkPageTitle = new Property(1, String.class, "bookmarkPageTitle", false, "BOOKMARK_PAGE_TITLE");
        public final static Property BookmarkPageNumber = new Property(2, Integer.class, "bookmarkPageNumber", false, "BOOKMARK_PAGE_NUMBER");
        public final static Property BookmarkPageId = new Property(3, Long.class, "bookmarkPageId", false, "BOOKMARK_PAGE_ID");
        public final static Property IssueId = new Property(4, Long.class, "issueId", false, "ISSUE_ID");
    }


    public BookmarkDao(DaoConfig config) {
        super(config);
    }

    public BookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing; with false, the
        // CREATE fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOKMARK_PAGE_TITLE\" TEXT," + // 1: bookmarkPageTitle
                "\"BOOKMARK_PAGE_NUMBER\" INTEGER," + // 2: bookmarkPageNumber
                "\"BOOKMARK_PAGE_ID\" INTEGER," + // 3: bookmarkPageId
                "\"ISSUE_ID\" INTEGER);"); // 4: issueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Bookmark entity) {
        // Clears parameters left from the previous entity, because null fields below are skipped
        // rather than bound, and a stale value would otherwise be written in their place.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite's AUTOINCREMENT picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bookmarkPageTitle = entity.getBookmarkPageTitle();
        if (bookmarkPageTitle != null) {
            stmt.bindString(2, bookmarkPageTitle);
        }

        Integer bookmarkPageNumber = entity.getBookmarkPageNumber();
        if (bookmarkPageNumber != null) {
            // The Integer widens to long: a page number of 12 is bound as 12L at parameter 3 and
            // read back with getInt.
            stmt.bindLong(3, bookmarkPageNumber);
        }

        Long bookmarkPageId = entity.getBookmarkPageId();
        if (bookmarkPageId != null) {
            stmt.bindLong(4, bookmarkPageId);
        }

        Long issueId = entity.getIssueId();
        if (issueId != null) {
            stmt.bindLong(5, issueId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Bookmark entity) {
        // Same binding as the DatabaseStatement form, for a plain Android SQLiteStatement; a
        // change to one needs the same change in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bookmarkPageTitle = entity.getBookmarkPageTitle();
        if (bookmarkPageTitle != null) {
            stmt.bindString(2, bookmarkPageTitle);
        }

        Integer bookmarkPageNumber = entity.getBookmarkPageNumber();
        if (bookmarkPageNumber != null) {
            stmt.bindLong(3, bookmarkPageNumber);
        }

        Long bookmarkPageId = entity.getBookmarkPageId();
        if (bookmarkPageId != null) {
            stmt.bindLong(4, bookmarkPageId);
        }

        Long issueId = entity.getIssueId();
        if (issueId != null) {
            stmt.bindLong(5, issueId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so column 0 of the entity is
        // cursor column offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Bookmark readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a SQL NULL gives a null field; with offset
        // 2, the id is read from column 2 and issueId from column 6.
        Bookmark entity = new Bookmark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookmarkPageTitle
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // bookmarkPageNumber
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // bookmarkPageId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // issueId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Bookmark entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructing
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookmarkPageTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookmarkPageNumber(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setBookmarkPageId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIssueId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        // Writes the row id SQLite assigned into the object, so a later update or delete finds the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Bookmark entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Bookmark entity) {
        // Unlike getKey, this reads the id without a null check, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
