/*
 * Every request goes through get, which adds render=json to the URL and hands it to OkHttpUtils.
 * fetchItems turns a directory reply into a page item whose children mirror the reply's outline
 * tree, and adds a custom URL entry to the first page. resolveAlbum turns a station's tune reply
 * into an AlbumInfo carrying the first stream found. A parse error, a missing URL and a reply
 * without a stream all arrive through onFailure.
 */
package com.galsaza.action.tune;

import com.galsaza.action.tune.model.TuneConfig;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tunein.TuneInItem;
import com.skin.SkinStrings;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads TuneIn's OPML directory (asked for as JSON) into TuneInItem trees, and resolves a station
 * to its stream. Callbacks run on the main thread.
 */
public class TuneService {

    public interface TuneCallback {
        void onResult(String url, TuneInItem item);

        void onFailure(Throwable error);
    }

    public interface TuneResultCallback {
        void onResult(String url, AlbumInfo info);

        void onFailure(Throwable error);
    }

    /** Key of the entry the first page gets for the custom radio page. */
    public static final String CUSTOM_URL_KEY = "custom_url_key";

    /** Loads one directory page; the result's children are the page's entries. */
    public static void fetchItems(final String url, final TuneCallback callback) {
        get(url, new HttpRequestUtils.ResultCallback<Object>() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(Object responseItem) {
                try {
                    // A cast or JSON error here is caught below and passed to onFailure.
                    JSONObject json = new JSONObject(((OkHttpResponseItem) responseItem).body);
                    TuneInItem page = new TuneInItem();
                    JSONObject head = json.optJSONObject("head");
                    if (head != null) {
                        page.title = head.optString("title", "");
                    }
                    // The page keeps the URL as the caller gave it, without render=json.
                    page.url = url;
                    readOutlines(json.optJSONArray("body"), page);
                    // The comparison uses the URL as passed, so the custom entry is added only
                    // when the caller asks for exactly TUNE_IN_STATIONS_MAIN. It comes after the
                    // outline entries, so it is always last.
                    if (TuneConfig.TUNE_IN_STATIONS_MAIN.equals(url)) {
                        TuneInItem custom = new TuneInItem();
                        custom.key = CUSTOM_URL_KEY;
                        custom.title = SkinStrings.getString("Custom URL");
                        custom.image = "global_images";
                        page.children.add(custom);
                    }
                    // This call is inside the try, so an exception thrown by the caller's onResult
                    // is also passed to onFailure.
                    callback.onResult(url, page);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /** Asks the station's tune URL for its streams and hands back the station with the first one. */
    public static void resolveAlbum(final TuneInItem item, final TuneResultCallback callback) {
        get(item.url, new HttpRequestUtils.ResultCallback<Object>() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(Object responseItem) {
                try {
                    JSONObject json = new JSONObject(((OkHttpResponseItem) responseItem).body);
                    JSONArray body = json.optJSONArray("body");
                    String stream = null;
                    // The loop stops at the first body entry that has a url. For body
                    // [{"text":"a"},{"url":"u1"},{"url":"u2"}] the stream is u1.
                    for (int i = 0; body != null && i < body.length() && stream == null; i++) {
                        stream = body.getJSONObject(i).optString("url", null);
                    }
                    if (stream == null) {
                        callback.onFailure(new Exception("no stream for " + item.url));
                        return;
                    }
                    AlbumInfo info = toAlbumInfo(item);
                    // The stream replaces the tune URL that toAlbumInfo put in playUri.
                    info.playUri = stream;
                    callback.onResult(item.url, info);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /** The station as a track: its name, subtext as artist, logo as cover, tune URL as play URI. */
    public static AlbumInfo toAlbumInfo(TuneInItem item) {
        AlbumInfo info = new AlbumInfo();
        // Null fields become empty text, and creator repeats the artist.
        info.title = item.title == null ? "" : item.title;
        info.artist = item.subtext == null ? "" : item.subtext;
        info.creator = info.artist;
        info.albumArtURI = item.image == null ? "" : item.image;
        info.playUri = item.url == null ? "" : item.url;
        info.sourceType = "TuneIn";
        return info;
    }

    private static void get(String url, HttpRequestUtils.ResultCallback<Object> callback) {
        // A null URL, such as a station item without one, fails at once without sending a request.
        if (url == null) {
            callback.onFailure(new Exception("no url"));
            return;
        }
        // For example, .../Browse.ashx becomes .../Browse.ashx?render=json and
        // .../Browse.ashx?c=music becomes ...&render=json. A URL that already contains render=json
        // is used unchanged.
        String jsonUrl = url.contains("render=json") ? url : url + (url.contains("?") ? "&" : "?") + "render=json";
        OkHttpUtils.getInstance().get(jsonUrl, callback);
    }

    /**
     * Reads depth first: each item gets its own children before it is appended to its parent, so
     * the tree keeps the reply's order.
     */
    private static void readOutlines(JSONArray outlines, TuneInItem parent) {
        for (int i = 0; outlines != null && i < outlines.length(); i++) {
            JSONObject o = outlines.optJSONObject(i);
            if (o == null) {
                continue;
            }
            TuneInItem item = new TuneInItem();
            // title and subtext default to empty text and the other fields to null when absent.
            // The link is read from the upper-case key URL.
            item.title = o.optString("text", "");
            item.type = o.optString("type", null);
            item.url = o.optString("URL", null);
            item.key = o.optString("key", null);
            item.image = o.optString("image", null);
            item.subtext = o.optString("subtext", "");
            item.guideId = o.optString("guide_id", null);
            readOutlines(o.optJSONArray("children"), item);
            parent.children.add(item);
        }
    }
}
