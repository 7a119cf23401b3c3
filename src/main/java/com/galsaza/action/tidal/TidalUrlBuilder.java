/*
 * Builds every Tidal list URL from the current TidalContentApi.baseUrl plus a query. The query
 * holds the selected speaker's session id and country code, read from TidalDataManager on each
 * call.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;

/**
 * Builds the Tidal API URLs of a list page; the same URL goes to the speaker as a play source's
 * SearchUrl, so the speaker fetches the list it plays.
 */
public class TidalUrlBuilder {

    /** {base}{category}/{path}/{type}, paged. */
    public static String buildUrl(String category, String path, String type, int offset, int limit) {
        // For example, ("rising", "new", "Tracks", 0, 50) gives baseUrl +
        // rising/new/tracks?sessionId=…&countryCode=…&offset=0&limit=50.
        return TidalContentApi.baseUrl + category + "/" + path + "/" + type.toLowerCase() + query(offset, limit);
    }

    public static String buildSearchUrl(String category, String path, String type, int offset, int limit) {
        return buildUrl(category, path, type, offset, limit);
    }

    /** The tracks of an item named by id, such as an artist. */
    public static String buildContentUrl(String category, String id, int offset, int limit) {
        return buildUrl(category, id, "tracks", offset, limit);
    }

    static String query(int offset, int limit) {
        TiDalGetUserInfoItem user = TidalDataManager.getInstance().getUserInfo();
        return "?sessionId=" + user.sessionId + "&countryCode=" + user.countryCode
                + "&offset=" + offset + "&limit=" + limit;
    }
}
