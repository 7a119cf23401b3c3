/*
 * Every request goes through send, which queues it on one shared OkHttp client and reports exactly
 * one result: onSuccess with the body on a 2xx status, otherwise onFailure. List calls go through
 * loadList, which reads the page's offset and items and turns each entry into a row with
 * parseItems. fetchCategories reads its own entry shape. All URLs are built from the static
 * baseUrl at call time, and TidalUrlBuilder.query adds the paging and the selected speaker's
 * session and country code, so that speaker's account must be saved before any call. The write
 * calls post a form body to the same base.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tidal's web API, read with the session of the account the speaker is signed in with
 * (TidalDataManager). Lists come back as {offset, totalNumberOfItems, items}; each item becomes
 * a TiDalTracksBaseItem (tracks, albums, artists) or a TiDalPlaylistsTracksItem (playlists).
 * Callbacks run on OkHttp's thread.
 */
public class TidalContentApi {

    /** Where the API is served; a run on this machine points it at a local server. */
    public static String baseUrl = "https://api.tidal.com/v1/";
    /**
     * image() turns image ids into paths under this base; like baseUrl it is read at call time, so
     * a change affects only later calls.
     */
    public static String imageUrl = "https://resources.tidal.com/images/";

    /**
     * One client serves every call, so they all share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Answer of a list call; each request ends in exactly one of the two methods.
     */
    public interface TidalTracksCallback {
        /** type is the kind of the rows asked for, offset that of the page. */
        void onSuccess(String type, int offset, List<TiDalTracksBaseItem> items);

        void onFailure(Throwable error);
    }

    /**
     * Answer of a category call: the parsed entries, or the error that stopped the request or its
     * parsing.
     */
    public interface GenresLoadCallback {
        void onGenresLoaded(List<TiDalMainBaseItem> items);

        void onError(Throwable error);
    }

    /**
     * Raw answer of a request: the response text on a 2xx status, otherwise the transport or
     * status error.
     */
    public interface ResultCallback {
        void onSuccess(String result);

        void onFailure(Throwable error);
    }

    private static void get(String url, final ResultCallback callback) {
        send(new Request.Builder().url(url).build(), callback);
    }

