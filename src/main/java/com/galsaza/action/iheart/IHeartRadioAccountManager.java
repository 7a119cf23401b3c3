/*
 * Wraps three speaker-side account actions (login, user info, logout) that share one pattern: find
 * the speaker's DeviceService by uuid in CallbackRegistry, call it with a ResponseCallback, and
 * translate the reply into the public callbacks. A missing service ends the call at once with a
 * failure and sends nothing. Replies are parsed with Gson from the map's Result entry. An
 * unreadable reply still counts as success with a blank item, while a failed call is reported with
 * a fixed message.
 */
package com.galsaza.action.iheart;

import com.google.gson.Gson;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHRExtraItem;
import com.galsaza.model.newiheartradio.IHeartRadioLoginItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import java.util.Map;

/**
 * Logs the speaker in and out of iHeartRadio and reads its user info. The speaker holds the
 * account: each call is a UPnP action on the speaker's service, whose "Result" is JSON.
 */
public class IHeartRadioAccountManager {

    /**
     * Shared by login and logout: logout reports success through onLoginSuccess with an empty
     * item.
     */
    public interface LoginCallback {
        void onLoginSuccess(IHRExtraItem item);

        void onLoginFailure(Throwable error);
    }

    public interface IHeartRadioCallback {
        void onSuccess(NIHeartRadioGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    private static IHeartRadioAccountManager instance;

    /**
     * Lazy singleton; synchronized, so concurrent first calls create only one instance. The
     * instance holds no state.
     */
    public static synchronized IHeartRadioAccountManager getInstance() {
        if (instance == null)
            instance = new IHeartRadioAccountManager();
        return instance;
    }

    /**
     * Null when the device, its uuid or a registered service is missing; every caller treats null
     * as a failure.
     */
    private static DeviceService serviceOf(DeviceItem device) {
        if (device == null || device.uuid == null)
            return null;
        return CallbackRegistry.getInstance().get(device.uuid);
    }

    /**
     * Empty string when the map or its Result entry is missing; callers fall back to a blank item
     * when parsing yields null or throws.
     */
    private static String resultOf(Map map) {
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /**
     * code is passed through to the speaker's loginUser, followed by an empty string.
     */
    public void login(DeviceItem device, String source, String account, String password, String code,
                      final LoginCallback callback) {
        DeviceService service = serviceOf(device);
        if (service == null) {
            if (callback != null)
                callback.onLoginFailure(new Exception("dlna service is null"));
            return;
        }
        service.loginUser(source, account, password, code, "", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                IHeartRadioLoginItem item;
                try {
                    // A parse error is swallowed and login still reports success with a blank
                    // IHeartRadioLoginItem, so callers must inspect the item rather than trust the
                    // success path.
                    item = new Gson().fromJson(resultOf(map), IHeartRadioLoginItem.class);
                } catch (Exception e) {
                    item = null;
                }
                if (item == null)
                    item = new IHeartRadioLoginItem();
                if (callback != null)
                    callback.onLoginSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                // The cause is logged only here; the callback gets a fixed message instead of the
                // original exception.
                AppLogger.log("MUZO-UI", "iHeartRadio login failed: " + cause);
                if (callback != null)
                    callback.onLoginFailure(new Exception("User Login Failed."));
            }
        });
    }

    /**
     * Reports msg "Auto_Define" when the speaker is logged in, "not login" when it is not or the
     * reply can't be read.
     */
    public void getUserInfo(DeviceItem device, String source, final IHeartRadioCallback callback) {
        DeviceService service = serviceOf(device);
        if (service == null) {
            if (callback != null)
                callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.queryUserInfo(source, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                NIHeartRadioGetUserInfoItem item;
                try {
                    item = new Gson().fromJson(resultOf(map), NIHeartRadioGetUserInfoItem.class);
                } catch (Exception e) {
                    item = null;
                }
                if (item == null)
                    item = new NIHeartRadioGetUserInfoItem();
                // A missing or empty msg becomes Not_Login, so a blank or unparseable reply reads
                // as logged out rather than as a failure.
                if (item.msg == null || item.msg.length() == 0)
                    item.msg = NIHeartRadioGetUserInfoItem.Not_Login;
                if (callback != null)
                    callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                if (callback != null)
                    callback.onFailure(new Exception("Get User Info Failed."));
            }
        });
    }

    /**
     * Delegates unchanged to getUserInfo.
     */
    public void fetchUserInfo(DeviceItem device, String source, IHeartRadioCallback callback) {
        getUserInfo(device, source, callback);
    }

    public void logout(DeviceItem device, String source, final LoginCallback callback) {
        DeviceService service = serviceOf(device);
        if (service == null) {
            if (callback != null)
                callback.onLoginFailure(new Exception("dlna service is null"));
            return;
        }
        service.logoutUser(source, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // The reply map is ignored; any successful action counts as logged out.
                if (callback != null)
                    callback.onLoginSuccess(new IHRExtraItem());
            }

            @Override
            public void onFailure(Throwable cause) {
                if (callback != null)
                    callback.onLoginFailure(new Exception("User Logout Failed."));
            }
        });
    }
}
