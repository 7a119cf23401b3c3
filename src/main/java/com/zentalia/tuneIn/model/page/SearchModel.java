/*
 * Runs a text search by building the search URL from the key, sending a GET with headers and
 * returning the parsed BrowseRootCallBack to a listener. A non-200 code or a transport failure on
 * the first try requests a token refresh and repeats the whole search once with isRetry true. That
 * second try reports errors instead of retrying.
 */
package com.zentalia.tuneIn.model.page;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

public class SearchModel {
    private final String TAG = "SearchModel";

    private Context context;
    private Gson gson;

    public SearchModel(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void getSearchData(boolean isRetry, String searchKey, OnGetBrowseListener onGetSearchDataListener) {
        // The video flag is fixed, so every search sends the same value for it.
        String hasVideo = "true";
        // Search_Url takes two format arguments in this order: the video flag, then the search
        // key; searchKey is inserted URL-encoded.
        String key = String.format(UrlUtils.Search_Url,hasVideo,Uri.encode(searchKey));
        // The common parameters from TuneInToolUtils are appended after the formatted search part,
        // giving the full request URL.
        String url = key + TuneInToolUtils.getCommonUrl(context);
        Log.d(TAG,"url="+url);
        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result ends with code 500 and no retry.
                if(obj == null){
                    onGetSearchDataListener.onError(new Exception("服务器异常"),500);
                    return;
                }

                OkHttpResponseItem responseItem = (OkHttpResponseItem) obj;
                if(responseItem.code == 200){
                    Log.d("SearchModel","body"+responseItem.body);
                    BrowseRootCallBack browseRootCallBack = gson.fromJson(responseItem.body, BrowseRootCallBack.class);
                    onGetSearchDataListener.onSuccess(browseRootCallBack);
                }else {
                    if (isRetry){
                        onGetSearchDataListener.onError(new Exception("获取数据失败"),responseItem.code);
                    }else {
                        // refresh the token and retry once
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        // The retry rebuilds the URL from the raw searchKey, so the key is encoded
                        // once per attempt, not twice.
                        getSearchData(true,searchKey,onGetSearchDataListener);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (isRetry){
                    // The second failure is reported with code 500 and a new exception rather than
                    // the one received.
                    onGetSearchDataListener.onError(new Exception("服务器异常"),500);
                }else {
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    getSearchData(true,searchKey,onGetSearchDataListener);
                }
            }
        });
    }
}
