/*
 * Builds one DAO per table for a single session, in a fixed order: copy each DaoConfig from the
 * map DaoMaster filled, give the copy an identity scope, make the DAO from it, then register the
 * DAO under its entity class. The getters then return those same DAO objects for the life of the
 * session.
 */
package com.zenvalin.magazine.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own copy of the DaoConfig and an identity scope of the
 * given type, so that a row read twice in one session gives the same instance.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so the scope set on them is not set on the shared configs in DaoMaster's
     * map.
     */
    private final DaoConfig annotationDaoConfig;
    private final DaoConfig articleDaoConfig;
    private final DaoConfig assetDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig favouriteDaoConfig;

    private final AnnotationDao annotationDao;
    private final ArticleDao articleDao;
    private final AssetDao assetDao;
    private final BookmarkDao bookmarkDao;
    private final CategoryDao categoryDao;
    private final FavouriteDao favouriteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class DaoMaster did not register, and clone then throws
        // NullPointerException.
        annotationDaoConfig = daoConfigMap.get(AnnotationDao.class).clone();
        annotationDaoConfig.initIdentityScope(type);

        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        assetDaoConfig = daoConfigMap.get(AssetDao.class).clone();
        assetDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        favouriteDaoConfig = daoConfigMap.get(FavouriteDao.class).clone();
        favouriteDaoConfig.initIdentityScope(type);

        // Made after every config has its scope; each DAO is given this session along with its own
        // config.
        annotationDao = new AnnotationDao(annotationDaoConfig, this);
        articleDao = new ArticleDao(articleDaoConfig, this);
        assetDao = new AssetDao(assetDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        favouriteDao = new FavouriteDao(favouriteDaoConfig, this);

        // Maps each entity class to its DAO, which the base session's generic methods, such as
        // insert(entity), use to find the DAO for an object.
        registerDao(Annotation.class, annotationDao);
        registerDao(Article.class, articleDao);
        registerDao(Asset.class, assetDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(Category.class, categoryDao);
        registerDao(Favourite.class, favouriteDao);
    }

    /**
     * Returns the one AnnotationDao built in the constructor, never a new one.
     */
    public AnnotationDao getAnnotationDao() {
        return annotationDao;
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public AssetDao getAssetDao() {
        return assetDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public FavouriteDao getFavouriteDao() {
        return favouriteDao;
    }

}
