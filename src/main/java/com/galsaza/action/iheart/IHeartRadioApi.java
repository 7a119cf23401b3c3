/*
 * Builds request URLs from IHeartUrls, sends them through PlainHttpClient and turns the JSON
 * replies into model lists. Nearly every request goes through get(), which decodes the body as
 * UTF-8 JSON and hands it to a Parser; any transport, decoding or parsing error reaches the caller
 * through an ErrorSink adapter. The user comes from IHeartRadioManager, looked up by speaker uuid
 * or without one. Static maps keep the last reply per key, and since a fetch always follows a
 * cache answer, a callback may fire twice. Parsers try several field names in turn, so varying
 * reply shapes still map onto the same models.
 */
package com.galsaza.action.iheart;

import com.google.gson.Gson;
import com.galsaza.model.newiheartradio.ClientItem;
import com.galsaza.model.newiheartradio.NIHRSignUpItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.ForYouItem;
import com.galsaza.model.newiheartradio.model.GenreCategory;
import com.galsaza.model.newiheartradio.model.IHeartItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioEntry;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.model.newiheartradio.model.PodcastEpisode;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpClient.NameValue;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the iHeartRadio web API at the URLs of IHeartUrls. Calls for a user send the
 * profile and session ids of the speaker's account as X-User-Id and X-Session-Id. Lists and
 * labels are kept in memory; a call with useCache answers from there first, then fetches.
 * Replies arrive on the main thread.
 */
public class IHeartRadioApi {

    /**
     * cached is true only for the immediate answer from memory; the fetched answer that follows
     * has false.
     */
    public interface ListCallback<T> {
        void onResult(List<T> result, boolean cached);

        void onError(Throwable error);
    }

    /** A list answer tagged with the key (query, genre) it was asked for. */
    public interface KeyedListCallback<T, K> {
        /**
         * append is true when the list continues an earlier page: the search methods pass offset >
         * 0, the genre methods always pass false.
         */
        void onResult(K key, List<T> result, boolean append);

        void onError(K key, Throwable error);
    }

    /** A single answer tagged with the id it was asked for. */
    public interface KeyedResultCallback<T> {
        /**
         * id is the key the request was made with, so late replies for an older id can be told
         * apart.
         */
        void onResult(String id, T result, boolean cached);

        void onError(Throwable error, String id);
    }

    /**
     * A parse failure of the reply reaches onRegisterError as well as a failed request.
     */
    public interface RegisterCallback {
        void onRegistered(ClientItem item);

        void onRegisterError(Throwable error);
    }

    /**
     * onSignUp also receives replies that report failure; onSignUpError gets only transport and
     * parsing errors, as a message string.
     */
    public interface SignUpCallback {
        void onSignUp(NIHRSignUpItem item);

        void onSignUpError(String error);
    }

    /**
     * Turns the reply of getRadioStationId into a NIHeartRadioStreamUrlItem.
     */
    public static abstract class ResponseCallback extends HttpClient.ResultCallback<Object> {
        public abstract void onSuccess2(Object result);

        public abstract void onFailure2(Throwable error);

        /**
         * Reads the body as UTF-8 JSON; the station id comes from "id", else "stationId", else "",
         * and missing skip counts become 0. Any cast, decoding or JSON error goes to onFailure2,
         * so subclasses see a single error path.
         */
        @Override
        public void onSuccess(Object result) {
            try {
                JSONObject o = new JSONObject(new String(((HttpResult) result).body, "UTF-8"));
                NIHeartRadioStreamUrlItem item = new NIHeartRadioStreamUrlItem();
                item.stationId = o.optString("id", o.optString("stationId"));
                item.daySkipsRemaining = o.optInt("daySkipsRemaining", 0);
                item.hourSkipsRemaining = o.optInt("hourSkipsRemaining", 0);
                onSuccess2(item);
            } catch (Exception e) {
                onFailure2(e);
            }
        }

        @Override
        public void onFailure(Exception error) {
            onFailure2(error);
        }
    }

