/*
 * Sends refresh-token and logout requests for the current account and reports each outcome through
 * a listener. Both public methods build the same JSON body and the same two headers. The body
 * holds a client id block (partner id, device serial, version), the device latitude and longitude,
 * and the refresh token, serialized with the shared Gson instance. refreshToken judges success by
 * the parsed reply carrying a non-empty access token. logout judges success only by an HTTP 200
 * status. Both methods are asynchronous, and the listener is called from the OkHttpUtils callback.
 */
package com.zentalia.tuneIn.model.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.bean.upload.RefreshTokenUpload;
import com.zentalia.tuneIn.model.callback.OnLogoutListener;
import com.zentalia.tuneIn.model.callback.OnRefreshTokenListener;
import com.galsaza.utils.StringUtils2;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.utils.UrlUtils;
import com.zentalia.tuneIn.utils.okhttp.HttpRequestUtils;
import com.zentalia.tuneIn.utils.okhttp.OkHttpResponseItem;
import com.zentalia.tuneIn.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountModel {

    /**
     * Read only to fetch the device serial and coordinates through TuneInToolUtils when a request
     * body is built.
     */
    private Context context;
    /**
     * Shared by both methods, both to serialize the request body and to parse the refresh reply.
     */
    private Gson gson;

    public AccountModel(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * The post goes to UrlUtils.Refresh_Url; the listener gets either the parsed
     * RefreshTokenCallBack or an exception with code 500 on every failure path.
     */
    public void refreshToken(String refreshToken, OnRefreshTokenListener onRefreshTokenListener) {
        List<HttpRequestUtils.Param> headers = new ArrayList<>();

        String apiKey = "YOUR_API_KEY";
        // The API key header and the JSON content type are sent with every refresh request; the
        // same pair is rebuilt in logout.
        HttpRequestUtils.Param param1 = new HttpRequestUtils.Param("x-api-key", apiKey);
        HttpRequestUtils.Param param2 = new HttpRequestUtils.Param("Content-Type", "application/json");
        headers.add(param1);
        headers.add(param2);

        RefreshTokenUpload refreshTokenUpload = new RefreshTokenUpload();
        RefreshTokenUpload.ClientIdBean clientIdBean = new RefreshTokenUpload.ClientIdBean();
        clientIdBean.setPartner_id("YOUR_PARTNER_ID");
        // Serial, latitude and longitude are read from the device on each call, so every request
        // reports the current values.
        clientIdBean.setSerial(TuneInToolUtils.getSerial(context));
        clientIdBean.setVersion("1.0");
        refreshTokenUpload.setClient_id(clientIdBean);

        RefreshTokenUpload.LocationBean locationBean = new RefreshTokenUpload.LocationBean();
        locationBean.setLatitude(TuneInToolUtils.getLat(context));
        locationBean.setLongitude(TuneInToolUtils.getLon(context));
        refreshTokenUpload.setLocation(locationBean);

        refreshTokenUpload.setRefresh_token(refreshToken);

        // The body is serialized before the post; OkHttpUtils.post takes the URL, the callback,
        // the headers and then this JSON string.
        String jsonbody = gson.toJson(refreshTokenUpload);
        OkHttpUtils.getInstance().post(UrlUtils.Refresh_Url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null response object is reported as error code 500 instead of being cast.
                if (object == null) {
                    onRefreshTokenListener.onError(new Exception("服务器异常"), 500);
                    return;
                }
                // The cast relies on OkHttpUtils passing an OkHttpResponseItem to onSuccess.
                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;
                // The status code is not examined here, so a non-200 reply whose body still parses
                // with an access token is passed to onSuccess.
                RefreshTokenCallBack refreshTokenCallBack = gson.fromJson(responseItem.body, RefreshTokenCallBack.class);
                // A body without an auth object is reported as an error like an empty token.
                if (refreshTokenCallBack == null || refreshTokenCallBack.getAuth() == null
                        || StringUtils2.isEmpty(refreshTokenCallBack.getAuth().getAccess_token())) {
                    onRefreshTokenListener.onError(new Exception("获取失败"), 500);
                } else {
                    onRefreshTokenListener.onSuccess(refreshTokenCallBack);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("LOGIN_TAG", "e=" + e);
                // Transport failures pass the original exception on, always with code 500, so a
                // listener cannot tell them apart by code.
                onRefreshTokenListener.onError(e, 500);
            }
        }, headers, jsonbody);
    }

    /**
     * Posts the same body shape as refreshToken to UrlUtils.Logout_Url; the listener receives no
     * error detail, only onSuccess or onFail.
     */
    public void logout(String refreshToken, OnLogoutListener onLogoutListener) {
        List<HttpRequestUtils.Param> headers = new ArrayList<>();

        String apiKey = "YOUR_API_KEY";
        HttpRequestUtils.Param param1 = new HttpRequestUtils.Param("x-api-key", apiKey);
        HttpRequestUtils.Param param2 = new HttpRequestUtils.Param("Content-Type", "application/json");
        headers.add(param1);
        headers.add(param2);

        RefreshTokenUpload refreshTokenUpload = new RefreshTokenUpload();
        RefreshTokenUpload.ClientIdBean clientIdBean = new RefreshTokenUpload.ClientIdBean();
        clientIdBean.setPartner_id("YOUR_PARTNER_ID");
        clientIdBean.setSerial(TuneInToolUtils.getSerial(context));
        clientIdBean.setVersion("1.0");
        refreshTokenUpload.setClient_id(clientIdBean);

        RefreshTokenUpload.LocationBean locationBean = new RefreshTokenUpload.LocationBean();
        locationBean.setLatitude(TuneInToolUtils.getLat(context));
        locationBean.setLongitude(TuneInToolUtils.getLon(context));
        refreshTokenUpload.setLocation(locationBean);

        // The refresh token is the only value supplied by the caller; every other field comes from
        // constants or the device.
        refreshTokenUpload.setRefresh_token(refreshToken);

        String jsonbody = gson.toJson(refreshTokenUpload);
        OkHttpUtils.getInstance().post(UrlUtils.Logout_Url, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    onLogoutListener.onFail();
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) object;
                // Only an exact 200 counts as success; for example, a 204 reply with an empty body
                // still goes to onFail.
                if (responseItem.code == 200) {
                    onLogoutListener.onSuccess();
                } else {
                    onLogoutListener.onFail();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("LOGIN_TAG", "e=" + e);
                // Network errors are logged and then collapsed into the same onFail used for
                // non-200 replies.
                onLogoutListener.onFail();
            }
        }, headers, jsonbody);
    }
}
