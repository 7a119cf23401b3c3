/*
 * Stores the choice as the enum constant's name in a private preferences file and reads it back
 * with valueOf.
 */
package com.galsaza.action.quality;

import android.content.Context;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

/**
 * The stream quality the user chose for online music, kept in the app's preferences; high
 * definition until one is chosen.
 */
public class QualityPreference {
    private static final String PREFS = "quality_preference";
    private static final String KEY = "quality";

    public static EQuality getQuality(Context context) {
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY, EQuality.HIGH_DEFINITION.name());
        try {
            // valueOf throws for a stored name that no EQuality constant matches, and the catch
            // turns that into the high-definition default instead of a crash.
            return EQuality.valueOf(name);
        } catch (IllegalArgumentException e) {
            return EQuality.HIGH_DEFINITION;
        }
    }

    public static void saveQuality(Context context, EQuality quality) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, quality.name()).apply();
    }
}
