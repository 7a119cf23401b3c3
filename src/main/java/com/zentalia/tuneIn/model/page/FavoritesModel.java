/*
 * Lists, adds and deletes favorites. Each operation follows the same pattern: one request, and on
 * a non-200 status or a transport failure, a token refresh through TuneInToolUtils followed by a
 * single retry with isRetry true. The list URL is UrlUtils.Favorites_List_Url plus
 * TuneInToolUtils.getCommonUrl. Add and delete format the same URL template with the guide id. Add
 * is sent as a POST with a null body and delete as a DELETE, so only the HTTP method tells them
 * apart. Add and delete report just success or error, judged only by status 200.
 */
package com.zentalia.tuneIn.model.page;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnAddorDeleteFavoritesListener;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

public class FavoritesModel {
    /**
     * Needed for the URL suffix, the request headers and the FragmentActivity cast on the refresh
     * path.
     */
    private Context context;
    private Gson gson;

    public FavoritesModel(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * The URL is rebuilt on each invocation, so the retry call recomputes the common suffix after
     * the refresh has been requested.
     */
    public void getFavoritesData(boolean isRetry, OnGetBrowseListener onGetBrowseListener) {
        String url = UrlUtils.Favorites_List_Url + TuneInToolUtils.getCommonUrl(context);
        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    // A null response is reported as code 500 and is not retried.
                    onGetBrowseListener.onError(new Exception("获取失败"), 500);
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;
                if (responseItem.code == 200) {
                    Log.d("FAVORITES_TAG", "body=" + responseItem.body);
                    // Only a 200 body is parsed; the same BrowseRootCallBack type used for browse
                    // pages carries the favorites list.
                    BrowseRootCallBack browseRootCallBack = gson.fromJson(responseItem.body, BrowseRootCallBack.class);
                    onGetBrowseListener.onSuccess(browseRootCallBack);
                } else {
                    if (!isRetry) {
                        // The context must be a FragmentActivity; the cast is not guarded here.
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        getFavoritesData(true, onGetBrowseListener);
                    } else {
                        // After the retry, the failing status code is passed on, for example 401.
                        onGetBrowseListener.onError(new Exception("获取失败"), responseItem.code);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (!isRetry) {
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    getFavoritesData(true, onGetBrowseListener);
                } else {
                    // The transport exception from the second attempt is reported with code 500.
                    onGetBrowseListener.onError(e, 500);
                }

            }
        });
    }

    /**
     * guideId is substituted into Favorites_Add_Or_Delete_Url by String.format, and the common
     * suffix is appended afterwards.
     */
    public void addFavorites(boolean isRetry, String guideId, OnAddorDeleteFavoritesListener onAddorDeleteFavoritesListener) {
        String url = String.format(UrlUtils.Favorites_Add_Or_Delete_Url, guideId) + TuneInToolUtils.getCommonUrl(context);
        Log.d("FAVORITES_TAG", "url=" + url);
        // Sent as a POST with a null body; the guide id in the URL is the only input.
        OkHttpUtils.getInstance().postWithHeaders(context, url, null, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("FAVORITES_TAG", "reponse=" + object);
                if (object == null) {
                    onAddorDeleteFavoritesListener.onError();
                    return;
                }
                OkHttpResponseItem okHttpResponseItem = (OkHttpResponseItem) object;
                Log.d("FAVORITES_TAG", "responseItem=" + okHttpResponseItem.body);
                // Any status other than 200 counts as failure and takes the refresh-and-retry path
                // on the first attempt.
                if (okHttpResponseItem.code == 200) {
                    onAddorDeleteFavoritesListener.onSuccess();
                } else {
                    if (!isRetry) {
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        // Retries with the same guideId and listener, and with isRetry true so
                        // that at most two POSTs are sent.
                        addFavorites(true, guideId, onAddorDeleteFavoritesListener);
                    } else {
                        onAddorDeleteFavoritesListener.onError();
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                if (!isRetry) {
                    // A transport failure on the first attempt also refreshes the token and
                    // retries, the same as a bad status.
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    addFavorites(true, guideId, onAddorDeleteFavoritesListener);
                } else {
                    onAddorDeleteFavoritesListener.onError();
                }

                // This log line runs after the retry has already been issued or onError has been
                // called.
                Log.d("FAVORITES_TAG", "e=" + e);
            }
        });
    }

    /**
     * Uses the same formatted URL as addFavorites; deleteWithHeaders issues a DELETE instead of a
     * POST.
     */
    public void deleteFavorites(boolean isRetry, String guideId, OnAddorDeleteFavoritesListener onAddorDeleteFavoritesListener) {
        String url = String.format(UrlUtils.Favorites_Add_Or_Delete_Url, guideId) + TuneInToolUtils.getCommonUrl(context);
        Log.d("FAVORITES_TAG", "url=" + url);
        OkHttpUtils.getInstance().deleteWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("FAVORITES_TAG", "reponse=" + object);
                if (object == null) {
                    onAddorDeleteFavoritesListener.onError();
                    return;
                }
                OkHttpResponseItem okHttpResponseItem = (OkHttpResponseItem) object;
                Log.d("FAVORITES_TAG", "responseItem=" + okHttpResponseItem.body);
                // As with add, only status 200 is success; the response body is logged but never
                // parsed.
                if (okHttpResponseItem.code == 200) {
                    onAddorDeleteFavoritesListener.onSuccess();
                } else {
                    if (!isRetry) {
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        // The nested call with true keeps the total at two DELETE requests at
                        // most.
                        deleteFavorites(true, guideId, onAddorDeleteFavoritesListener);
                    } else {
                        onAddorDeleteFavoritesListener.onError();
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                if (!isRetry) {
                    // A network error on the first DELETE triggers the same refresh and single
                    // retry as a non-200 reply.
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    deleteFavorites(true, guideId, onAddorDeleteFavoritesListener);
                } else {
                    onAddorDeleteFavoritesListener.onError();
                }
                Log.d("FAVORITES_TAG", "e=" + e);
            }
        });
    }

}