    /**
     * Runs the request asynchronously; send never throws, and every outcome reaches the callback.
     */
    private static void send(Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that a failing reply's text can go
                // into the error message. string() reads the whole body and closes it, so it is
                // read only once here, and a missing body counts as empty text.
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful())
                    callback.onSuccess(body);
                else
                    callback.onFailure(new IOException("HTTP " + response.code() + ": " + body));
            }
        });
    }

    /** Cover image of the given size for an image id such as "1a2b-3c". */
    static String image(String id, String size) {
        // org.json's optString gives the text null for a JSON null and empty text for a missing
        // key, so both cases give no URL instead of a broken one.
        if (id == null || id.length() == 0 || "null".equals(id))
            return "";
        // For example, id 1a2b-3c with size S gives imageUrl + "1a2b/3c/S.jpg": every dash in the
        // id becomes a path separator.
        return imageUrl + id.replace('-', '/') + "/" + size + ".jpg";
    }

    /** Reads a list page into rows; type tells which kind of rows they are. */
    static List<TiDalTracksBaseItem> parseItems(JSONArray array, String type, String imageSize) {
        List<TiDalTracksBaseItem> list = new ArrayList<TiDalTracksBaseItem>();
        // A null array gives an empty list, and entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null)
                continue;
            // Entries wrapped as {"item": {...}} are unwrapped, so both wrapped and bare lists
            // fill rows the same way.
            if (o.has("item") && o.optJSONObject("item") != null)
                o = o.optJSONObject("item");
            TiDalTracksBaseItem item;
            // A uuid marks the entry as a playlist. Its image comes from squareImage, or from
            // image when squareImage is missing.
            if (o.has("uuid")) {
                TiDalPlaylistsTracksItem playlist = new TiDalPlaylistsTracksItem();
                playlist.uuid = o.optString("uuid");
                playlist.numberOfTracks = o.optInt("numberOfTracks");
                playlist.imgUrl = image(o.optString("squareImage", o.optString("image")), imageSize);
                item = playlist;
            } else {
                item = new TiDalTracksBaseItem();
                // Missing numbers read as 0 and missing strings as empty text. A track takes its
                // album, album id and cover from its nested album object. Other entries use their
                // own cover, or their picture when there is no cover.
                item.song_id = o.optLong("id");
                item.numberOfTracks = o.optInt("numberOfTracks");
                JSONObject album = o.optJSONObject("album");
                if (album != null) {
                    item.album = album.optString("title");
                    item.album_id = album.optLong("id");
                    item.imgUrl = image(album.optString("cover"), imageSize);
                } else {
                    item.imgUrl = image(o.optString("cover", o.optString("picture")), imageSize);
                }
            }
            // These fields are set after both branches because playlists and other rows share
            // them.
            item.contentType = type;
            item.sourceType = "Tidal";
            // The title falls back to name, since some entries carry a name but no title.
            item.title = o.optString("title", o.optString("name"));
            item.duration = o.optLong("duration");
            JSONObject artist = o.optJSONObject("artist");
            // The artist comes from a single artist object or, failing that, from the first entry
            // of an artists array. With neither, the artist fields stay unset.
            if (artist == null && o.optJSONArray("artists") != null)
                artist = o.optJSONArray("artists").optJSONObject(0);
            if (artist != null) {
                item.artist = artist.optString("name");
                item.Singer_ID = artist.optLong("id");
            }
            list.add(item);
        }
        return list;
    }

    private static void loadList(String url, final String type, final String imageSize, final TidalTracksCallback callback) {
        get(url, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                List<TiDalTracksBaseItem> items;
                int offset;
                // Only the parsing is inside the try. onSuccess is called after it, so an
                // exception thrown by the caller's own onSuccess is not turned into a second,
                // onFailure answer.
                try {
                    JSONObject page = new JSONObject(result);
                    // The offset echoes the page that was served and reads as 0 when it is absent.
                    offset = page.optInt("offset");
                    items = parseItems(page.optJSONArray("items"), type, imageSize);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(type, offset, items);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** The rows of type under {category}/{path}, such as rising/new/tracks. */
    public static void fetchTracks(String category, String path, String type, String imageSize, int offset, int limit,
                                   TidalTracksCallback callback) {
        // The type is lowercased both in the URL and in the type passed to the callback: "Tracks"
        // gives .../tracks and the callback type "tracks".
        loadList(TidalUrlBuilder.buildUrl(category, path, type, offset, limit), type.toLowerCase(), imageSize, callback);
    }

    /**
     * Same request as fetchTracks, with the same argument order.
     */
    public static void requestTracks(String category, String path, String type, String imageSize, int offset, int limit,
                                     TidalTracksCallback callback) {
        fetchTracks(category, path, type, imageSize, offset, limit, callback);
    }

    public static void requestTracksByPath(String category, String path, String type, String imageSize, int offset,
                                           int limit, TidalTracksCallback callback) {
        fetchTracks(category, path, type, imageSize, offset, limit, callback);
    }

    /** The rows of type of the item id under category, such as an artist's albums. */
    public static void requestTracksById(String category, String id, String imageSize, String type, int offset, int limit,
                                         TidalTracksCallback callback) {
        // Here and in loadArtistContent, imageSize comes before type, the reverse of fetchTracks,
        // and id takes the place of path.
        fetchTracks(category, id, type, imageSize, offset, limit, callback);
    }

    public static void loadArtistContent(String category, String id, String imageSize, String type, int offset, int limit,
                                         TidalTracksCallback callback) {
        fetchTracks(category, id, type, imageSize, offset, limit, callback);
    }

    public static void loadGenreContent(String category, String path, String type, String imageSize, int offset, int limit,
                                        TidalTracksCallback callback) {
        fetchTracks(category, path, type, imageSize, offset, limit, callback);
    }

    /** The entries of a browse category (genres, rising, discovery, featured, moods). */
    public static void fetchCategories(String category, final String imageSize, final GenresLoadCallback callback) {
        get(baseUrl + category + TidalUrlBuilder.query(0, 100), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // The request always asks for offset 0 with limit 100, and no further pages are
                // fetched.
                List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
                try {
                    // The reply may be a top-level array or an object with an items array. Any
                    // other object yields no entries, and the result is an empty list.
                    JSONArray array = result.trim().startsWith("[") ? new JSONArray(result)
                            : new JSONObject(result).optJSONArray("items");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // getJSONObject throws on an entry that is not an object, which fails the
                        // whole call through onError, unlike parseItems, which skips such entries.
                        JSONObject o = array.getJSONObject(i);
                        TiDalMainBaseItem item = new TiDalMainBaseItem();
                        item.name = o.optString("name");
                        item.path = o.optString("path");
                        item.id = o.optLong("id");
                        item.imgUrl = image(o.optString("image"), imageSize);
                        item.hasTracks = o.optBoolean("hasTracks");
                        item.hasPlaylists = o.optBoolean("hasPlaylists");
                        item.hasAlbums = o.optBoolean("hasAlbums");
                        item.hasArtists = o.optBoolean("hasArtists");
                        items.add(item);
                    }
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // This is outside the try for the same reason as in loadList.
                callback.onGenresLoaded(items);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public static void fetchGenres(String imageSize, GenresLoadCallback callback) {
        fetchCategories("genres", imageSize, callback);
    }

    /** The user's own playlists. */
    public static void getUserPlaylists(String userId, String type, String sessionId, String imageSize, int offset,
                                        int limit, TidalTracksCallback callback) {
        // The URL is users/{userId}/{type}. Unlike fetchTracks, type is used as given, not
        // lowercased, in both the URL and the callback.
        loadList(baseUrl + "users/" + userId + "/" + type + TidalUrlBuilder.query(offset, limit), type, imageSize, callback);
    }

    /** The user's favourite rows of type (albums, tracks, artists). */
    public static void getUserAlbums(String userId, String type, String sessionId, String imageSize, int offset,
                                     int limit, TidalTracksCallback callback) {
        // The URL is users/{userId}/favorites/{type}, with type passed unchanged as in
        // getUserPlaylists.
        loadList(baseUrl + "users/" + userId + "/favorites/" + type + TidalUrlBuilder.query(offset, limit), type,
                imageSize, callback);
    }

    /** Adds an item to the user's favourites: POST users/{userId}/favorites/{type} with key=value. */
    public static void addTrack(String userId, String type, String key, String value, String sessionId,
                                ResultCallback callback) {
        // query(0, 0) is used here only to carry the session id and country code; offset=0 and
        // limit=0 ride along in the URL.
        String url = baseUrl + "users/" + userId + "/favorites/" + type + TidalUrlBuilder.query(0, 0);
        // The form body holds the single pair key=value, for example id=5 when key is id and value
        // is 5.
        send(new Request.Builder().url(url).post(new FormBody.Builder().add(key, value).build()).build(), callback);
    }

    /** Adds a track to one of the user's playlists: POST playlists/{uuid}/items with trackIds. */
    public static void addToPlaylist(String playlistUuid, String trackId, ResultCallback callback) {
        String url = baseUrl + "playlists/" + playlistUuid + "/items" + TidalUrlBuilder.query(0, 0);
        // The form holds one trackIds pair with the id given.
        send(new Request.Builder().url(url).post(new FormBody.Builder().add("trackIds", trackId).build()).build(),
                callback);
    }
}
