package com.galsaza.db;

/**
 * Names of the app database's tables that callers build their SQL with.
 */
public class DbTables {
    /**
     * Qobuz search results by search URL: searchurl, content.
     */
    public static final String searchCacheTable = "tb_search_cache";
}
