/*
 * Moves Favourite objects to and from the two-column FAVOURITE table for greenDAO: _id at index 0
 * and ISSUE_NAME at index 1. Indexes in Properties are the cursor offsets read by readEntity and,
 * plus one, the parameter numbers bound by bindValues.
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
 * greenDAO mapping of Favourite to the FAVOURITE table, keyed by the Long _id column.
 */
public class FavouriteDao extends AbstractDao<Favourite, Long> {

    public static final String TABLENAME = "FAVOURITE";

    /**
     * Properties of entity Favourite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IssueName = new Property(1, String.class, "issueName", false, "ISSUE_NAME");
    }


    public FavouriteDao(DaoConfig config) {
        super(config);
    }

    public FavouriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No constraint besides the key, so duplicate issue names can be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVOURITE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ISSUE_NAME\" TEXT);"); // 1: issueName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVOURITE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Favourite entity) {
        // Cleared first because null fields are skipped, and a skipped slot must not keep the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String issueName = entity.getIssueName();
        if (issueName != null) {
            stmt.bindString(2, issueName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Favourite entity) {
        // Same as the DatabaseStatement form, for SQLiteStatement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String issueName = entity.getIssueName();
        if (issueName != null) {
            stmt.bindString(2, issueName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Favourite readEntity(Cursor cursor, int offset) {
        // With offset 0, id comes from column 0 and issueName from column 1; NULL in either gives
        // null.
        Favourite entity = new Favourite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // issueName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Favourite entity, int offset) {
        // Overwrites both fields of the given object from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIssueName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Favourite entity, long rowId) {
        // Stores the new row id on the object, so it now counts as having a key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Favourite entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Favourite entity) {
        // False for a Favourite not yet inserted; the entity itself must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO this entity can be updated.
        return true;
    }

}