    /**
     * One shared Gson for the list parsing below.
     */
    private static final Gson gson = new Gson();
    /**
     * Keyed by speaker uuid; holds the last fetched page, replaced on each fetch whatever its
     * limit and offset.
     */
    private static final Map<String, List<FavoriteItem>> favorites = new HashMap<>();
    private static final Map<String, List<IHeartItem>> recents = new HashMap<>();
    private static final Map<String, List<ForYouItem>> forYou = new HashMap<>();
    /**
     * Per live station id, a map with the keys "name" and "description".
     */
    private static final Map<String, Map<String, String>> liveStations = new HashMap<>();
    private static final Map<String, String> artistSublabels = new HashMap<>();
    private static final Map<String, String> podcastSublabels = new HashMap<>();
    /**
     * Keyed by the genre name the caller passed, not by the resolved id; categoryShows likewise
     * uses the category title.
     */
    private static final Map<String, List<IHeartRadioStation>> genreStations = new HashMap<>();
    private static final Map<String, List<GenreCategory>> categoryShows = new HashMap<>();
    /**
     * Null until the first successful fetch; the genre and category lookups use these lists to
     * turn names into ids.
     */
    private static List<SearchItem> liveGenres;
    private static List<SearchItem> customGenres;
    private static List<SearchItem> podcastGenres;

    /** A reply body as JSON; the callback turns it into the result. */
    private interface Parser {
        /**
         * Implementations cache and deliver the result themselves. Whatever they throw, including
         * an exception from the caller's onResult, is caught by get() and sent to the ErrorSink.
         */
        void parse(JSONObject json) throws Exception;
    }

    /**
     * A null uuid uses the manager's lookup without arguments, any other value the lookup by
     * speaker uuid.
     */
    private static NIHeartRadioGetUserInfoItem user(String uuid) {
        return uuid == null ? IHeartRadioManager.getInstance().getUserInfo()
                : IHeartRadioManager.getInstance().getUserInfo(uuid);
    }

    /**
     * Without a user the list stays empty and the request goes out without ids; with a user both
     * headers are added even when an id is null.
     */
    private static List<NameValue> headers(NIHeartRadioGetUserInfoItem user) {
        List<NameValue> list = new ArrayList<>();
        if (user != null) {
            list.add(new NameValue("X-User-Id", user.profileId));
            list.add(new NameValue("X-Session-Id", user.sessionId));
        }
        return list;
    }

    /**
     * Null encodes as empty, and a space becomes '+'. UTF-8 is always supported, but the checked
     * exception must still be caught.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Throws on a result that is not an HttpResult, a null body or a body that is not a JSON
     * object; get() turns every such throw into an error callback.
     */
    private static JSONObject json(Object result) throws Exception {
        HttpResult r = (HttpResult) result;
        return new JSONObject(new String(r.body, "UTF-8"));
    }

