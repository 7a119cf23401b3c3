/*
 * Fetches Ximalaya open-API pages asynchronously and turns their JSON into ximalaya_new models.
 * Each public request picks a URL builder, a JSON array name and a model class, then goes through
 * tags or page; both give get a Parser and an ErrorSink. get decodes the body and runs the parser,
 * and list converts each JSON entry with the shared Gson. Any failure along the way reaches the
 * callback's onFailure.
 */
package com.galsaza.action.ximalaya;

import com.google.gson.Gson;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;
import com.galsaza.utils.http.PlainHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Client of the Ximalaya open API at host (a setting). Replies are JSON whose field names are
 * those of the ximalaya_new models; they arrive on the main thread.
 */
public class XmlyApi {
    /**
     * Read each time a URL is built, so a change affects only later requests.
     */
    public static String host = "https://api.ximalaya.com";
    /**
     * One Gson for every reply; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    public static String getCategoriesUrl() {
        return host + "/categories/list";
    }

    public static String getTagListUrl(long categoryId) {
        return host + "/v2/tags/list?category_id=" + categoryId + "&type=0";
    }

    /**
     * Only the tag is URL-encoded, so a tag "a b" is sent as "a+b".
     */
    public static String getTagAlbumsUrl(long categoryId, String tag, int page, int count) {
        return host + "/v2/albums/list?category_id=" + categoryId + "&tag_name=" + enc(tag) + "&calc_dimension=1&page=" + page + "&count=" + count;
    }

    /**
     * A null or empty sort becomes asc: albumId 5, null sort, page 1, count 20 gives
     * album_id=5&sort=asc&page=1&count=20.
     */
    public static String getAlbumTracksUrl(long albumId, String sort, int page, int count) {
        return host + "/albums/browse?album_id=" + albumId + "&sort=" + (sort == null || sort.isEmpty() ? "asc" : sort) + "&page=" + page + "&count=" + count;
    }

    /** type 1 national, 2 provincial, 3 network radios. */
    public static String getZhiboStationUrl(int type, int provinceCode, int page, int count) {
        return host + "/live/radios?radio_type=" + type + "&province_code=" + provinceCode + "&page=" + page + "&count=" + count;
    }

    /**
     * Any exception while encoding yields an empty string, so the URL still builds.
     */
    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A track duration in seconds, from its decimal text; 0 when it isn't a number. */
    public static long parseDuration(String seconds) {
        // Surrounding blanks are allowed: " 42 " gives 42, while "4.5", other text or null give 0.
        try {
            return Long.parseLong(seconds.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A creation time in epoch milliseconds as yyyy-MM-dd. */
    public static String formatCreatedTime(long millis) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe; the date is in
        // the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * Sends url asynchronously; the reply bytes are read as UTF-8 and trimmed, which lets tags
     * test the first character for an array.
     */
    private static void get(String url, final Parser parser, final ErrorSink sink) {
        PlainHttpClient.getInstance().getAsync(url, new HttpClient.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A result that is not an HttpResult, a parse error, or an exception thrown by
                    // the caller's onSuccess inside parse all reach sink, so they surface through
                    // onFailure.
                    parser.parse(new String(((HttpResult) result).body, "UTF-8").trim());
                } catch (Exception e) {
                    sink.error(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                sink.error(error);
            }
        });
    }

    private interface Parser {
        void parse(String body) throws Exception;
    }

    private interface ErrorSink {
        void error(Throwable e);
    }

    /**
     * A null array gives an empty list. Each element must be a JSON object; it is turned back into
     * text and parsed by Gson as type, keeping the array's order.
     */
    private static <T extends XmlyNewBaseItem> List<XmlyNewBaseItem> list(JSONArray a, Class<T> type) {
        List<XmlyNewBaseItem> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            out.add(gson.fromJson(a.optJSONObject(i).toString(), type));
        return out;
    }

    private static void tags(String url, final Class<? extends XmlyNewBaseItem> type, final XmlyTagListCallback cb) {
        get(url, new Parser() {
            @Override
            public void parse(String body) throws Exception {
                // Accepts either a bare array or an object holding a categories array; an object
                // without that field gives an empty list.
                JSONArray a = body.startsWith("[") ? new JSONArray(body) : new JSONObject(body).optJSONArray("categories");
                cb.onSuccess(list(a, type));
            }
        }, new ErrorSink() {
            @Override
            public void error(Throwable e) {
                cb.onFailure(e);
            }
        });
    }

    private static void page(String url, final String arrayName, final Class<? extends XmlyNewBaseItem> type,
                             final XmlyAlbumListCallback cb) {
        get(url, new Parser() {
            @Override
            public void parse(String body) throws Exception {
                // The body is parsed twice: as a JSONObject to reach the entry array, and by Gson
                // as a whole page for its paging fields.
                JSONObject o = new JSONObject(body);
                XmlyNewAlbumListItem page = gson.fromJson(body, XmlyNewAlbumListItem.class);
                List<XmlyNewBaseItem> items = list(o.optJSONArray(arrayName), type);
                // Hot album entries get albumId from each element's id; index i of items matches
                // index i of the array because list keeps order.
                if (type == XmlyNewAlbumListHotItem.class) {
                    JSONArray a = o.optJSONArray(arrayName);
                    for (int i = 0; i < items.size(); i++)
                        ((XmlyNewAlbumListHotItem) items.get(i)).albumId = a.optJSONObject(i).optLong("id");
                }
                cb.onSuccess(page, items);
            }
        }, new ErrorSink() {
            @Override
            public void error(Throwable e) {
                cb.onFailure(e);
            }
        });
    }

    public static void getCategories(XmlyTagListCallback cb) {
        tags(getCategoriesUrl(), XmlyNewCategoriesListItem.class, cb);
    }

    public static void getTagList(long categoryId, XmlyTagListCallback cb) {
        tags(getTagListUrl(categoryId), XmlyNewTagListItem.class, cb);
    }

    public static void getTagAlbums(long categoryId, String tag, int page, int count, XmlyAlbumListCallback cb) {
        // Albums come from the albums array as XmlyNewAlbumListHotItem with albumId filled in.
        page(getTagAlbumsUrl(categoryId, tag, page, count), "albums", XmlyNewAlbumListHotItem.class, cb);
    }

    public static void getAlbumTracks(long albumId, String sort, int page, int count, XmlyAlbumListCallback cb) {
        page(getAlbumTracksUrl(albumId, sort, page, count), "tracks", XmlyNewAlbumListDetailItem.class, cb);
    }

    public static void requestZhiboStations(int type, int provinceCode, int page, int count, XmlyAlbumListCallback cb) {
        page(getZhiboStationUrl(type, provinceCode, page, count), "radios", XmlyNewZhiboStationItemInfo.class, cb);
    }
}
