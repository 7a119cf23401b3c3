/*
 * Resolves drawable names to ids through SkinStrings, so the same name rules and the 0-for-missing
 * result apply.
 */
package com.skin;

/**
 * Turns the skin's drawable names into the app's resource ids.
 */
public class SkinKeys {

    /** Id of the drawable named, or 0 where there is none. */
    public static int getDrawableId(String name) {
        // A null context makes SkinStrings fall back to the application.
        return SkinStrings.getIdentifier(null, name, "drawable");
    }

    public static int getResId(String name) {
        return getDrawableId(name);
    }

    /** Id of the drawable named by a key of the speaker list, or 0 where there is none. */
    public static int toInt(String key) {
        return getDrawableId(key);
    }
}