    /** GETs url and hands the JSON to parser; errors go to onError. */
    private static void get(String url, List<NameValue> headers, final Parser parser, final ErrorSink onError) {
        PlainHttpClient.getInstance().getWithHeadersAsync(headers, url, new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // json() failures and parser failures share this catch, so both reach the same
                    // ErrorSink.
                    parser.parse(json(result));
                } catch (Exception e) {
                    onError.error(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                onError.error(error);
            }
        });
    }

    private interface ErrorSink {
        void error(Throwable e);
    }

    /**
     * Three adapters, one per callback shape. Each tolerates a null callback and keeps the key or
     * id, so errors are tagged the same way as results.
     */
    private static <T> ErrorSink sink(final ListCallback<T> cb) {
        return new ErrorSink() {
            @Override
            public void error(Throwable e) {
                if (cb != null) cb.onError(e);
            }
        };
    }

    private static <T, K> ErrorSink sink(final KeyedListCallback<T, K> cb, final K key) {
        return new ErrorSink() {
            @Override
            public void error(Throwable e) {
                if (cb != null) cb.onError(key, e);
            }
        };
    }

    private static <T> ErrorSink sink(final KeyedResultCallback<T> cb, final String id) {
        return new ErrorSink() {
            @Override
            public void error(Throwable e) {
                if (cb != null) cb.onError(e, id);
            }
        };
    }

    /** The first array among names, or an empty one. */
    private static JSONArray array(JSONObject o, String... names) {
        // Names are tried in order: for ("values", "stations"), a reply holding both arrays uses
        // "values". The empty fallback lets parsers loop without null checks.
        for (String n : names) {
            JSONArray a = o.optJSONArray(n);
            if (a != null) return a;
        }
        return new JSONArray();
    }

    /**
     * Non-object elements are skipped, so the result lines up index by index with the array only
     * when every element is an object.
     */
    private static <T> List<T> list(JSONArray a, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(gson.fromJson(o.toString(), type));
        }
        return out;
    }

    /**
     * Returns the first name that is present and not JSON null, even when its value is empty: for
     * {"id":"","stationId":"7"} and ("id", "stationId") it gives "". Non-string values come back
     * as text, and no match gives "". o must not be null.
     */
    private static String firstString(JSONObject o, String... names) {
        for (String n : names) {
            if (o.has(n) && !o.isNull(n)) return o.optString(n);
        }
        return "";
    }

    // ---------------------------------------------------------------- favorites and recents

    public static List<FavoriteItem> getCachedFavoriteStations(String uuid) {
        return favorites.get(uuid);
    }

    /**
     * limit and offset only shape the request; a cached answer is whatever page was fetched last
     * for this uuid.
     */
    public static void getFavoriteStations(final String uuid, int limit, int offset, boolean useCache,
                                           final ListCallback<FavoriteItem> cb) {
        if (useCache && favorites.get(uuid) != null && cb != null)
            cb.onResult(favorites.get(uuid), true);
        NIHeartRadioGetUserInfoItem u = user(uuid);
        // Paging goes on as query parameters: limit 20 and offset 40 append ?limit=20&offset=40.
        String url = String.format(IHeartUrls.getFavoritesUrl(), u.profileId) + "?limit=" + limit + "&offset=" + offset;
        get(url, headers(u), new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "values", "stations");
                List<FavoriteItem> items = list(a, FavoriteItem.class);
                for (int i = 0; i < items.size(); i++) {
                    FavoriteItem item = items.get(i);
                    JSONObject o = a.optJSONObject(i);
                    // Fills gaps left by Gson. The id falls back to the raw "id" field, and
                    // category and subType copy each other, so with only one set, both end up
                    // equal.
                    if (item.stationId == null || item.stationId.length() == 0) item.stationId = firstString(o, "id");
                    if (item.category == null || item.category.length() == 0) item.category = item.subType;
                    if (item.subType == null || item.subType.length() == 0) item.subType = item.category;
                }
                favorites.put(uuid, items);
                if (cb != null) cb.onResult(items, false);
            }
        }, sink(cb));
    }

    public static void getRecentStations(final String uuid, boolean useCache, final ListCallback<IHeartItem> cb) {
        if (useCache && recents.get(uuid) != null && cb != null)
            cb.onResult(recents.get(uuid), true);
        NIHeartRadioGetUserInfoItem u = user(uuid);
        get(String.format(IHeartUrls.getHistoryUrl(), u.profileId), headers(u), new Parser() {
            @Override
            public void parse(JSONObject json) {
                // History replies may hold the items under "values", "stations" or "events"; the
                // first present array is used.
                JSONArray a = array(json, "values", "stations", "events");
                List<IHeartItem> items = list(a, IHeartItem.class);
                for (int i = 0; i < items.size(); i++) {
                    IHeartItem item = items.get(i);
                    // An empty stationId takes the raw "id", and an empty kind takes type.
                    if (item.stationId == null || item.stationId.length() == 0) item.stationId = firstString(a.optJSONObject(i), "id");
                    if (item.kind == null || item.kind.length() == 0) item.kind = item.type;
                }
                recents.put(uuid, items);
                if (cb != null) cb.onResult(items, false);
            }
        }, sink(cb));
    }

    /**
     * Takes offset before limit, the reverse of getFavoriteStations, and the URL follows the same
     * order.
     */
    public static void getForYou(final String uuid, int offset, int limit, boolean useCache, final ListCallback<ForYouItem> cb) {
        if (useCache && forYou.get(uuid) != null && cb != null)
            cb.onResult(forYou.get(uuid), true);
        NIHeartRadioGetUserInfoItem u = user(uuid);
        String url = String.format(IHeartUrls.getRecommendationsUrl(), u.profileId) + "?offset=" + offset + "&limit=" + limit;
        get(url, headers(u), new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "values");
                List<ForYouItem> items = list(a, ForYouItem.class);
                for (int i = 0; i < items.size(); i++) {
                    ForYouItem item = items.get(i);
                    JSONObject o = a.optJSONObject(i);
                    // Fields Gson left empty are filled from the nested content object; id,
                    // contentType and name then fall back to contentId, type and title. The
                    // length() calls need Gson to have set these strings non-null.
                    JSONObject content = o.optJSONObject("content");
                    if (content != null) {
                        if (item.contentId.length() == 0) item.contentId = firstString(content, "id");
                        if (item.title.length() == 0) item.title = firstString(content, "name", "title");
                        if (item.description.length() == 0) item.description = firstString(content, "description");
                        if (item.imageUrl.length() == 0) item.imageUrl = firstString(content, "logo", "imageUrl");
                    }
                    if (item.id.length() == 0) item.id = item.contentId;
                    if (item.contentType.length() == 0) item.contentType = item.type;
                    if (item.name.length() == 0) item.name = item.title;
                }
                forYou.put(uuid, items);
                if (cb != null) cb.onResult(items, false);
            }
        }, sink(cb));
    }

    /**
     * Every favorite change is a POST with an empty string body and the headers of the user found
     * without a uuid.
     */
    private static void favoriteCall(String url, HttpClient.ResultCallback cb) {
        PlainHttpClient.getInstance().postStringBodyAsync(url, cb, headers(user(null)), "");
    }

    /** Adds a live station to the favorites. */
    public static void addToFavorites(String stationId, HttpClient.ResultCallback cb) {
        updateStation("LR", stationId, cb);
    }

    /** Adds a station of the given type (LR, CR, CT) to the favorites. */
    public static void updateStation(String type, String stationId, HttpClient.ResultCallback cb) {
        // The URL format receives the profile id, then the type, then the station id.
        favoriteCall(String.format(IHeartUrls.getFavoriteStationUrl(), user(null).profileId, type, stationId), cb);
    }

    /**
     * Deletes a station from the favorites. An empty type is taken from the cached favorites.
     */
    public static void getUserStations(String type, String stationId, HttpClient.ResultCallback cb) {
        // With no type given, the default LR is kept unless a cached favorite of any speaker has
        // this station id; the last match wins. E.g. station 123 cached with type CR is deleted as
        // CR.
        if (type == null || type.length() == 0) {
            type = "LR";
            for (List<FavoriteItem> items : favorites.values()) {
                for (FavoriteItem item : items) {
                    if (item != null && item.stationId.equals(stationId)) type = item.type;
                }
            }
        }
        favoriteCall(String.format(IHeartUrls.getDeleteFavoriteStationUrl(), user(null).profileId, type, stationId), cb);
    }

    /**
     * Creates a custom station from an artist (and a track, when given). On success the result's
     * message is the new station's id.
     */
    public static void getRadioStationId(String artistId, String trackId, String playedFrom, final HttpClient.ResultCallback cb) {
        // Without a trackId only the artist id is sent. With one, trackId and playedFrom are
        // URL-encoded into the query, and a null playedFrom becomes empty.
        String url = String.format(IHeartUrls.getCreateArtistStationUrl(), artistId);
        if (trackId != null) url += "?trackId=" + enc(trackId) + "&playedFrom=" + enc(playedFrom);
        PlainHttpClient.getInstance().postStringBodyAsync(url, new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The new id goes into the result's message: "id", else "stationId", else "". An
                // unreadable body also leaves "", and success is still reported, so callers must
                // check for an empty message.
                try {
                    JSONObject o = json(result);
                    ((HttpResult) result).message = firstString(o, "id", "stationId");
                } catch (Exception e) {
                    ((HttpResult) result).message = "";
                }
                if (cb != null) cb.onSuccess(result);
            }

            @Override
            public void onFailure(Exception error) {
                if (cb != null) cb.onFailure(error);
            }
        }, headers(user(null)), "");
    }

    // ---------------------------------------------------------------- labels

    public static String getCachedLiveStationName(String id) {
        // Null when the station was never fetched; a fetched station without a name gives "".
        Map<String, String> m = liveStations.get(id);
        return m == null ? null : m.get("name");
    }

    public static String getCachedLiveStationSublabel(String id) {
        Map<String, String> m = liveStations.get(id);
        return m == null ? null : m.get("description");
    }

    public static String getCachedArtistSublabel(String id) {
        return artistSublabels.get(id);
    }

    public static String getCachedPodcastSublabel(String id) {
        return podcastSublabels.get(id);
    }

    /** Answers a map with the station's "name" and "description". */
    public static void getLiveStation(final String id, boolean useCache, final KeyedResultCallback<Map<String, String>> cb) {
        // The cache answer is tagged with the id like the fetched one, and both carry the same map
        // keys.
        if (useCache && liveStations.get(id) != null && cb != null)
            cb.onResult(id, liveStations.get(id), true);
        get(String.format(IHeartUrls.getLiveStationUrl(), id), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray hits = array(json, "hits");
                // A reply with a non-empty hits array uses its first hit; otherwise the top-level
                // object is read as the station. If the first hit isn't an object, firstString
                // throws and the call ends in onError.
                JSONObject o = hits.length() > 0 ? hits.optJSONObject(0) : json;
                Map<String, String> m = new HashMap<>();
                m.put("name", firstString(o, "name"));
                m.put("description", firstString(o, "description"));
                liveStations.put(id, m);
                if (cb != null) cb.onResult(id, m, false);
            }
        }, sink(cb, id));
    }

    /** An artist station's sublabel: the names of up to three similar artists. */
    public static void getArtistSublabel(final String artistId, boolean useCache, final KeyedResultCallback<String> cb) {
        if (useCache && artistSublabels.get(artistId) != null && cb != null)
            cb.onResult(artistId, artistSublabels.get(artistId), true);
        get(String.format(IHeartUrls.getSimilarArtistsUrl(), artistId), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "artists", "values");
                StringBuilder sb = new StringBuilder();
                // At most three names, comma-separated: artists A, B, C, D give "A, B, C". No
                // artists give "", which is cached too.
                for (int i = 0; i < a.length() && i < 3; i++) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(firstString(a.optJSONObject(i), "artistName", "name"));
                }
                artistSublabels.put(artistId, sb.toString());
                if (cb != null) cb.onResult(artistId, sb.toString(), false);
            }
        }, sink(cb, artistId));
    }

    /** A podcast's sublabel: the show's description. */
    public static void getPodcastSublabel(final String showId, boolean useCache, final KeyedResultCallback<String> cb) {
        if (useCache && podcastSublabels.get(showId) != null && cb != null)
            cb.onResult(showId, podcastSublabels.get(showId), true);
        get(String.format(IHeartUrls.getTalkShowUrl(), showId, 0, 1), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                // The request asks the show URL for 0 and 1, the offset and count that
                // getPodcastEpisodes uses, because only the show's description is read. That comes
                // from "show" when present, else from the top level.
                JSONObject show = json.optJSONObject("show");
                String label = firstString(show == null ? json : show, "description");
                podcastSublabels.put(showId, label);
                if (cb != null) cb.onResult(showId, label, false);
            }
        }, sink(cb, showId));
    }

    // ---------------------------------------------------------------- genres

    public static List<SearchItem> getCachedLiveRadioGenres() {
        return liveGenres;
    }

    public static List<SearchItem> getCachedPodcastsGenres() {
        return podcastGenres;
    }

    /** itemId holds the genre id, itemTitle and itemArtist its name. */
    private static List<SearchItem> genres(JSONArray a) {
        // Non-object entries are skipped. itemArtist copies the title because getLiveRadioByGenre
        // matches names on itemArtist, while the podcast lookup matches on itemTitle.
        List<SearchItem> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null) continue;
            SearchItem item = new SearchItem();
            item.itemId = firstString(o, "id");
            item.itemTitle = firstString(o, "genreName", "name", "title");
            item.itemArtist = item.itemTitle;
            out.add(item);
        }
        return out;
    }

    public static void getLiveRadioGenres(boolean useCache, final ListCallback<SearchItem> cb) {
        if (useCache && liveGenres != null && cb != null) cb.onResult(liveGenres, true);
        get(IHeartUrls.getLiveStationGenresUrl(), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                // The fetched list replaces the cached one, and this is the list
                // getLiveRadioByGenre searches for genre ids.
                liveGenres = genres(array(json, "hits", "values"));
                if (cb != null) cb.onResult(liveGenres, false);
            }
        }, sink(cb));
    }

    public static void getCustomRadioGenres(boolean useCache, final ListCallback<SearchItem> cb) {
        if (useCache && customGenres != null && cb != null) cb.onResult(customGenres, true);
        get(IHeartUrls.getGenreUrl(), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                // customGenres has no cached getter; it only feeds this method's own cache answer.
                customGenres = genres(array(json, "hits", "values", "genres"));
                if (cb != null) cb.onResult(customGenres, false);
            }
        }, sink(cb));
    }

    public static void getPodcastsGenres(boolean useCache, final ListCallback<SearchItem> cb) {
        if (useCache && podcastGenres != null && cb != null) cb.onResult(podcastGenres, true);
        get(IHeartUrls.getTalkCategoriesUrl(), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                podcastGenres = genres(array(json, "categories", "values"));
                if (cb != null) cb.onResult(podcastGenres, false);
            }
        }, sink(cb));
    }

    /** The live stations of a genre, keyed by the genre's name. */
    public static void getLiveRadioByGenre(final String genre, boolean useCache, final KeyedListCallback<IHeartRadioStation, String> cb) {
        // The cached answer is sent with append false, the same flag as the fetched one, so the
        // two can't be told apart by flags.
        if (useCache && genreStations.get(genre) != null && cb != null)
            cb.onResult(genre, genreStations.get(genre), false);
        // The genre name becomes its id through the cached live genres, and the last match wins.
        // Without that list, or with no match, the name itself is sent as genreId.
        String genreId = genre;
        if (liveGenres != null) {
            for (SearchItem item : liveGenres) {
                if (item.itemArtist.equals(genre)) genreId = item.itemId;
            }
        }
        // Only this single page is fetched, with an empty keyword and the genre id appended; there
        // is no paging for genre stations.
        String url = String.format(IHeartUrls.getLiveStationSearchUrl(), "", 0, 100) + "&genreId=" + enc(genreId);
        get(url, headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "hits", "values");
                List<IHeartRadioStation> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (o == null) continue;
                    IHeartRadioStation st = new IHeartRadioStation();
                    // The same id, name and logo fill every alias field of the station model, so
                    // any of them can be read.
                    st.id = st.stationId = st.entryId = firstString(o, "id");
                    st.name = st.title = st.stationName = firstString(o, "name");
                    st.description = firstString(o, "description");
                    st.logoUrl = st.imageUrl = firstString(o, "logo", "imageUrl");
                    out.add(st);
                }
                genreStations.put(genre, out);
                if (cb != null) cb.onResult(genre, out, false);
            }
        }, sink(cb, genre));
    }

    /** The shows of a podcast category, keyed by the category's title. */
    public static void getPodcastsRadioGenreByCategory(final String title, boolean useCache, final KeyedListCallback<GenreCategory, String> cb) {
        if (useCache && categoryShows.get(title) != null && cb != null)
            cb.onResult(title, categoryShows.get(title), false);
        // Like the genre lookup, but matching itemTitle against the podcast genres; no match sends
        // the title itself as the category id.
        String categoryId = title;
        if (podcastGenres != null) {
            for (SearchItem item : podcastGenres) {
                if (item.itemTitle.equals(title)) categoryId = item.itemId;
            }
        }
        get(String.format(IHeartUrls.getTalkCategoryUrl(), enc(categoryId), true, "popularity"), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                // A reply may nest the shows in "category"; otherwise they are read from the top
                // level.
                JSONObject category = json.optJSONObject("category");
                JSONArray a = array(category == null ? json : category, "shows", "values");
                List<GenreCategory> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (o == null) continue;
                    GenreCategory g = new GenreCategory();
                    g.id = g.stationId = firstString(o, "id");
                    g.title = g.name = firstString(o, "title", "name");
                    g.artist = firstString(o, "description");
                    g.imageUrl = firstString(o, "imagePath", "image", "imageUrl");
                    out.add(g);
                }
                categoryShows.put(title, out);
                if (cb != null) cb.onResult(title, out, false);
            }
        }, sink(cb, title));
    }

    /**
     * Not cached: each call fetches count episodes from offset. Every episode's stationId is the
     * showId, and duration defaults to 0.
     */
    public static void getPodcastEpisodes(final String showId, int offset, int count, boolean more, final ListCallback<PodcastEpisode> cb) {
        get(String.format(IHeartUrls.getTalkShowUrl(), showId, offset, count), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONObject show = json.optJSONObject("show");
                JSONArray a = array(show == null ? json : show, "episodes", "values");
                List<PodcastEpisode> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (o == null) continue;
                    PodcastEpisode e = new PodcastEpisode();
                    // id, episodeId and songId all carry the same value.
                    e.id = e.episodeId = e.songId = firstString(o, "id", "episodeId");
                    e.stationId = showId;
                    e.title = firstString(o, "title");
                    e.artist = firstString(o, "description");
                    e.imageUrl = firstString(o, "imagePath", "imageUrl");
                    e.duration = o.optLong("duration", 0);
                    out.add(e);
                }
                if (cb != null) cb.onResult(out, false);
            }
        }, sink(cb));
    }

    /** The Perfect For entries of the web home page. */
    public static void getPerfectFor(final ListCallback<IHeartRadioEntry> cb) {
        get(IHeartUrls.getCmsQueryUrl(), headers(user(null)), new Parser() {
            @Override
            public void parse(JSONObject json) {
                // Not cached, and the entries are read with the same current-user headers as other
                // calls.
                JSONArray a = array(json, "values", "entries");
                List<IHeartRadioEntry> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    if (o == null) continue;
                    IHeartRadioEntry e = new IHeartRadioEntry();
                    e.id = firstString(o, "id");
                    e.title = firstString(o, "title", "name");
                    e.imageUrl = firstString(o, "imageUrl", "image");
                    out.add(e);
                }
                if (cb != null) cb.onResult(out, false);
            }
        }, sink(cb));
    }

    // ---------------------------------------------------------------- search

    private static void search(NIHeartRadioGetUserInfoItem user, String query, int offset, int limit, String what,
                               Parser parser, ErrorSink onError) {
        // E.g. query "rock music", offset 0, limit 20 and "queryStation" give
        // ?keywords=rock+music&startIndex=0&maxRows=20&queryStation=true.
        String url = IHeartUrls.getSearchAllUrl() + "?keywords=" + enc(query) + "&startIndex=" + offset
                + "&maxRows=" + limit + "&" + what + "=true";
        get(url, headers(user), parser, onError);
    }

    /**
     * The user is passed in rather than looked up, so a null user sends the search without id
     * headers.
     */
    public static void searchStations(NIHeartRadioGetUserInfoItem user, final String query, final int offset, int limit,
                                      boolean more, final KeyedListCallback<SearchStationItem, String> cb) {
        search(user, query, offset, limit, "queryStation", new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "stations");
                List<SearchStationItem> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    SearchStationItem item = new SearchStationItem();
                    item.stationId = firstString(o, "id");
                    item.title = firstString(o, "name");
                    item.artist = firstString(o, "description");
                    item.artUrl = firstString(o, "logo", "imageUrl");
                    out.add(item);
                }
                // append is offset > 0, so a first page replaces the shown results and later pages
                // add to them; the other search methods work the same way.
                if (cb != null) cb.onResult(query, out, offset > 0);
            }
        }, sink(cb, query));
    }

    public static void searchArtists(NIHeartRadioGetUserInfoItem user, final String query, final int offset, int limit,
                                     boolean more, final KeyedListCallback<SearchArtistItem, String> cb) {
        search(user, query, offset, limit, "queryArtist", new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "artists");
                List<SearchArtistItem> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    SearchArtistItem item = new SearchArtistItem();
                    // The artist id comes from "artistId", else "id".
                    item.artistId = firstString(o, "artistId", "id");
                    item.title = firstString(o, "artistName", "name");
                    item.artUrl = firstString(o, "image", "imageUrl");
                    out.add(item);
                }
                if (cb != null) cb.onResult(query, out, offset > 0);
            }
        }, sink(cb, query));
    }

    public static void searchSongs(NIHeartRadioGetUserInfoItem user, final String query, final int offset, int limit,
                                   boolean more, final KeyedListCallback<SearchSongItem, String> cb) {
        search(user, query, offset, limit, "queryTrack", new Parser() {
            @Override
            public void parse(JSONObject json) {
                JSONArray a = array(json, "tracks");
                List<SearchSongItem> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    SearchSongItem item = new SearchSongItem();
                    // id and trackId carry the same value, from "id" or else "trackId".
                    item.id = item.trackId = firstString(o, "id", "trackId");
                    item.artistId = firstString(o, "artistId");
                    item.title = firstString(o, "title");
                    item.artist = firstString(o, "artistName", "artist");
                    item.imageUrl = firstString(o, "imagePath", "imageUrl");
                    out.add(item);
                }
                if (cb != null) cb.onResult(query, out, offset > 0);
            }
        }, sink(cb, query));
    }

    public static void searchPodcasts(NIHeartRadioGetUserInfoItem user, final String query, final int offset, int limit,
                                      boolean more, final KeyedListCallback<SearchPodcastItem, String> cb) {
        search(user, query, offset, limit, "queryTalkShow", new Parser() {
            @Override
            public void parse(JSONObject json) {
                // Podcast results may come under "talkShows" or "podcasts".
                JSONArray a = array(json, "talkShows", "podcasts");
                List<SearchPodcastItem> out = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.optJSONObject(i);
                    SearchPodcastItem item = new SearchPodcastItem();
                    item.showId = firstString(o, "id");
                    item.title = firstString(o, "title", "name");
                    item.artist = firstString(o, "description");
                    item.artUrl = firstString(o, "image", "imageUrl");
                    out.add(item);
                }
                if (cb != null) cb.onResult(query, out, offset > 0);
            }
        }, sink(cb, query));
    }

    // ---------------------------------------------------------------- client and account

    public static void registerRadioClient(final RegisterCallback cb) {
        // Sent with no headers and an empty body; the whole reply is mapped to ClientItem by Gson.
        // A parse error goes to this callback's own onFailure, so both error paths reach
        // onRegisterError.
        PlainHttpClient.getInstance().postStringBodyAsync(IHeartUrls.getRegisterClientUrl(), new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    ClientItem item = gson.fromJson(json(result).toString(), ClientItem.class);
                    if (cb != null) cb.onRegistered(item);
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (cb != null) cb.onRegisterError(error);
            }
        }, null, "");
    }

    /** Creates an account; success is read from the reply's sessionId and profileId. */
    public static void createUser(String email, String password, String zipCode, String birthYear, final SignUpCallback cb) {
        // Sent as a form body: the sign-up fields plus IHeartUrls.deviceId, the fixed deviceName
        // Android and accessTokenType FULL.
        List<NameValue> form = new ArrayList<>();
        form.add(new NameValue("userName", email));
        form.add(new NameValue("password", password));
        form.add(new NameValue("zipCode", zipCode));
        form.add(new NameValue("birthYear", birthYear));
        form.add(new NameValue("deviceId", IHeartUrls.deviceId));
        form.add(new NameValue("deviceName", "Android"));
        form.add(new NameValue("accessTokenType", "FULL"));
        PlainHttpClient.getInstance().postFormBodyAsync(IHeartUrls.getCreateUserUrl(), new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject o = json(result);
                    NIHRSignUpItem item = NIHRSignUpItem.getInstance();
                    item.sessionId = firstString(o, "sessionId");
                    item.profileId = firstString(o, "profileId");
                    item.countryCode = firstString(o, "countryCode");
                    item.accountType = firstString(o, "accountType");
                    // newUser defaults to true when the reply lacks it.
                    item.newUser = o.optBoolean("newUser", true);
                    item.duration = o.optInt("duration", 0);
                    // The error fields are written only when the reply has a firstError object,
                    // and each value also fills the matching errors_ field.
                    JSONObject err = o.optJSONObject("firstError");
                    if (err != null) {
                        item.firstError_description = item.errors_description = firstString(err, "description", "message");
                        item.firstError_code = item.errors_code = err.optInt("code", 0);
                        item.firstError_httpCode = item.errors_httpCode = err.optInt("httpCode", 0);
                    }
                    // Success needs both ids: a reply with a sessionId but no profileId gives
                    // success false, and it still arrives through onSignUp.
                    item.success = item.sessionId.length() > 0 && item.profileId.length() > 0;
                    if (cb != null) cb.onSignUp(item);
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Only the message text is passed on, and it may be null.
                if (cb != null) cb.onSignUpError(error.getMessage());
            }
        }, null, form);
    }
}
