package com.zenvalin.magazine.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage for the issue pages, like the browser's localStorage. Kept in its own
 * preferences file, so it lasts across launches and clear() removes nothing else.
 */
public class StorageManager {
    private static final String STORAGE_NAME = "com.zenvalin.magazine.storage";

    private static final StorageManager ourInstance = new StorageManager();

    public static StorageManager getInstance() {
        return ourInstance;
    }

    private StorageManager() {
    }

    private SharedPreferences getStorage() {
        return ApplicationManager.getInstance().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public void setItemForKey(String key, String value) {
        getStorage().edit().putString(key, value).apply();
    }

    /**
     * Returns null when no item is stored for the key.
     */
    public String itemForKey(String key) {
        return getStorage().getString(key, null);
    }

    public void removeItemForKey(String key) {
        getStorage().edit().remove(key).apply();
    }

    public void clear() {
        getStorage().edit().clear().apply();
    }
}
