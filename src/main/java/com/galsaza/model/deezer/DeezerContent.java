/*
 * Models one node of Deezer's listings: an entry with its display fields and up to three row
 * lists, each a DeezerList with its paging link. buildImageUrl turns a bare picture key into a
 * full image address.
 */
package com.galsaza.model.deezer;

import java.util.List;

/**
 * One entry of a Deezer listing: a menu item, a playlist, an album, an artist or a track. A
 * container lists its rows in children or, for a paged list, in entries.
 */
public class DeezerContent {
    public String id = "";
    public String name = "";
    public String title = "";
    public String type = "";
    /** where the entry's own listing is fetched */
    public String url = "";
    public String detail = "";
    public String cover = "";
    public String picture = "";
    public String playUrl;
    public DeezerList children;
    public DeezerList entries;
    /** rows of a search result */
    public DeezerList data;

    /** Rows of a listing; next is the URL of the following page, if any. */
    public static class DeezerList {
        public List<DeezerContent> items;
        public String next;
        public int total;
    }

    /** A picture key becomes the URL of its image on Deezer's image server; a URL is kept. */
    public static String buildImageUrl(String picture) {
        // Null or empty gives an empty string.
        if (picture == null || picture.length() == 0)
            return "";
        // Any value starting with "http", including https, is treated as a ready URL.
        if (picture.startsWith("http"))
            return picture;
        // Any other value is taken as a picture key and placed into the fixed 250 by 250 cover
        // path.
        return "https://e-cdns-images.dzcdn.net/images/cover/" + picture + "/250x250-000000-80-0-0.jpg";
    }
}
