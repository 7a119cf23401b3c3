/*
 * Two paths meet here. Account calls go to a DeviceService and turn its Map reply into a
 * QobuzGetUserInfoItem through userInfoReply; login chains loginUser into queryUserInfo, so
 * success means the speaker reports a logged-in account. Every web call goes through call, which
 * appends the app id and the stored user's token and sends a GET on the one shared client. It then
 * hands the parsed JSON to a Reader chosen by the public method: itemsOf for lists, NOTHING for
 * writes, or an inline reader for single-object replies. The token is read from QobuzPrefs on each
 * call.
 */
package com.galsaza.action.qobuz;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Qobuz account: signing in and reading the account go through the speaker (a UPnP action
 * whose "Result" is JSON); the catalogue, favourites and playlists are Qobuz's web API, called
 * with the app id and the signed-in user's token. Replies are read into the qobuz models by
 * field name, nested objects flattened with "_" (artist.name into artist_name). Callbacks run
 * off the main thread.
 */
public class QobuzAccountAction {

    /** Where the API is served; a run on this machine points it at a local server. */
    public static String baseUrl = "http://www.qobuz.com/api.json/0.2/";

    /**
     * One client serves every web call, so its connection pool and dispatcher are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Used by the account calls through the speaker; when onSuccess comes from userInfoReply, the
     * item's msg is never empty.
     */
    public interface LoginCallback {
        void onSuccess(QobuzGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    /**
     * status is the HTTP code of the reply, or 0 when no reply arrived. A 2xx reply whose body
     * can't be read also comes here, with its own code.
     */
    public interface QobuzActionCallback {
        void onSuccess(List<QobuzBaseItem> list);

        void onFailure(Throwable error, int status);
    }

    /** Reads one API reply into the list the caller gets. */
    private interface Reader {
        /**
         * A throw here fails the whole call with the response's code, so the caller never gets a
         * partial list.
         */
        List<QobuzBaseItem> read(JSONObject reply) throws Exception;
    }

    // ---- account, through the speaker

    private static String resultOf(Map map) {
        // A null map or a missing Result both give "". That makes new JSONObject throw in
        // userInfoReply, and the reply then ends as a not-login item.
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /**
     * Any successful speaker reply becomes onSuccess, even one whose Result can't be parsed, so
     * callers must check msg to learn the login state.
     */
    private static ResponseCallback userInfoReply(final LoginCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                QobuzGetUserInfoItem item = new QobuzGetUserInfoItem();
                try {
                    // The Result text is JSON; its keys land on public fields of the item with the
                    // same names, and fill flattens nested objects.
                    fill(item, new JSONObject(resultOf(map)), "");
                } catch (Exception e) {
                    // A parse error is only logged. Fields that fill set before the error keep
                    // their values, and the item is still delivered.
                    e.printStackTrace();
                }
                // Example: a Result of {} or unreadable text leaves msg null, so msg becomes
                // Not_Login, and login then treats the reply as failed because it is not LOGIN.
                if (item.msg == null || item.msg.length() == 0)
                    item.msg = QobuzGetUserInfoItem.Not_Login;
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                // The speaker's cause is not passed on; callers always get this fixed message.
                callback.onFailure(new Exception("Get User Info Failed."));
            }
        };
    }

    /** A reply that can't be read, or has no msg, counts as "not login". */
    public static void getUserInfo(DeviceService service, String source, LoginCallback callback) {
        // The caller supplies the service here and it is checked for null, while login looks the
        // service up itself.
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.queryUserInfo(source, userInfoReply(callback));
    }

