/*
 * Wraps one shared Gson so that every reply parse reports failure the same way, by logging it and
 * returning null instead of throwing.
 */
package com.galsaza.view.iotaccountcontrol.registration;

import android.text.TextUtils;

import com.galsaza.action.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads a JSON reply from the IoT account service, a speaker or an online service into the given
 * bean. Callers test the result for null: an empty or malformed reply gives null.
 */
public class IotResponseParser {
    /**
     * Gson instances are thread-safe, so one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> type) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            AppLogger.error("IOT_SERVICE", "parse " + type.getSimpleName() + " failed: " + e);
            return null;
        }
    }
}
