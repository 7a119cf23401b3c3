/*
 * Holds one static thread-safe map from strings to strings, shared across the process.
 */
package com.galsaza.service;

import java.util.concurrent.ConcurrentHashMap;

public class StringCache {
    private static StringCache instance = new StringCache();

    public static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
}
