/*
 * Reads and writes Asset objects as ASSET rows for greenDAO. createTable and dropTable manage the
 * schema, bindValues fills statement parameters 1 to 6 from an entity, and readEntity reads
 * columns offset to offset+5 back into it. Unlike ArticleDao, it keeps no session and does not
 * override attachEntity. The Properties ordinals, column order, bind indexes and cursor offsets
 * must stay in step.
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
 * greenDAO mapping of Asset to the ASSET table, keyed by the Long _id column.
 */
public class AssetDao extends AbstractDao<Asset, Long> {

    public static final String TABLENAME = "ASSET";

    /**
     * Properties of entity Asset.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AssetId = new Property(1, String.class, "assetId", false, "ASSET_ID");
        public final static Property AssetType = new Property(2, String.class, "assetType", false, "ASSET_TYPE");
        public final static Property AssetUrl = new Property(3, String.class, "assetUrl", false, "ASSET_URL");
        public final static Property ArticleId = new Property(4, Long.class, "articleId", false, "ARTICLE_ID");
        /**
         * Stored as INTEGER NOT NULL; the boolean type matches the 1/0 conversion in bindValues
         * and readEntity.
         */
        public final static Property AssetStatusDownload = new Property(5, boolean.class, "assetStatusDownload", false, "ASSET_STATUS_DOWNLOAD");
    }


    public AssetDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes to the base class only, since no Asset field needs it.
     */
    public AssetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no unique constraint on ASSET_ID or ARTICLE_ID, so inserting the same asset
        // twice creates two rows with different _id values.
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ASSET_ID\" TEXT," + // 1: assetId
                "\"ASSET_TYPE\" TEXT," + // 2: assetType
                "\"ASSET_URL\" TEXT," + // 3: assetUrl
                "\"ARTICLE_ID\" INTEGER," + // 4: articleId
                "\"ASSET_STATUS_DOWNLOAD\" INTEGER NOT NULL );"); // 5: assetStatusDownload
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Asset entity) {
        // Cleared first because null fields are skipped, and a reused statement would otherwise
        // keep the previous entity's value in that parameter.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String assetId = entity.getAssetId();
        if (assetId != null) {
            stmt.bindString(2, assetId);
        }

        String assetType = entity.getAssetType();
        if (assetType != null) {
            stmt.bindString(3, assetType);
        }

        String assetUrl = entity.getAssetUrl();
        if (assetUrl != null) {
            stmt.bindString(4, assetUrl);
        }

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(5, articleId);
        }
        // The flag is always bound, true as 1 and false as 0, matching the NOT NULL column.
        stmt.bindLong(6, entity.getAssetStatusDownload() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement, so change both
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Asset entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String assetId = entity.getAssetId();
        if (assetId != null) {
            stmt.bindString(2, assetId);
        }

        String assetType = entity.getAssetType();
        if (assetType != null) {
            stmt.bindString(3, assetType);
        }

        String assetUrl = entity.getAssetUrl();
        if (assetUrl != null) {
            stmt.bindString(4, assetUrl);
        }

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(5, articleId);
        }
        stmt.bindLong(6, entity.getAssetStatusDownload() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Asset readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+5. The flag reads column offset+5 with
        // getShort and treats any nonzero value as true, so a stored 2 also reads as true.
        Asset entity = new Asset( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // assetType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // assetUrl
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // articleId
            cursor.getShort(offset + 5) != 0 // assetStatusDownload
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Asset entity, int offset) {
        // Refreshes an existing instance in place, with the same offsets and the same nonzero rule
        // for the flag.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAssetType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAssetUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArticleId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAssetStatusDownload(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Asset entity, long rowId) {
        // rowId is the new _id. Storing it lets later updates and deletes of this entity address
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Asset entity) {
        // A null entity yields a null key, while hasKey below reads entity.getId() directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Asset entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
