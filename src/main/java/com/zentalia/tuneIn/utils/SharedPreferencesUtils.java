/*
 * Static helpers over one private preferences file. Strings are written with apply and read back
 * as they are. Objects are stored as Gson JSON, and turning them back into objects is left to the
 * caller.
 */
package com.zentalia.tuneIn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The TuneIn pages' own stored values (token, serial, location, login name), kept as strings in
 * one preferences file; objects are stored as their JSON.
 */
public class SharedPreferencesUtils {

    /**
     * Changing this name makes every value stored under the old file unreachable.
     */
    private static final String FILE_NAME = "tunein_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, String value) {
        // apply saves asynchronously, but the next getParam sees the value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    /** Stores value as JSON; null removes the key. */
    public static void setParamJson(Context context, String key, Object value) {
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            // The object is stored as its Gson JSON string.
            setParam(context, key, new Gson().toJson(value));
        }
    }

    /** The stored string, or null when the key was never set. */
    public static String getParam(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
