/*
 * Every request carries a Bearer header built from the access token that the login store holds for
 * the speaker's uuid under the current serviceName. List fetches share fetchList, which sends an
 * authorised GET, turns the JSON body into model objects with a Parser for that call, stores the
 * list in a static map, and then calls back. The load methods only read those maps, so they return
 * null until a fetch for that speaker has succeeded. Library and favourite changes are single POST
 * or DELETE requests whose result goes straight to the caller's callback without touching the
 * stored lists.
 */
package com.galsaza.action.rhapsody;

import android.app.Activity;

import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyIdName;
import com.galsaza.model.rhapsody.RhapsodyImage;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's Napster library and favorites, through the Napster web API with the access token
 * of the account the speaker (by uuid) is logged in with. The fetch calls keep the last lists per
 * speaker, which the load calls return without a request.
 */
public class RhapsodyApi {

    /** "Rhapsody" or "AldiLife": the service whose account is used */
    public static String serviceName = "Rhapsody";

    /**
     * Each map keeps the last successful list for each speaker uuid. A new fetch replaces the
     * whole entry, so after paging only the latest page is kept.
     */
    private static final Map<String, List<RhapsodyTrack>> libraryTracks = new HashMap<>();
    private static final Map<String, List<RhapsodyTrack>> favoriteTracks = new HashMap<>();
    private static final Map<String, List<RhapsodyStation>> libraryStations = new HashMap<>();
    private static final Map<String, List<RhapsodyAlbum>> libraryAlbums = new HashMap<>();

    /**
     * The token and serviceName are read on every request, so a new login or a changed service
     * name applies to the next call.
     */
    private static List<HttpClient.NameValue> headers(String uuid) {
        List<HttpClient.NameValue> headers = new ArrayList<>();
        String token = AccountManager.getInstance().getUserInfo(uuid, serviceName).access_token;
        headers.add(new HttpClient.NameValue("Authorization", "Bearer " + token));
        return headers;
    }

    private interface Parser<T> {
        /**
         * A throw here is turned into the caller's onFailure.
         */
        List<T> parse(JSONObject json) throws Exception;
    }

