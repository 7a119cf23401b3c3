/*
 * get makes one OkHttp request, reads the JSON with Gson and posts either the listing or the
 * failure to the main thread. fetchEntry and fetchEntryPage wrap it: they return the cached
 * listing at once and, when the fresh one arrives, store it in cache. For paged listings they also
 * record in nextPages where the next page lives. Both maps are guarded by the class lock. A
 * load-more needs a first-page fetch before it, because the next-page URL is only known from a
 * fetched page.
 */
package com.galsaza.action.deezer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.galsaza.model.deezer.DeezerContent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches Deezer listings (JSON) by URL. Each fetch first returns what it already holds for the
 * URL, or null, and then delivers the fresh listing to the callback on the main thread.
 */
public class DeezerEntryLoader {

    public interface Callback2<T> {
        void onSuccess(T value);

        void onFailure(Throwable e);
    }

    public interface ResultCallback<T> {
        void onSuccess(T value, boolean isLoadMore);

        void onFailure(Throwable e, boolean isLoadMore);
    }

    /**
     * One shared client, so connections are pooled across fetches. Connecting times out after 10 s
     * and reading after 15 s.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Every callback, success or failure, runs on the main thread, so callbacks may update views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds full listings keyed by the requested URL; for a paged listing it holds only page one.
     * Nothing here removes entries.
     */
    private static final Map<String, DeezerContent> cache = new HashMap<>();
    /** URL of the next page of each paged listing, by the listing's URL */
    private static final Map<String, String> nextPages = new HashMap<>();

    /**
     * A static synchronized method locks the class object, which is the same lock the
     * synchronized(DeezerEntryLoader.class) blocks take.
     */
    public static synchronized DeezerContent getCached(String url) {
        return url == null ? null : cache.get(url);
    }

    public static DeezerContent fetchEntry(final String url, final Callback2<DeezerContent> callback) {
        // Read before the request, so the caller can show the last listing at once. It is null on
        // the first fetch of a URL.
        DeezerContent cached = getCached(url);
        get(url, new Callback2<DeezerContent>() {
            @Override
            public void onSuccess(DeezerContent value) {
                synchronized (DeezerEntryLoader.class) {
                    cache.put(url, value);
                }
                if (callback != null)
                    callback.onSuccess(value);
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null)
                    callback.onFailure(e);
            }
        });
        // Returns before the request completes; fresh data arrives only through the callback.
        return cached;
    }

    /**
     * The first page (isLoadMore false) or the page after the last one fetched for url. When there
     * is no further page the callback gets a listing without entries.
     */
    public static DeezerContent fetchEntryPage(final String url, final boolean isLoadMore,
                                               final ResultCallback<DeezerContent> callback) {
        String pageUrl = url;
        // The next-page URL is stored under the listing's own URL, not under the URL of the page.
        if (isLoadMore) {
            synchronized (DeezerEntryLoader.class) {
                pageUrl = nextPages.get(url);
            }
            // With no stored next page, because page one was never fetched or the last page had no
            // next, the callback gets an empty listing as a success on the main thread. Nothing is
            // requested.
            if (pageUrl == null || pageUrl.length() == 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new DeezerContent(), true);
                    }
                });
                return null;
            }
        }
        // Later pages are never returned from the cache or put into it.
        DeezerContent cached = isLoadMore ? null : getCached(url);
        get(pageUrl, new Callback2<DeezerContent>() {
            @Override
            public void onSuccess(DeezerContent value) {
                synchronized (DeezerEntryLoader.class) {
                    if (!isLoadMore)
                        cache.put(url, value);
                    // The pointer moves on every fetch. Page one with next U2 stores U2; a
                    // load-more fetches U2, and U2's next, U3, replaces it; a last page stores
                    // null.
                    nextPages.put(url, value.entries == null ? null : value.entries.next);
                }
                callback.onSuccess(value, isLoadMore);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailure(e, isLoadMore);
            }
        });
        return cached;
    }

    private static void get(String url, final Callback2<DeezerContent> callback) {
        Request request;
        try {
            // A null or malformed URL makes Request.Builder throw. The failure still arrives
            // later, on the main thread.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            deliverFailure(callback, e);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status fails with a message such as "HTTP 404".
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    final DeezerContent content = new Gson().fromJson(response.body().string(), DeezerContent.class);
                    // Gson gives null for an empty body, which is reported as "empty listing".
                    if (content == null)
                        throw new IOException("empty listing");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(content);
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(callback, e);
                } finally {
                    // The response is closed on every path, which frees the connection for reuse.
                    response.close();
                }
            }
        });
    }

    private static void deliverFailure(final Callback2<DeezerContent> callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
