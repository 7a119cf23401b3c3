/*
 * Walks a view tree depth first and sets FontConfig's typeface on every TextView through
 * FontManager. It does nothing while AppConfig.customFontEnabled is false, and the six other
 * public methods only call applyThemeRecursively.
 */
package com.galsaza.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.font.FontConfig;
import com.skin.font.FontManager;

import config.AppConfig;

/**
 * Gives every text under a freshly inflated view tree the app's custom font. The names are those
 * the screens call it by; all do the same.
 */
public class ViewUtils2 {

    public static void applyThemeRecursively(ViewGroup group) {
        // The flag is read again at every level, so nested calls stop in the same way as the first
        // call.
        if (group == null || !AppConfig.customFontEnabled) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are checked first so their children are reached; buttons and edit fields are
            // TextViews, so they get the font too.
            if (child instanceof ViewGroup) {
                applyThemeRecursively((ViewGroup) child);
            } else if (child instanceof TextView) {
                FontManager.getInstance().applyFont((TextView) child, FontConfig.getInstance().getTypeface());
            }
        }
    }

    public static void setupViews(ViewGroup group) {
        applyThemeRecursively(group);
    }

    public static void adjustViewGroup(ViewGroup group) {
        applyThemeRecursively(group);
    }

    public static void adjustLayout(ViewGroup group) {
        applyThemeRecursively(group);
    }

    public static void applyViewStyle(ViewGroup group) {
        applyThemeRecursively(group);
    }

    public static void styleViews(ViewGroup group) {
        applyThemeRecursively(group);
    }

    public static void refreshViews(ViewGroup group) {
        applyThemeRecursively(group);
    }
}
