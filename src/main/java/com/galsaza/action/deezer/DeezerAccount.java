/*
 * Each call looks up the service of the device selected at that moment in CallbackRegistry by
 * uuid. Replies are read with Gson into a DeezerUserInfoItem, and an unreadable reply becomes an
 * empty item. login does not read its own reply; it chains into getUserInfo, so its callback
 * reports the state after the login. Failures get fixed messages and drop the cause, and callbacks
 * are called without a null check.
 */
package com.galsaza.action.deezer;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import java.util.Map;

/**
 * Logs the selected speaker in and out of Deezer and reads its user info. The speaker holds the
 * account: each call is a UPnP action on the speaker's service, whose "Result" is JSON.
 */
public class DeezerAccount {

    /**
     * onSuccess always receives an item, never null.
     */
    public interface DeezerUserCallback {
        void onSuccess(DeezerUserInfoItem item);

        void onFailure(Throwable error);
    }

    /**
     * A stateless singleton, created when the class loads.
     */
    private static final DeezerAccount instance = new DeezerAccount();

    public static DeezerAccount getInstance() {
        return instance;
    }

    /**
     * Returns null when no device is selected, when it has no uuid, or when no service is
     * registered for it.
     */
    private static DeviceService selectedService() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null || device.uuid == null)
            return null;
        return CallbackRegistry.getInstance().get(device.uuid);
    }

    /**
     * A null map or a missing Result gives "", which Gson reads as null, so itemOf returns an
     * empty item.
     */
    private static String resultOf(Map map) {
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /** The reply's Result as an item; an empty one when it can't be read. */
    private static DeezerUserInfoItem itemOf(Map map) {
        DeezerUserInfoItem item = null;
        try {
            // Text that is not a JSON object makes Gson throw. The exception is printed, and the
            // reply is treated as empty.
            item = new Gson().fromJson(resultOf(map), DeezerUserInfoItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item == null ? new DeezerUserInfoItem() : item;
    }

    /** A reply that can't be read, or has no msg, counts as "not login". */
    public void getUserInfo(String source, final DeezerUserCallback callback) {
        DeviceService service = selectedService();
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.queryUserInfo(source, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                DeezerUserInfoItem item = itemOf(map);
                // A reply with no msg counts as logged out.
                if (item.msg == null || item.msg.length() == 0)
                    item.msg = DeezerUserInfoItem.Not_Login;
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(new Exception("Get User Info Failed."));
            }
        });
    }

    public void login(String source, String username, String password, final DeezerUserCallback callback) {
        DeviceService service = selectedService();
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        // The username and password go to the speaker, and the two empty strings fill the action's
        // remaining arguments.
        service.loginUser(source, username, password, "", "", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                // The login reply is not read, so a rejected login can still end in onSuccess with
                // msg Not_Login.
                getUserInfo(source, callback);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(new Exception("User Login Failed."));
            }
        });
    }

    /** The reply's msg is "ok" once the speaker has logged out. */
    public void logout(String source, final DeezerUserCallback callback) {
        DeviceService service = selectedService();
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.logoutUser(source, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                DeezerUserInfoItem item = itemOf(map);
                // A plain-text Result such as ok is not a JSON object, so the item is empty and
                // msg takes the raw text "ok".
                if (item.msg == null || item.msg.length() == 0)
                    item.msg = resultOf(map);
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(new Exception("User Logout Failed."));
            }
        });
    }
}
