/*
 * Stateless singleton that reports whether WebView supports forced dark rendering and whether the
 * system is in night mode, and maps the latter to a dark or light label.
 */
package com.zenvalin.magazine.managers;

import android.content.Context;
import android.content.res.Configuration;

import androidx.webkit.WebViewFeature;

public class ThemeManager {
    private static final String TAG = "ThemeManager";

    private static final ThemeManager ourInstance = new ThemeManager();
    public static ThemeManager getInstance() {
        return ourInstance;
    }

    private ThemeManager() { }

    public boolean isSupportDarkMode() {
        return WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK);
    }
    public boolean isDarkMode(Context context) {
        // The mask keeps only the night bits of uiMode, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED count as not dark.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public String getThemeMode(Context context) {
        if (this.isDarkMode(context)) {
            return "dark";
        } else {
            return "light";
        }
    }

}
