package com.zenvalin.magazine.utils.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colors the action bar's title, custom view text and up icon; the background is left to the caller.
 */
public class ToolbarHelper {

    /**
     * Colors the title and every text of the custom view with the given color.
     */
    public static void colorizeActionbar(ActionBar actionBar, int color, Context context) {
        CharSequence title = actionBar.getTitle();
        if (title != null) {
            SpannableString coloredTitle = new SpannableString(title);
            coloredTitle.setSpan(new ForegroundColorSpan(color), 0, coloredTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(coloredTitle);
        }
        colorizeTextViews(actionBar.getCustomView(), color);
    }

    /**
     * As colorizeActionbar, and installs the icon, tinted with the color, as the up indicator.
     */
    public static void colorizeActionbarWithIcon(ActionBar actionBar, int color, Drawable icon, Context context) {
        Drawable tintedIcon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(tintedIcon, color);
        actionBar.setHomeAsUpIndicator(tintedIcon);
        colorizeActionbar(actionBar, color, context);
    }

    private static void colorizeTextViews(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                colorizeTextViews(group.getChildAt(i), color);
            }
        }
    }
}
