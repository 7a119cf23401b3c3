/*
 * Turns login, logout and user-info requests into UPnP actions on the speaker's DeviceService,
 * which CallbackRegistry supplies by device uuid. Each request first resolves that service; when
 * there is none, the caller's failure method runs at once and nothing is sent. Login and user-info
 * replies are read from the JSON in the reply map's "Result" entry and handed on as model items.
 * Their transport failures reach the caller as a new exception with a fixed message, without the
 * original cause. Logout hands the caller's callback to the service unchanged.
 */
package com.galsaza.action.rhapsody;

import com.google.gson.Gson;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyBaseItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import java.util.Map;

/**
 * Logs the speaker in to Napster and reads its user info. The speaker holds the account: each
 * call is a UPnP action on the speaker's service, whose "Result" is JSON.
 */
public class RhapsodyRequestAction {

    public interface RhapsodyLoginCallback {
        void onLoginSuccess(RhapsodyBaseItem item);

        void onLoginFailed(Throwable error);
    }

    public interface RhapsodyUserInfoCallback {
        void onUserInfoReceived(RhapsodyGetUserInfoItem item);

        void onUserInfoFailed(Throwable error);
    }

    private static final RhapsodyRequestAction instance = new RhapsodyRequestAction();

    public static RhapsodyRequestAction getInstance() {
        return instance;
    }

    /**
     * Returns null for a null uuid without touching the registry, so each caller needs only one
     * null check.
     */
    static DeviceService serviceOf(String uuid) {
        if (uuid == null)
            return null;
        return CallbackRegistry.getInstance().get(uuid);
    }

    static String resultOf(Map map) {
        // A null map or a missing "Result" entry yields an empty string rather than null, so the
        // parse below always gets a string.
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /** A reply without a readable item gives an empty login item. */
    public void login(DeviceItem device, String service, String username, String password, String code,
                      final RhapsodyLoginCallback callback) {
        DeviceService ds = serviceOf(device == null ? null : device.uuid);
        if (ds == null) {
            callback.onLoginFailed(new Exception("dlna service is null"));
            return;
        }
        ds.loginUser(service, username, password, code, "", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                RhapsodyLoginItem item = null;
                try {
                    // Parse errors are printed and swallowed, so onLoginSuccess is reached for
                    // every reply the service delivers.
                    item = new Gson().fromJson(resultOf(map), RhapsodyLoginItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onLoginSuccess(item == null ? new RhapsodyLoginItem() : item);
            }

            @Override
            public void onFailure(Throwable cause) {
                // The cause from the device service is dropped and replaced by this fixed message.
                callback.onLoginFailed(new Exception("User Login Failed."));
            }
        });
    }

    public void getUserInfo(DeviceItem device, String service, final RhapsodyUserInfoCallback callback) {
        // Only the uuid is needed, so this unwraps the device and lets other code in this package
        // call queryUserInfo with a uuid directly.
        queryUserInfo(device == null ? null : device.uuid, service, callback);
    }

    /** A reply that can't be read, or has no msg, counts as "not login". */
    static void queryUserInfo(String uuid, String service, final RhapsodyUserInfoCallback callback) {
        DeviceService ds = serviceOf(uuid);
        if (ds == null) {
            callback.onUserInfoFailed(new Exception("dlna service is null"));
            return;
        }
        ds.queryUserInfo(service, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                RhapsodyGetUserInfoItem item = null;
                try {
                    item = new Gson().fromJson(resultOf(map), RhapsodyGetUserInfoItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item == null)
                    item = new RhapsodyGetUserInfoItem();
                // Only msg is filled in. Other fields are left as Gson set them, or at their
                // defaults for a fresh item.
                if (item.msg == null || item.msg.length() == 0)
                    item.msg = RhapsodyGetUserInfoItem.Not_Login;
                callback.onUserInfoReceived(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onUserInfoFailed(new Exception("Get User Info Failed."));
            }
        });
    }

    /** Logs the speaker out of the service. */
    public void logout(DeviceItem device, String service, ResponseCallback callback) {
        DeviceService ds = serviceOf(device == null ? null : device.uuid);
        if (ds == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        // The caller's callback goes straight to the service, so the raw reply map and failure
        // cause reach it unchanged.
        ds.logoutUser(service, callback);
    }
}
