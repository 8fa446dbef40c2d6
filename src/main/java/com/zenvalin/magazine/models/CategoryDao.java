/*
 * Moves Category objects to and from rows of the CATEGORY table for greenDAO, and answers the
 * query that loads one article's categories by ARTICLE_ID. Properties fixes the column order,
 * which createTable, both bindValues methods and both readEntity methods repeat by index. Fields
 * held as Java primitives map to NOT NULL columns and are bound and read without null checks,
 * while boxed and String fields can be SQL NULL.
 */
package com.zenvalin.magazine.models;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * greenDAO mapping of Category to the CATEGORY table, keyed by the Long _id column.
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A long.class property, unlike Long.class, goes with a NOT NULL column.
         */
        public final static Property CategoryId = new Property(1, long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CategoryTitle = new Property(2, String.class, "categoryTitle", false, "CATEGORY_TITLE");
        public final static Property CategoryColor = new Property(3, String.class, "categoryColor", false, "CATEGORY_COLOR");
        public final static Property CategoryPosition = new Property(4, int.class, "categoryPosition", false, "CATEGORY_POSITION");
        public final static Property CategoryDate = new Property(5, long.class, "categoryDate", false, "CATEGORY_DATE");
        public final static Property CategoryUpdated = new Property(6, long.class, "categoryUpdated", false, "CATEGORY_UPDATED");
        /**
         * Index 7 is read at cursor offset + 7 and bound as parameter 8.
         */
        public final static Property ArticleId = new Property(7, Long.class, "articleId", false, "ARTICLE_ID");
    }

    /**
     * Built once on first use by _queryArticle_Categories and reused after that; creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<Category> article_CategoriesQuery;

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The four NOT NULL columns match the primitive fields, which always have a value to bind.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 1: categoryId
                "\"CATEGORY_TITLE\" TEXT," + // 2: categoryTitle
                "\"CATEGORY_COLOR\" TEXT," + // 3: categoryColor
                "\"CATEGORY_POSITION\" INTEGER NOT NULL ," + // 4: categoryPosition
                "\"CATEGORY_DATE\" INTEGER NOT NULL ," + // 5: categoryDate
                "\"CATEGORY_UPDATED\" INTEGER NOT NULL ," + // 6: categoryUpdated
                "\"ARTICLE_ID\" INTEGER);"); // 7: articleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a check because a primitive can't be null: a categoryId of 42 is written
        // to parameter 2 as 42.
        stmt.bindLong(2, entity.getCategoryId());

        String categoryTitle = entity.getCategoryTitle();
        if (categoryTitle != null) {
            stmt.bindString(3, categoryTitle);
        }

        String categoryColor = entity.getCategoryColor();
        if (categoryColor != null) {
            stmt.bindString(4, categoryColor);
        }
        // Position, date and updated are primitives too, so they go in unconditionally at
        // parameters 5 to 7.
        stmt.bindLong(5, entity.getCategoryPosition());
        stmt.bindLong(6, entity.getCategoryDate());
        stmt.bindLong(7, entity.getCategoryUpdated());

        Long articleId = entity.getArticleId();
        // A null articleId stays unbound and is stored as NULL, which leaves the row out of every
        // article's category list.
        if (articleId != null) {
            stmt.bindLong(8, articleId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Copy of the DatabaseStatement form for SQLiteStatement; keep both in step when columns
        // change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategoryId());

        String categoryTitle = entity.getCategoryTitle();
        if (categoryTitle != null) {
            stmt.bindString(3, categoryTitle);
        }

        String categoryColor = entity.getCategoryColor();
        if (categoryColor != null) {
            stmt.bindString(4, categoryColor);
        }
        stmt.bindLong(5, entity.getCategoryPosition());
        stmt.bindLong(6, entity.getCategoryDate());
        stmt.bindLong(7, entity.getCategoryUpdated());

        Long articleId = entity.getArticleId();
        if (articleId != null) {
            stmt.bindLong(8, articleId);
        }
    }

    /** Internal query to resolve the "categories" to-many relationship of Article. */
    public List<Category> _queryArticle_Categories(Long articleId) {
        // The lock lets only one thread build the shared query; without it two threads could both
        // see null and each build one.
        synchronized (this) {
            if (article_CategoriesQuery == null) {
                QueryBuilder<Category> queryBuilder = queryBuilder();
                // The condition on ARTICLE_ID becomes parameter 0 of the built query, which each
                // call sets below.
                queryBuilder.where(Properties.ArticleId.eq(null));
                article_CategoriesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // can't change another thread's query.
        Query<Category> query = article_CategoriesQuery.forCurrentThread();
        query.setParameter(0, articleId);
        // For article id 5 this lists every CATEGORY row whose ARTICLE_ID is 5; an article with no
        // categories gives an empty list.
        return query.list();
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Columns 1, 4, 5 and 6 are read with no isNull check since the table declares them NOT
        // NULL; with offset 0, articleId comes from column 7.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // categoryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // categoryColor
            cursor.getInt(offset + 4), // categoryPosition
            cursor.getLong(offset + 5), // categoryDate
            cursor.getLong(offset + 6), // categoryUpdated
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // articleId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing Category in place with the same column mapping as the constructing
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.getLong(offset + 1));
        entity.setCategoryTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategoryColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategoryPosition(cursor.getInt(offset + 4));
        entity.setCategoryDate(cursor.getLong(offset + 5));
        entity.setCategoryUpdated(cursor.getLong(offset + 6));
        entity.setArticleId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Copies SQLite's new row id into the entity so later updates and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // Reads the id directly, so unlike getKey it needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
