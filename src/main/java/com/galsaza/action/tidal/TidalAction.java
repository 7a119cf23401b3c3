/*
 * Wraps sign-in, sign-out and user-info requests as UPnP actions on the speaker's DeviceService,
 * which CallbackRegistry supplies by uuid. Each method fails at once, with nothing sent, when no
 * service is registered. Otherwise the reply's "Result" JSON is parsed into a model item, and a
 * missing or unreadable reply becomes an empty item instead of an error. Transport failures reach
 * the caller as a new exception with a fixed message, without the original cause. Only a
 * successful sign-out also posts a message on TidalObservable, before the caller's callback runs.
 */
package com.galsaza.action.tidal;

import com.google.gson.Gson;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.model.tidal.obervable.MessageContent;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import java.util.Map;

/**
 * Signs a speaker in and out of Tidal and reads its account. The speaker holds the account:
 * each call is a UPnP action on the speaker (by uuid), whose "Result" is JSON. A sign-out is
 * posted on TidalObservable.
 */
public class TidalAction {

    public interface TidalLoginCallback {
        void onSuccess(TiDalLoginBaseItem item);

        void onFailure(Throwable error);
    }

    public interface TidalUserInfoCallback {
        void onSuccess(TiDalGetUserInfoItem userInfo);

        void onFailure(Throwable error);
    }

    private static final TidalAction instance = new TidalAction();

    public static TidalAction getInstance() {
        return instance;
    }

    private static String resultOf(Map map) {
        // A null map or an absent "Result" entry gives an empty string, so parse always hands Gson
        // a string.
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /**
     * Any parse exception becomes null. Callers replace null with an empty item, so a malformed
     * reply still counts as success.
     */
    private static <T> T parse(Map map, Class<T> type) {
        try {
            return new Gson().fromJson(resultOf(map), type);
        } catch (Exception e) {
            return null;
        }
    }

    private static void postLoggedOut() {
        MessageContent content = new MessageContent();
        content.loggedOut = true;
        // Observers of TidalObservable get a login-status message whose content has loggedOut set.
        TidalObservable.getInstance().postMessage(new MessageItem(MessageType.Type_Tidal_Login_Status, content));
    }

    public void login(String deviceUuid, String source, String name, String password, String code,
                      final TidalLoginCallback callback) {
        DeviceService service = CallbackRegistry.getInstance().get(deviceUuid);
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.loginUser(source, name, password, code, "", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                TiDalLoginItem item = parse(map, TiDalLoginItem.class);
                if (item == null)
                    item = new TiDalLoginItem();
                // subStatus is made non-null so callers can compare it without a check. Other
                // fields stay as parsed.
                if (item.subStatus == null)
                    item.subStatus = "";
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                // The cause from the device service is dropped, so callers see only this fixed
                // message.
                callback.onFailure(new Exception("User Login Failed."));
            }
        });
    }

    public void logout(String deviceUuid, String source, final TidalLoginCallback callback) {
        DeviceService service = CallbackRegistry.getInstance().get(deviceUuid);
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.logoutUser(source, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                TiDalLoginBaseItem item = parse(map, TiDalLoginBaseItem.class);
                if (item == null)
                    item = new TiDalLoginBaseItem();
                // The message is posted before the callback, so observers learn of the sign-out
                // first. A failed sign-out posts nothing.
                postLoggedOut();
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(new Exception("User Logout Failed."));
            }
        });
    }

    /** A reply that can't be read, or has no msg, counts as "not login". */
    public void getUserInfo(String deviceUuid, String source, final TidalUserInfoCallback callback) {
        DeviceService service = CallbackRegistry.getInstance().get(deviceUuid);
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.queryUserInfo(source, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                TiDalGetUserInfoItem item = parse(map, TiDalGetUserInfoItem.class);
                if (item == null)
                    item = new TiDalGetUserInfoItem();
                // Only msg is filled in. Other fields of a parsed reply are left as Gson set them.
                if (item.msg == null || item.msg.length() == 0)
                    item.msg = "not login";
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(new Exception("Get User Info Failed."));
            }
        });
    }

    public void fetchUserInfo(String deviceUuid, String source, TidalUserInfoCallback callback) {
        // A second name for the same request, with identical behaviour and callbacks.
        getUserInfo(deviceUuid, source, callback);
    }
}
