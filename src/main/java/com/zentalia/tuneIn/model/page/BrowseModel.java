/*
 * Fetches a browse page from a caller-supplied URL with a GET and delivers the parsed
 * BrowseRootCallBack to a listener. On a non-200 status or a transport failure, the first attempt
 * (isRetry false) refreshes the token through TuneInToolUtils and calls itself once with isRetry
 * true. The second attempt reports failures straight to onError. The refresh step is not wrapped
 * in try/catch, so any exception it throws propagates out of the HTTP callback.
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

public class BrowseModel {
    /**
     * Used for the request headers and cast to FragmentActivity before a refresh, so callers must
     * pass an activity.
     */
    private Context context;
    private Gson gson;

    public BrowseModel(Context context) {
        this.context = context;
        gson = new Gson();
    }


    /**
     * Makes at most two requests. For example, a 403 on the first try leads to a refresh and a
     * second GET; a second 403 reaches onError with code 403.
     */
    public void getBrowseData(boolean isRetry, String url, OnGetBrowseListener onGetBrowseListener) {
        Log.d("getBrowseData", "url=" + url);
        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getBrowseData", "response=" + object);
                if (object == null) {
                    // A null response skips the retry logic entirely and reports code 500.
                    onGetBrowseListener.onError(new Exception("服务器异常"), 500);
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;
                Log.d("getBrowseData", "responseItem.body=" + responseItem.body);
                if (responseItem.code == 200) {
                    BrowseRootCallBack browseRootCallBack = gson.fromJson(responseItem.body, BrowseRootCallBack.class);
                    onGetBrowseListener.onSuccess(browseRootCallBack);
                } else {
                    if (!isRetry) {
                        // The cast is unguarded here; a context that is not a FragmentActivity
                        // throws before the retry is issued.
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        getBrowseData(true, url, onGetBrowseListener);
                    } else {
                        // The failing status code of the retried request is reported, not a fixed
                        // 500.
                        onGetBrowseListener.onError(new Exception("服务器异常"), responseItem.code);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("getBrowseData", "e=" + e);
                if (!isRetry) {
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    getBrowseData(true, url, onGetBrowseListener);
                } else {
                    // Transport failures on the retry keep the original exception and use code
                    // 500.
                    onGetBrowseListener.onError(e, 500);
                }
            }
        });
    }

}
