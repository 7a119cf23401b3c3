/*
 * Fetches a browse page from a caller-supplied URL with a GET and hands the parsed
 * BrowseRootCallBack to a listener. A first call passes isRetry false. A non-200 status or a
 * transport failure then triggers TuneInToolUtils.getRefreshToken and one more call with isRetry
 * true. A failure on that second call goes to onError. Any exception thrown while refreshing is
 * caught and reported as an error, so it does not escape the HTTP callback.
 */
package com.zentalia.tuneIn.model.page;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

public class BrowseFllowingModel {
    /**
     * Passed to getWithHeaders for the request, and cast to FragmentActivity before a token
     * refresh, so it must be an activity for the retry path to run.
     */
    private Context context;
    private Gson gson;

    public BrowseFllowingModel(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * Makes at most two requests. For example, if the first reply is 401, the token is refreshed
     * and the method is called again with true; if that reply is also 401, onError receives code
     * 401.
     */
    public void getBrowseFllowingData(boolean isRetry, String url, OnGetBrowseListener onGetBrowseListener) {
        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getBrowseData", "response=" + object);
                if (object == null) {
                    // A null response object is reported as code 500 without a retry.
                    onGetBrowseListener.onError(new Exception("服务器异常"), 500);
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;
                Log.d("getBrowseData", "responseItem.body=" + responseItem.body);
                if (responseItem.code == 200) {
                    // The body is parsed only for status 200; every other status takes the
                    // refresh-and-retry branch.
                    BrowseRootCallBack browseRootCallBack = gson.fromJson(responseItem.body, BrowseRootCallBack.class);
                    onGetBrowseListener.onSuccess(browseRootCallBack);
                } else {
                    if (!isRetry) {
                        try {
                            // A ClassCastException from this cast, or any exception from the
                            // refresh itself, lands in the catch below instead of retrying.
                            TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                            // Passing true bounds the recursion: the nested call reports its
                            // failure instead of refreshing again.
                            getBrowseFllowingData(true, url, onGetBrowseListener);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            // If the refresh throws, the status of the first response is reported,
                            // for example 401.
                            onGetBrowseListener.onError(new Exception("服务器异常"), responseItem.code);
                        }

                    } else {
                        onGetBrowseListener.onError(new Exception("服务器异常"), responseItem.code);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("getBrowseData", "e=" + e);
                if (!isRetry) {
                    try {
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        getBrowseFllowingData(true, url, onGetBrowseListener);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // The original transport exception is reported with code 500 when the
                        // refresh step throws.
                        onGetBrowseListener.onError(e, 500);
                    }
                } else {
                    onGetBrowseListener.onError(e, 500);
                }
            }
        });
    }
}