    /** Signs the selected speaker in, then reads the account it holds; any other reply is a failure. */
    public static void login(final String source, String username, String password, String code,
                             final LoginCallback callback) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        // The service is found in CallbackRegistry by the selected device's uuid. With no selected
        // device or no registered service, the call fails at once and nothing is contacted.
        final DeviceService service = device == null ? null : CallbackRegistry.getInstance().get(device.uuid);
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        // Success of loginUser only means the speaker answered; the account is confirmed by the
        // queryUserInfo that follows.
        service.loginUser(source, username, password, code, "", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                service.queryUserInfo(source, userInfoReply(new LoginCallback() {
                    @Override
                    public void onSuccess(QobuzGetUserInfoItem item) {
                        // Only a msg equal to LOGIN counts as logged in, so the Not_Login value
                        // that userInfoReply puts in place of a missing msg ends in failure.
                        if (QobuzGetUserInfoItem.LOGIN.equals(item.msg))
                            callback.onSuccess(item);
                        else
                            callback.onFailure(new Exception("User Login Failed."));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error);
                    }
                }));
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(new Exception("User Login Failed."));
            }
        });
    }

    // ---- web API

    private static String enc(String s) {
        try {
            // Null is encoded as an empty value, so a missing id gives key= in the query rather
            // than key=null.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GET {baseUrl}{method}?{params}&app_id=..&user_auth_token=.. */
    private static void call(String method, String params, final Reader reader, final QobuzActionCallback callback) {
        // The token is read on every call, so a new login takes effect on the next request. With
        // no stored user, the request goes out with an empty token.
        QobuzGetUserInfoItem user = QobuzPrefs.getInstance().loadUserInfoForDevice();
        String token = user == null ? "" : user.auth_token;
        // params must not be null. Example: method album/get with params album_id=7 gives baseUrl
        // + album/get?album_id=7&app_id=..&user_auth_token=..; empty params skip the extra '&'.
        String url = baseUrl + method + "?" + (params.length() > 0 ? params + "&" : "")
                + "app_id=" + enc(QobuzConfig.appId) + "&user_auth_token=" + enc(token);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Status 0 marks a failure with no HTTP reply at all, such as a lost connection.
                callback.onFailure(e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that an error reply's text becomes
                // the IOException message. string() consumes and closes the body, so it is read
                // only once.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    callback.onFailure(new IOException(body), response.code());
                    return;
                }
                List<QobuzBaseItem> list;
                try {
                    // A body that is not JSON object text fails here with the reply's code even
                    // though that code is 2xx, and so does any exception from the reader.
                    list = reader.read(new JSONObject(body));
                } catch (Exception e) {
                    callback.onFailure(e, response.code());
                    return;
                }
                // onSuccess sits outside the try, so an exception thrown in the caller's code is
                // never turned into onFailure.
                callback.onSuccess(list);
            }
        });
    }

    /** Sets the item's fields named as the reply's keys; nested objects go in as prefix_key. */
    static void fill(Object item, JSONObject o, String prefix) {
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = o.opt(key);
            if (value instanceof JSONObject) {
                // Example: {"artist":{"name":"X"}} with prefix "" recurses with prefix artist_ and
                // sets the field artist_name; each deeper level adds to the prefix, so a.b.c lands
                // on a_b_c.
                fill(item, (JSONObject) value, prefix + key + "_");
                continue;
            }
            // A JSON null leaves the field's current value as it is, instead of writing the text
            // "null".
            if (value == JSONObject.NULL)
                continue;
            try {
                // getField finds only public fields, inherited ones included, so private fields
                // are never set and are treated like missing ones.
                Field f = item.getClass().getField(prefix + key);
                Class<?> t = f.getType();
                // A String field takes the text of any value, so numbers and arrays are stored as
                // their JSON text. int, long and boolean fields get 0 or false when the value
                // can't be converted, and fields of any other type are left alone.
                if (t == String.class)
                    f.set(item, String.valueOf(value));
                else if (t == int.class)
                    f.setInt(item, o.optInt(key));
                else if (t == long.class)
                    f.setLong(item, o.optLong(key));
                else if (t == boolean.class)
                    f.setBoolean(item, o.optBoolean(key));
            } catch (NoSuchFieldException e) {
                // a key the model does not keep
            } catch (Exception e) {
                // Other reflection errors are logged, and the loop goes on with the next key.
                e.printStackTrace();
            }
        }
    }

    /** The items of reply[section].items as instances of type. */
    static List<QobuzBaseItem> items(JSONObject reply, String section, Class<? extends QobuzBaseItem> type)
            throws Exception {
        List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
        // A null section reads items from the top of the reply. A missing section or a missing
        // items array gives an empty list, not an error.
        JSONObject part = section == null ? reply : reply.optJSONObject(section);
        JSONArray array = part == null ? null : part.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // type needs an accessible no-argument constructor. A failed newInstance, or an entry
            // of items that is not an object, fails the whole call.
            QobuzBaseItem item = type.newInstance();
            fill(item, array.getJSONObject(i), "");
            list.add(item);
        }
        return list;
    }

    /**
     * Binds the section and the item class into a Reader, so each list call states the shape of
     * its reply in one line.
     */
    private static Reader itemsOf(final String section, final Class<? extends QobuzBaseItem> type) {
        return new Reader() {
            @Override
            public List<QobuzBaseItem> read(JSONObject reply) throws Exception {
                return items(reply, section, type);
            }
        };
    }

    /**
     * Used for write calls. The body must still be JSON to reach onSuccess, but its content is
     * dropped and the list is always empty.
     */
    private static final Reader NOTHING = new Reader() {
        @Override
        public List<QobuzBaseItem> read(JSONObject reply) {
            return new ArrayList<QobuzBaseItem>();
        }
    };

    /**
     * The item class is chosen by the prefix of the favourites type: artists gives
     * SearchArtistsItem, tracks gives SearchTracksItem, playlists gives QobuzPlaylistItem, and
     * anything else, albums included, gives SearchAlbumsItem. section must not be null.
     */
    private static Class<? extends QobuzBaseItem> typeOf(String section) {
        if (section.startsWith("artist"))
            return SearchArtistsItem.class;
        if (section.startsWith("track"))
            return SearchTracksItem.class;
        if (section.startsWith("playlist"))
            return QobuzPlaylistItem.class;
        return SearchAlbumsItem.class;
    }

    /** Featured albums of a kind, such as new-releases. */
    public static void loadFeatured(String type, QobuzActionCallback callback) {
        // The list is read from reply.albums.items; offset 0 and limit 50 are fixed, so only the
        // first page comes back.
        call("album/getFeatured", "type=" + enc(type) + "&offset=0&limit=50", itemsOf("albums", QobuzNewReleasesItem.class),
                callback);
    }

    /** An album with its tracks, as one NewReleaseDetailItem. */
    public static void loadDetailById(String albumId, QobuzActionCallback callback) {
        // The album's own keys fill mAlbumInfoItem, flattened the same way, and reply.tracks.items
        // become its track list. The list with one element fits the shared callback's signature.
        call("album/get", "album_id=" + enc(albumId) + "&offset=0&limit=500", new Reader() {
            @Override
            public List<QobuzBaseItem> read(JSONObject reply) throws Exception {
                NewReleaseDetailItem detail = new NewReleaseDetailItem();
                fill(detail.mAlbumInfoItem, reply, "");
                detail.mTracksList = items(reply, "tracks", NewReleaseDetailTracks.class);
                List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
                list.add(detail);
                return list;
            }
        }, callback);
    }

    /** New albums of the genre. */
    public static void loadSimilarAlbums(int genreId, int offset, int limit, QobuzActionCallback callback) {
        // genreId goes in as a plain number; offset and limit let the caller page through the new
        // releases.
        call("album/getFeatured", "type=new-releases&genre_id=" + genreId + "&offset=" + offset + "&limit=" + limit,
                itemsOf("albums", QobuzNewReleasesItem.class), callback);
    }

    /** type is the id list's name: album_ids, artist_ids or track_ids. */
    public static void addFavorite(String type, String ids, QobuzActionCallback callback) {
        // Example: type album_ids with ids 12,34 sends album_ids=12%2C34. type itself is not
        // encoded, so it must already be a plain key.
        call("favorite/create", type + "=" + enc(ids), NOTHING, callback);
    }

    public static void deleteFavorite(String type, String ids, QobuzActionCallback callback) {
        call("favorite/delete", type + "=" + enc(ids), NOTHING, callback);
    }

    public static void addFavoriteItem(String type, String id, QobuzActionCallback callback) {
        addFavorite(type, id, callback);
    }

    public static void removeFavoriteItem(String type, String id, QobuzActionCallback callback) {
        deleteFavorite(type, id, callback);
    }

    /** The user's favourites of a kind, as getFavorites. */
    public static void loadList(String type, QobuzActionCallback callback) {
        getFavorites(type, callback);
    }

    /** The user's favourites of a kind: albums, artists or tracks, as search items. */
    public static void getFavorites(String type, QobuzActionCallback callback) {
        // type is both the reply section and, through typeOf, the item class; for example, artists
        // reads reply.artists.items as SearchArtistsItem.
        call("favorite/getUserFavorites", "type=" + enc(type) + "&offset=0&limit=500", itemsOf(type, typeOf(type)),
                callback);
    }

    /** The user's playlists, with or without the featured ones. */
    public static void getUserPlaylists(boolean featured, QobuzActionCallback callback) {
        // With featured false, no filter parameter is sent.
        call("playlist/getUserPlaylists", "offset=0&limit=500" + (featured ? "&filter=featured" : ""),
                itemsOf("playlists", QobuzPlaylistItem.class), callback);
    }

    public static void subscribePlaylist(String playlistId, QobuzActionCallback callback) {
        call("playlist/subscribe", "playlist_id=" + enc(playlistId), NOTHING, callback);
    }

    public static void unsubscribePlaylist(String playlistId, QobuzActionCallback callback) {
        call("playlist/unsubscribe", "playlist_id=" + enc(playlistId), NOTHING, callback);
    }

    public static void deletePlaylist(String playlistId, QobuzActionCallback callback) {
        call("playlist/delete", "playlist_id=" + enc(playlistId), NOTHING, callback);
    }

    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative,
                                      QobuzActionCallback callback) {
        // The two flags go in as the text true or false.
        call("playlist/update", "playlist_id=" + enc(playlistId) + "&name=" + enc(name) + "&is_public=" + isPublic
                + "&is_collaborative=" + isCollaborative, NOTHING, callback);
    }

    /** Adds tracks (ids separated by commas) to one of the user's playlists. */
    public static void addTracksToPlaylist(String playlistId, String trackIds, QobuzActionCallback callback) {
        call("playlist/addTracks", "playlist_id=" + enc(playlistId) + "&track_ids=" + enc(trackIds), NOTHING, callback);
    }

    /** A playlist's tracks (extra is "tracks"). */
    public static void getPlaylistTracks(String extra, String playlistId, int offset, int limit,
                                         QobuzActionCallback callback) {
        // extra is both a request parameter and the reply section; with tracks, the items come
        // from reply.tracks.items as PlaylistDetailItem.
        call("playlist/get", "playlist_id=" + enc(playlistId) + "&extra=" + enc(extra) + "&offset=" + offset
                + "&limit=" + limit, itemsOf(extra, PlaylistDetailItem.class), callback);
    }

    /** An artist with its albums (extra is "albums"), as one ArtistAlbumItem. */
    public static void getArtist(String artistId, String extra, int offset, int limit, QobuzActionCallback callback) {
        call("artist/get", "artist_id=" + enc(artistId) + "&extra=" + enc(extra) + "&offset=" + offset + "&limit="
                + limit, new Reader() {
            @Override
            public List<QobuzBaseItem> read(JSONObject reply) throws Exception {
                ArtistAlbumItem artist = new ArtistAlbumItem();
                fill(artist, reply, "");
                // fill sets name from the reply's name key, and that value is copied into artist.
                // The albums always come from reply.albums.items, whatever extra was sent.
                artist.artist = artist.name;
                artist.mArtistAlbumTrackses = items(reply, "albums", ArtistAlbumTracks.class);
                List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
                list.add(artist);
                return list;
            }
        }, callback);
    }

    public static void getSimilarArtists(String artistId, int offset, int limit, QobuzActionCallback callback) {
        // Reads reply.artists.items as SimilarArtistItem.
        call("artist/getSimilarArtists", "artist_id=" + enc(artistId) + "&offset=" + offset + "&limit=" + limit,
                itemsOf("artists", SimilarArtistItem.class), callback);
    }
}
