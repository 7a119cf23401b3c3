/*
 * Row of tb_search_history with public fields; searchDate is a long to fit the integer column.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * One saved search: the key, when it was searched and the kind of search.
 */
public class PrimeMusicSearchHistoryItem {
    public String searchKey;
    public long searchDate;
    public String searchType;
}
