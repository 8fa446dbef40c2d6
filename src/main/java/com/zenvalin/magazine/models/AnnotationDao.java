/*
 * greenDAO data access object mapping Annotation objects to rows of the ANNOTATION SQLite table,
 * keyed by a Long. Each ordinal in Properties is that field's column position in CREATE TABLE and,
 * plus one, its bind slot in bindValues; both readEntity overloads read cursor columns in the same
 * order, counted from an offset. AbstractDao calls bindValues for inserts and updates, readKey and
 * readEntity when loading, and updateKeyAfterInsert after SQLite assigns a row id. The page id
 * column is the only NOT NULL one, so it is bound and read without null checks.
 */
package com.zenvalin.magazine.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AnnotationDao extends AbstractDao<Annotation, Long> {

    /**
     * createTable and dropTable use the quoted literal rather than this constant, so changing it
     * alone does not rename the table.
     */
    public static final String TABLENAME = "ANNOTATION";

    /**
     * Properties of entity Annotation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, so readKey and readEntity both take the id from offset +
         * 0; its column is named _id, unlike the ANNOTATION_ prefix of the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AnnotationPageTitle = new Property(1, String.class, "annotationPageTitle", false, "ANNOTATION_PAGE_TITLE");
        public final static Property AnnotationText = new Property(2, String.class, "annotationText", false, "ANNOTATION_TEXT");
        public final static Property AnnotationSerialized = new Property(3, String.class, "annotationSerialized", false, "ANNOTATION_SERIALIZED");
        public final static Property AnnotationColor = new Property(4, String.class, "annotationColor", false, "ANNOTATION_COLOR");
        public final static Property AnnotationColorCode = new Property(5, String.class, "annotationColorCode", false, "ANNOTATION_COLOR_CODE");
        public final static Property AnnotationPageNumber = new Property(6, Integer.class, "annotationPageNumber", false, "ANNOTATION_PAGE_NUMBER");
        /**
         * The column name follows the field name's spelling, so queries should go through this
         * Property rather than a typed column name.
         */
        public final static Property AnnoataionPageId = new Property(7, Long.class, "annoataionPageId", false, "ANNOATAION_PAGE_ID");
        public final static Property IssueId = new Property(8, Long.class, "issueId", false, "ISSUE_ID");
    }


    public AnnotationDao(DaoConfig config) {
        super(config);
    }
    
    public AnnotationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing a row id, even after the row with the highest id
        // is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOTATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ANNOTATION_PAGE_TITLE\" TEXT," + // 1: annotationPageTitle
                "\"ANNOTATION_TEXT\" TEXT," + // 2: annotationText
                "\"ANNOTATION_SERIALIZED\" TEXT," + // 3: annotationSerialized
                "\"ANNOTATION_COLOR\" TEXT," + // 4: annotationColor
                "\"ANNOTATION_COLOR_CODE\" TEXT," + // 5: annotationColorCode
                "\"ANNOTATION_PAGE_NUMBER\" INTEGER," + // 6: annotationPageNumber
                "\"ANNOATAION_PAGE_ID\" INTEGER NOT NULL ," + // 7: annoataionPageId
                "\"ISSUE_ID\" INTEGER);"); // 8: issueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANNOTATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Annotation entity) {
        // Clearing comes first because the statement is reused: a null field skips its bind, so
        // its slot goes in as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so on insert the INTEGER PRIMARY KEY column receives a
            // new row id from SQLite.
            stmt.bindLong(1, id);
        }
 
        String annotationPageTitle = entity.getAnnotationPageTitle();
        if (annotationPageTitle != null) {
            stmt.bindString(2, annotationPageTitle);
        }
 
        String annotationText = entity.getAnnotationText();
        if (annotationText != null) {
            stmt.bindString(3, annotationText);
        }
 
        String annotationSerialized = entity.getAnnotationSerialized();
        if (annotationSerialized != null) {
            stmt.bindString(4, annotationSerialized);
        }
 
        String annotationColor = entity.getAnnotationColor();
        if (annotationColor != null) {
            stmt.bindString(5, annotationColor);
        }
 
        String annotationColorCode = entity.getAnnotationColorCode();
        if (annotationColorCode != null) {
            stmt.bindString(6, annotationColorCode);
        }
 
        Integer annotationPageNumber = entity.getAnnotationPageNumber();
        if (annotationPageNumber != null) {
            // The Integer page number is widened for bindLong and read back with getInt in
            // readEntity.
            stmt.bindLong(7, annotationPageNumber);
        }
        // Unboxed without a null check, so an entity whose page id is null throws
        // NullPointerException here, in line with the NOT NULL column.
        stmt.bindLong(8, entity.getAnnoataionPageId());
 
        Long issueId = entity.getIssueId();
        if (issueId != null) {
            stmt.bindLong(9, issueId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Annotation entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; slot
        // numbers and null handling must stay in step with the method above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String annotationPageTitle = entity.getAnnotationPageTitle();
        if (annotationPageTitle != null) {
            stmt.bindString(2, annotationPageTitle);
        }
 
        String annotationText = entity.getAnnotationText();
        if (annotationText != null) {
            stmt.bindString(3, annotationText);
        }
 
        String annotationSerialized = entity.getAnnotationSerialized();
        if (annotationSerialized != null) {
            stmt.bindString(4, annotationSerialized);
        }
 
        String annotationColor = entity.getAnnotationColor();
        if (annotationColor != null) {
            stmt.bindString(5, annotationColor);
        }
 
        String annotationColorCode = entity.getAnnotationColorCode();
        if (annotationColorCode != null) {
            stmt.bindString(6, annotationColorCode);
        }
 
        Integer annotationPageNumber = entity.getAnnotationPageNumber();
        if (annotationPageNumber != null) {
            stmt.bindLong(7, annotationPageNumber);
        }
        stmt.bindLong(8, entity.getAnnoataionPageId());
 
        Long issueId = entity.getIssueId();
        if (issueId != null) {
            stmt.bindLong(9, issueId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read when the Annotation columns start later in a wider row
        // rather than at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Annotation readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which matches column ordinals 0 to 8; column 7
        // uses getLong directly because the schema forbids NULL there.
        Annotation entity = new Annotation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // annotationPageTitle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // annotationText
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // annotationSerialized
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // annotationColor
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // annotationColorCode
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // annotationPageNumber
            cursor.getLong(offset + 7), // annoataionPageId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // issueId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Annotation entity, int offset) {
        // Fills an existing instance in place instead of creating a new one, so a reference the
        // caller already holds is refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAnnotationPageTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnnotationText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnnotationSerialized(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAnnotationColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnnotationColorCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAnnotationPageNumber(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAnnoataionPageId(cursor.getLong(offset + 7));
        entity.setIssueId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Annotation entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes locate the same row
        // through getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Annotation entity) {
        // A null entity yields a null key instead of an exception; hasKey below has no such guard
        // and throws on null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Annotation entity) {
        // A null id means the entity has not been inserted yet or was built without a key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run UPDATE statements for this entity, locating the row
        // by the key from getKey.
        return true;
    }
    

}
