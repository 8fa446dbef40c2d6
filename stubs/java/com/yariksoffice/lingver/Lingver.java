// Small working replacement of Lingver (com.yariksoffice.lingver, not served): sets the app's locale
// (Locale.setDefault and the resources' configuration, also of each activity created later) and keeps
// the chosen language in SharedPreferences, where init finds it on the next start.
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

public class Lingver {
    private static final String PREFERENCES_NAME = "lingver_preference";
    private static final String LANGUAGE_KEY = "language_key";

    private static Lingver instance;

    private final SharedPreferences preferences;
    private Locale locale;

    private Lingver(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver should be initialized first");
        }
        return instance;
    }

    /**
     * Applies the stored language, or defaultLanguage when none is stored yet.
     */
    public static Lingver init(Application application, String defaultLanguage) {
        final Lingver lingver = new Lingver(application);
        instance = lingver;
        String language = lingver.preferences.getString(LANGUAGE_KEY, defaultLanguage);
        lingver.setLocale(application, language);
        // Only activity creation is hooked in this stub; Lingver also registers component
        // callbacks that reapply the locale after a system configuration change, which here can
        // leave the application's resources in the system language.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                applyLocale(activity, lingver.locale);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return lingver;
    }

    public void setLocale(Context context, String language) {
        locale = Locale.forLanguageTag(language.replace('_', '-'));
        preferences.edit().putString(LANGUAGE_KEY, language).apply();
        Locale.setDefault(locale);
        applyLocale(context, locale);
        if (context.getApplicationContext() != context) {
            applyLocale(context.getApplicationContext(), locale);
        }
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    private static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
