/*
 * Fetches the profile of one guide id and delivers the parsed ProgramProfileCallBack to a
 * listener. The URL is UrlUtils.PROFILES_URL formatted with the guide id, plus
 * TuneInToolUtils.getCommonUrl. A non-200 status or a transport failure on the first attempt
 * triggers a token refresh through TuneInToolUtils and one retry with isRetry true. The second
 * attempt reports failures to onError.
 */
package com.zentalia.tuneIn.model.page;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.tuneIn.bean.callback.ProgramProfileCallBack;
import com.zentalia.tuneIn.model.callback.OnGetProfileListener;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

public class ProfilesModel {
    /**
     * Supplies the URL suffix and request headers, and is cast to FragmentActivity before
     * refreshing the token.
     */
    private Context context;
    private Gson gson;

    public ProfilesModel(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * Makes at most two GETs. For example, a 401 first reply leads to a refresh and a retry; a 401
     * on the retry reaches onError with code 401.
     */
    public void getProfilesData(boolean isRetry, String guideId, OnGetProfileListener getProfileListener) {
        // The URL is rebuilt on each call, including the retry, so the common suffix is read
        // afresh.
        String url = String.format(UrlUtils.PROFILES_URL, guideId) + TuneInToolUtils.getCommonUrl(context);

        OkHttpUtils.getInstance().getWithHeaders(context, url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("FAVORITES_TAG", "response=" + object);
                if (object == null) {
                    // A null response is reported as code 500 without a retry.
                    getProfileListener.onError(new Exception("服务器异常"), 500);
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;
                Log.d("FAVORITES_TAG", "code=" + responseItem.code);
                if (responseItem.code == 200) {
                    Log.d("FAVORITES_TAG", "body=" + responseItem.body);
                    // The body is parsed only after a 200 status; gson.fromJson can return null
                    // for an empty body, and that null is passed to onSuccess unchanged.
                    ProgramProfileCallBack programProfileCallBack = gson.fromJson(responseItem.body, ProgramProfileCallBack.class);
                    getProfileListener.onSuccess(programProfileCallBack);
                } else {
                    if (!isRetry) {
                        // The context must be a FragmentActivity; the cast is not guarded here.
                        TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                        getProfilesData(true, guideId, getProfileListener);
                    } else {
                        // The retried request's own status code is reported alongside a fixed
                        // message.
                        getProfileListener.onError(new Exception("获取数据异常"), responseItem.code);
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {
                Log.d("FAVORITES_TAG", "e=" + e);
                if (!isRetry) {
                    TuneInToolUtils.getRefreshToken((FragmentActivity) context);
                    getProfilesData(true, guideId, getProfileListener);
                } else {
                    // On the retry, a transport failure passes the original exception with code
                    // 500.
                    getProfileListener.onError(e, 500);
                }
            }
        });
    }

}
