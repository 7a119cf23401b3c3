/*
 * Stores the chosen skin's type, package path and package name as three separate private
 * preference entries, each written with apply().
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Keeps the chosen colour skin in the app's preferences: its type (0 black, 1 violet, 2 white), the
 * path of its package and the package's name.
 */
public class SkinColorSessions {
    private static final String PREFS = "skin_color";
    private static final String KEY_TYPE = "skin_type";
    private static final String KEY_PATH = "skin_resource_path";
    private static final String KEY_PACKAGE = "skin_pack_name";

    private static SharedPreferences prefs() {
        // Each call fetches the preferences anew. WAApplication.instance must be set before first
        // use.
        return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved skin type; 0, black, before any is saved. */
    public static int getSkinType() {
        return prefs().getInt(KEY_TYPE, 0);
    }

    public static void saveSkinType(int type) {
        // apply() updates the in-memory value at once, so a following getSkinType sees the new
        // type before the disk write completes.
        prefs().edit().putInt(KEY_TYPE, type).apply();
    }

    public static void saveSkinResourcePath(String path) {
        prefs().edit().putString(KEY_PATH, path).apply();
    }

    public static void saveSkinPackName(String name) {
        prefs().edit().putString(KEY_PACKAGE, name).apply();
    }
}
