/*
 * Prefers the system Android id when it is non-empty. Otherwise it falls back to a UUID saved
 * under "id" in the "device_id" preferences, created the first time it is needed.
 */
package com.galsaza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * An id for this phone, the same on every launch: the Android id, else a random id kept in the
 * app's preferences.
 */
public class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background. The new id is returned at once, and later calls read
            // it back from the same preferences.
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
