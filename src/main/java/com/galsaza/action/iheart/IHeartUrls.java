/*
 * Builds endpoint strings for the iHeart web API by putting the mutable apiHost in front of fixed
 * paths. Most getters return String.format templates, and the caller fills their %s slots in path
 * order. getRegisterClientUrl instead returns a finished URL whose query was fixed once, when the
 * class loaded, with this device's ANDROID_ID. Because apiHost is read on every call, giving it a
 * new value redirects every URL built after that.
 */
package com.galsaza.action.iheart;

import android.provider.Settings;

import com.galsaza.app.WAApplication;

public class IHeartUrls {

    /**
     * Read on each getter call rather than cached, so a new value affects only URLs built after
     * the change.
     */
    public static String apiHost = "https://api2.iheart.com";
    public static String applianceHost = "appliance.example";
    public static boolean enabled = false;

    /**
     * Resolved once during class initialisation from WAApplication.instance's content resolver, so
     * that instance must already exist when this class is first touched; being final, the value
     * then stays fixed for the process.
     */
    public static final String deviceId = Settings.Secure.getString(WAApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);

    /**
     * Concatenated at class load, so deviceId is baked in and only the host part of the register
     * URL follows later apiHost changes.
     */
    private static final String registerClientPath = "/api/v1/bootstrap/registerClient?deviceId=" + deviceId + "&deviceName=Android&apikey=YOUR_API_KEY";

    public static String getRecommendationsUrl() {
        return apiHost + "/api/v2/recs/%s/";
    }

    public static String getSimilarArtistsUrl() {
        return apiHost + "/api/v1/catalog/artist/%s/getSimilar";
    }

    public static String getFavoritesUrl() {
        return apiHost + "/api/v2/profile/%s/favorites";
    }

    public static String getHistoryUrl() {
        return apiHost + "/api/v1/history/%s/getAll";
    }

    public static String getCmsQueryUrl() {
        return apiHost + "/v2/cms/query/web.sherpa";
    }

    public static String getLiveStationUrl() {
        return apiHost + "/api/v2/content/liveStations/%s";
    }

    public static String getTalkShowUrl() {
        // Three slots filled in order; for example String.format(getTalkShowUrl(), id, 0, 20)
        // yields showId=<id>&startIndex=0&maxRows=20.
        return apiHost + "/api/v1/talk/getShow?showId=%s&startIndex=%s&maxRows=%s";
    }

    public static String getLiveStationGenresUrl() {
        return apiHost + "/api/v2/content/liveStationGenres";
    }

    public static String getGenreUrl() {
        return apiHost + "/api/v2/content/genre";
    }

    public static String getTalkCategoriesUrl() {
        return apiHost + "/api/v1/talk/getCategories";
    }

    public static String getLiveStationSearchUrl() {
        return apiHost + "/api/v2/content/liveStations?q=%s&offset=%s&limit=%s";
    }

    public static String getGenreRecommendationsUrl() {
        return apiHost + "/api/v2/recs/genre?genreId=%s&limit=%s&template=CR";
    }

    public static String getTalkCategoryUrl() {
        return apiHost + "/api/v1/talk/getCategory?categoryId=%s&includeShows=%s&showSortKey=%s";
    }

    public static String getFavoriteStationUrl() {
        // Three %s slots filled in order; the delete variant below takes the same three and adds a
        // trailing /delete segment.
        return apiHost + "/api/v2/profile/%s/favorites/station/%s/%s";
    }

    public static String getLivePlaylistUrl() {
        return apiHost + "/api/v2/playlists/%s/LIVE/%s";
    }

    public static String getDeleteFavoriteStationUrl() {
        return apiHost + "/api/v2/profile/%s/favorites/station/%s/%s/delete";
    }

    public static String getAddRadioUrl() {
        return apiHost + "/api/v1/radio/%s/add";
    }

    public static String getFeaturedPlaylistUrl() {
        return apiHost + "/api/v2/playlists/%s/FEATUREDSTATION/%s";
    }

    public static String getLiveStationInfoUrl() {
        return apiHost + "/api/v2/content/liveStations/%s";
    }

    public static String getCreateArtistStationUrl() {
        return apiHost + "/api/v1/radio/createStation/artistId/%s";
    }

    public static String getCreateTrackStationUrl() {
        return apiHost + "/api/v1/radio/createStation/trackId/%s";
    }

    public static String getFeaturedStationPlaylistUrl() {
        return apiHost + "/api/v2/playlists/%s/FEATUREDSTATION/%s";
    }

    public static String getCreateShowStationUrl() {
        return apiHost + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s";
    }

    /**
     * getSearchUrl and the three searchAll variants below all return the identical path, so
     * editing one leaves the others untouched.
     */
    public static String getSearchUrl() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSearchAllUrl() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSearchAllV2Url() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSearchAllV3Url() {
        return apiHost + "/api/v1/catalog/searchAll";
    }

    public static String getSavePreferencesUrl() {
        return apiHost + "/api/v1/profile/savePreferences";
    }

    public static String getRegisterClientUrl() {
        return apiHost + registerClientPath;
    }

    public static String getCreateUserUrl() {
        return apiHost + "/api/v1/account/createUser";
    }
}
