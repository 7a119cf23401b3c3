/*
 * Stores pinyin strings by their source text in one static map shared by all threads.
 */
package com.galsaza.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of pinyin conversions, keyed by the original text.
 */
public class PinyinCache {
    private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    /**
     * The cached pinyin of key, or null when it was never stored.
     */
    public static String getPinyin(String key) {
        // A null key returns null here, since the map would throw on it.
        return key == null ? null : cache.get(key);
    }

    public static void putPinyin(String key, String pinyin) {
        // ConcurrentHashMap throws on null keys or values, so such pairs are skipped rather than
        // stored.
        if (key != null && pinyin != null) {
            cache.put(key, pinyin);
        }
    }
}
