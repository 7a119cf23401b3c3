/*
 * Fetches program detail and program content JSON over HTTP and hands the parsed result to a
 * listener. Both methods send a GET with headers through the shared OkHttpUtils instance. A 200
 * body is parsed with one Gson instance into the matching callback bean, and anything else is
 * reported as an error. The isRetry flag limits retries: a first attempt that fails or gets a
 * non-200 code asks for a token refresh and calls itself once more with isRetry true, and that
 * second attempt reports errors instead of retrying.
 */
package com.zentalia.tuneIn.model.page;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;
import com.zentalia.tuneIn.model.callback.OnGetBrowseListener;
import com.zentalia.tuneIn.model.callback.OnGetProgramDetailListener;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

public class ProgramDetailModel {
    private Context context;
    private Gson gson;
    /**
     * The context is used both for the request headers and, cast to FragmentActivity, for the
     * token refresh, so it must be a FragmentActivity or the retry path throws ClassCastException.
     */
    public ProgramDetailModel(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * The url is sent as given, and the result arrives asynchronously through the listener as
     * either a parsed ProgramDetailCallBack or an exception plus a code.
     */
    public void getProgramDetailData(boolean isRetry,String url, OnGetProgramDetailListener onGetProgramDetailListener){

        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result is reported as a server error with code 500 and is not retried,
                // unlike non-200 codes and transport failures.
                if (obj != null ) {
                    OkHttpResponseItem response = (OkHttpResponseItem) obj;
                    if (response.code == 200) {
                        Log.d("getProgramDetailData","body="+response.body);
                        ProgramDetailCallBack programDetailCallBack = gson.fromJson(response.body, ProgramDetailCallBack.class);
                        onGetProgramDetailListener.onSuccess( programDetailCallBack);
                    }else {
                        if (isRetry){
                            // On the second attempt the real HTTP status is passed on, so a 401 on
                            // the retry reaches the listener as code 401.
                            onGetProgramDetailListener.onError(new Exception("服务器异常"),response.code);
                        }else {
                            // refresh the token and retry once
                            TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                            // Passing true here stops the recursion, because the retried call
                            // takes the error branch instead of refreshing again, so at most two
                            // requests are made.
                            getProgramDetailData(true,url,onGetProgramDetailListener);
                        }
                    }
                }else {
                    onGetProgramDetailListener.onError(new Exception("服务器异常"),500);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A transport failure on the retry is reported as code 500 with a new exception,
                // so the exception received here is not passed on.
                if (isRetry){
                    onGetProgramDetailListener.onError(new Exception("服务器异常"),500);
                }else {
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    getProgramDetailData(true,url,onGetProgramDetailListener);
                }

            }
        });

    }

    /**
     * Follows the same flow as getProgramDetailData, but the body is parsed as BrowseRootCallBack
     * and delivered through OnGetBrowseListener.
     */
    public void getProgramDetailContentData(boolean isRetry, String url, OnGetBrowseListener onGetBrowseListener) {
        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(obj == null){
                    onGetBrowseListener.onError(new Exception("服务器异常"),500);
                    return;
                }

                OkHttpResponseItem responseItem = (OkHttpResponseItem) obj;
                if (responseItem.code == 200 ){
                    Log.d("getContentData","body="+responseItem.body);
                    BrowseRootCallBack browseData = gson.fromJson(responseItem.body, BrowseRootCallBack.class);
                    onGetBrowseListener.onSuccess(browseData);
                }else {
                    if (isRetry){
                        onGetBrowseListener.onError(new Exception("获取数据异常"),responseItem.code);
                    }else {
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        getProgramDetailContentData(true,url,onGetBrowseListener);
                    }
                }

            }

            @Override
            public void onFailure(Exception exception) {
                if (isRetry){
                    // Unlike the detail request, the received exception is passed through here.
                    onGetBrowseListener.onError(exception,500);
                }else {
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    getProgramDetailContentData(true,url,onGetBrowseListener);
                }
            }
        });
    }
}
