/*
 * Stores favourite issues as rows keyed by issue name in a database table, through a FavouriteDao
 * that the singleton takes from the application's DAO session; every lookup, delete and check goes
 * through getFavouriteByIssueName.
 */
package com.zenvalin.magazine.managers;

import com.zenvalin.magazine.models.Favourite;
import com.zenvalin.magazine.models.FavouriteDao;

import java.util.List;

public class FavouriteManager {

    private static final FavouriteManager ourInstance = new FavouriteManager();
    private FavouriteDao favouriteDao;

    private FavouriteManager() {
        // Runs when the class initializes, so ApplicationManager's DAO session must exist before
        // getInstance is first called.
        favouriteDao = ApplicationManager.getInstance().getDaoSession().getFavouriteDao();
    }

    public static FavouriteManager getInstance() {
        return ourInstance;
    }

    public void deleteFavourites() {
        favouriteDao.deleteAll();
    }

    public void deleteFavourite(Favourite favourite) {
        favouriteDao.delete(favourite);
    }

    /**
     * The argument is matched against the issue name column; a null or unknown name does nothing.
     */
    public void deleteFavouriteWithIssueName(String uuid) {
        Favourite favourite = getFavouriteByIssueName(uuid);
        if(favourite != null) {
            favouriteDao.delete(favourite);
        }
    }

    public boolean isIssueFavourited(String issueName) {
        boolean result = false;
        Favourite favourite = getFavouriteByIssueName(issueName);
        if(favourite != null) {
            result = true;
        }
        return result;
    }

    /**
     * Inserts a new row without checking for an existing one with the same name.
     */
    public void addFavourite(String issueName) {
        Favourite favourite = new Favourite();
        favourite.setIssueName(issueName);
        favouriteDao.save(favourite);
    }

    public Favourite getFavouriteByIssueName(String issueName) {
        if(issueName != null) {
            // unique() gives null when no row matches; a null name returns null without querying.
            return favouriteDao.queryBuilder().where(FavouriteDao.Properties.IssueName.eq(issueName)).unique();
        }
        return null;
    }

    public List<Favourite> getFavourites() {
        return favouriteDao.queryBuilder()
                .orderAsc(FavouriteDao.Properties.IssueName)
                .list();
    }
}
