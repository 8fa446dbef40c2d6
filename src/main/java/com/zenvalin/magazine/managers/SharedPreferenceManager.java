/*
 * Reads and writes boolean and string values in one private preferences file, opened through the
 * application on each call. Writes use apply, so a following read sees the new value at once while
 * the disk write finishes in the background.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's flags and values in its private shared preferences.
 */
public class SharedPreferenceManager {
    private static final String PREFERENCES_NAME = "com.zenvalin.magazine.preferences";

    private static final SharedPreferenceManager ourInstance = new SharedPreferenceManager();

    public static SharedPreferenceManager getInstance() {
        return ourInstance;
    }

    private SharedPreferenceManager() {
    }

    private SharedPreferences getPreferences() {
        // MODE_PRIVATE limits the file to this app, and every call with this name reaches the same
        // stored values.
        return ApplicationManager.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanWithKey(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void saveBooleanWithKey(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when no value is stored for the key.
     */
    public String getStringWithKey(String key) {
        return getPreferences().getString(key, null);
    }

    public void saveStringWithKey(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