    /**
     * cache and key decide where a successful list is stored. callback may be null, and then the
     * fetch only refreshes the stored list.
     */
    private static <T> void fetchList(String uuid, String url, final Map<String, List<T>> cache, final String key,
                                      final Parser<T> parser, final RhapsodyCallbacks.ListCallback<T> callback) {
        PlainHttpClient.getInstance().getWithHeadersAsync(headers(uuid), url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<T> list;
                try {
                    // The result is cast to HttpResult and its message is parsed as the JSON body.
                    // A body that can't be parsed goes to this callback's own onFailure, so the
                    // stored list stays as it was.
                    list = parser.parse(new JSONObject(((HttpResult) result).message));
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                // The write locks RhapsodyApi.class, the same lock that the static synchronized
                // cached method takes, so a write from the HTTP callback and a read never touch a
                // map at once.
                synchronized (RhapsodyApi.class) {
                    cache.put(key, list);
                }
                if (callback != null)
                    callback.onSuccess(list);
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null)
                    callback.onFailure(error);
            }
        });
    }

    private static synchronized <T> List<T> cached(Map<String, List<T>> cache, String key) {
        return cache.get(key);
    }

    /**
     * Turns each track row into nested model objects: the artist comes from artistId and
     * artistName, the album from albumId and albumName, and the album's artistName repeats the
     * track's artist. Entries that are not objects are skipped, and a missing key gives "".
     */
    private static List<RhapsodyTrack> parseTracks(JSONArray array) {
        List<RhapsodyTrack> tracks = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null)
                continue;
            RhapsodyTrack track = new RhapsodyTrack();
            track.trackId = o.optString("id");
            track.title = o.optString("name");
            track.artist = new RhapsodyArtist();
            track.artist.artistId = o.optString("artistId");
            track.artist.name = o.optString("artistName");
            track.album = new RhapsodyAlbum();
            track.album.albumId = o.optString("albumId");
            track.album.title = o.optString("albumName");
            track.album.artistName = track.artist.name;
            tracks.add(track);
        }
        return tracks;
    }

    public static List<RhapsodyTrack> loadLibraryTracks(String uuid, int limit, int offset) {
        return cached(libraryTracks, uuid);
    }

    public static void fetchLibraryTracksPage(String uuid, int limit, int offset, RhapsodyCallbacks.ListCallback<RhapsodyTrack> callback) {
        // The tracks of this page replace whatever is stored for this uuid.
        fetchList(uuid, RhapsodyUrls.libraryTracks(limit, offset), libraryTracks, uuid, new Parser<RhapsodyTrack>() {
            @Override
            public List<RhapsodyTrack> parse(JSONObject json) {
                return parseTracks(json.optJSONArray("tracks"));
            }
        }, callback);
    }

    /** The flag is not looked at; the call is the same as the four-argument one. */
    public static void fetchLibraryTracksPage(String uuid, int limit, int offset, RhapsodyCallbacks.ListCallback<RhapsodyTrack> callback, boolean append) {
        fetchLibraryTracksPage(uuid, limit, offset, callback);
    }

    public static List<RhapsodyTrack> loadFavoriteTracks(String uuid, int limit, int offset) {
        return cached(favoriteTracks, uuid);
    }

    public static void fetchFavoriteTracks(String uuid, int limit, int offset, RhapsodyCallbacks.ListCallback<RhapsodyTrack> callback, boolean append) {
        fetchList(uuid, RhapsodyUrls.favorites(limit, offset), favoriteTracks, uuid, new Parser<RhapsodyTrack>() {
            @Override
            public List<RhapsodyTrack> parse(JSONObject json) {
                // The tracks sit at favorites.data.tracks; if any level is missing, the result is
                // an empty list.
                JSONObject favorites = json.optJSONObject("favorites");
                JSONObject data = favorites == null ? null : favorites.optJSONObject("data");
                return parseTracks(data == null ? null : data.optJSONArray("tracks"));
            }
        }, callback);
    }

    public static List<RhapsodyStation> loadLibraryStations(String uuid) {
        return cached(libraryStations, uuid);
    }

    public static void fetchAllStationsInLibrary(String uuid, RhapsodyCallbacks.ListCallback callback) {
        fetchList(uuid, RhapsodyUrls.libraryStations(), libraryStations, uuid, new Parser<RhapsodyStation>() {
            @Override
            public List<RhapsodyStation> parse(JSONObject json) {
                List<RhapsodyStation> stations = new ArrayList<>();
                JSONArray array = json.optJSONArray("stations");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null)
                        continue;
                    RhapsodyStation station = new RhapsodyStation();
                    station.stationId = o.optString("id");
                    station.name = o.optString("name");
                    station.title = station.name;
                    // optString stores the artists value as text, whatever JSON type it has.
                    station.artistName = o.optString("artists");
                    JSONArray links = o.optJSONArray("images");
                    // Only the url of the first image is kept; with no images, the station's image
                    // stays unset.
                    JSONObject image = links == null ? null : links.optJSONObject(0);
                    if (image != null) {
                        station.image = new RhapsodyImage();
                        station.image.url = image.optString("url");
                    }
                    stations.add(station);
                }
                return stations;
            }
        }, callback);
    }

    public static List<RhapsodyAlbum> loadLibraryAlbums(String uuid) {
        return cached(libraryAlbums, uuid);
    }

    public static void fetchAllAlbumsInLibrary(String uuid, RhapsodyCallbacks.ListCallback callback) {
        fetchList(uuid, RhapsodyUrls.libraryAlbums(), libraryAlbums, uuid, new Parser<RhapsodyAlbum>() {
            @Override
            public List<RhapsodyAlbum> parse(JSONObject json) {
                List<RhapsodyAlbum> albums = new ArrayList<>();
                JSONArray array = json.optJSONArray("albums");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null)
                        continue;
                    RhapsodyAlbum album = new RhapsodyAlbum();
                    album.albumId = o.optString("id");
                    album.title = o.optString("name");
                    album.artistName = o.optString("artistName");
                    albums.add(album);
                }
                return albums;
            }
        }, callback);
    }

    public static void fetchAllAlbumsInLibrary(String uuid, RhapsodyCallbacks.ListCallback callback, boolean append) {
        fetchAllAlbumsInLibrary(uuid, callback);
    }

    /** Adds a track to the library. */
    public static void addFavoriteTrack(String uuid, String trackId, HttpClient.ResultCallback callback) {
        // POST with an empty body; the id is carried in the URL that RhapsodyUrls builds.
        PlainHttpClient.getInstance().postStringBodyAsync(RhapsodyUrls.addLibraryTrack(trackId),
                callback, headers(uuid), "");
    }

    /** Removes a track from the library. */
    public static void removePlaylistItem(String uuid, String trackId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().deleteWithHeadersAsync(headers(uuid), RhapsodyUrls.libraryTrack(trackId), callback);
    }

    /** Adds a track to the favorites. */
    public static void addTrackToFavorites(String uuid, Activity activity, String trackId, HttpClient.ResultCallback callback) {
        // The track id goes into a one-entry favorites array as the JSON request body.
        String body = "{\"favorites\":[{\"id\":\"" + trackId + "\"}]}";
        PlainHttpClient.getInstance().postStringBodyAsync(RhapsodyUrls.addFavorite(), callback, headers(uuid), body);
    }

    /** Removes a track from the favorites. */
    public static void unfollowArtist(String uuid, String trackId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().deleteWithHeadersAsync(headers(uuid), RhapsodyUrls.favorite(trackId), callback);
    }

    /** Whether a track is a favorite; the result's message is the status reply. */
    public static void removeFavoriteTrack(String uuid, String trackId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().getWithHeadersAsync(headers(uuid), RhapsodyUrls.favoriteStatus(trackId), callback);
    }

    /** Adds a station to the library. */
    public static void followAlbum(String uuid, String stationId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().postStringBodyAsync(RhapsodyUrls.addLibraryStation(stationId),
                callback, headers(uuid), "");
    }

    /** Removes a station from the library. */
    public static void unfollowAlbum(String uuid, String stationId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().deleteWithHeadersAsync(headers(uuid), RhapsodyUrls.libraryStation(stationId), callback);
    }

    /** Adds an album to the library. */
    public static void followPlaylist(String uuid, String albumId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().postStringBodyAsync(RhapsodyUrls.addLibraryAlbum(albumId),
                callback, headers(uuid), "");
    }

    /** Removes an album from the library. */
    public static void unfollowPlaylist(String uuid, String albumId, HttpClient.ResultCallback callback) {
        PlainHttpClient.getInstance().deleteWithHeadersAsync(headers(uuid), RhapsodyUrls.libraryAlbum(albumId), callback);
    }

    /** The tracks listed at a catalog or library URL (a "tracks" array). */
    public static void fetchTracks(String uuid, String url, final RhapsodyCallbacks.ListCallback<RhapsodyTrack> callback) {
        // A new map is made for each call, so the parsed list is stored under the url and then
        // dropped. No load method ever returns these lists.
        fetchList(uuid, url, new HashMap<String, List<RhapsodyTrack>>(), url, new Parser<RhapsodyTrack>() {
            @Override
            public List<RhapsodyTrack> parse(JSONObject json) {
                return parseTracks(json.optJSONArray("tracks"));
            }
        }, callback);
    }

    /** Id and name of each entry of the named array at url (artists, playlists). */
    public static void fetchNamed(String uuid, String url, final String arrayName,
                                  final RhapsodyCallbacks.ListCallback<RhapsodyIdName> callback) {
        // arrayName picks the array, such as artists. Only the id and name of each object are
        // copied, other keys are ignored, and entries that are not objects are skipped.
        fetchList(uuid, url, new HashMap<String, List<RhapsodyIdName>>(), url, new Parser<RhapsodyIdName>() {
            @Override
            public List<RhapsodyIdName> parse(JSONObject json) {
                List<RhapsodyIdName> list = new ArrayList<>();
                JSONArray array = json.optJSONArray(arrayName);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null)
                        continue;
                    RhapsodyIdName item = new RhapsodyIdName();
                    item.id = o.optString("id");
                    item.name = o.optString("name");
                    list.add(item);
                }
                return list;
            }
        }, callback);
    }
}
