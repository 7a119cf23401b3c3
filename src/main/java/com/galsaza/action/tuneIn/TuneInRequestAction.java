/*
 * Asks a device about its TuneIn login and logs it out. getUserInfo calls the device's DLNA
 * service and, when the reply contains "token", turns it into a DeviceTokenBean; it reports the
 * outcome as logined, noLogin or onFailed. getUserLogout sends its request through the
 * application's uart client instead of a per-device service. getTokenFromDevice sends a plain HTTP
 * command, and the callback interfaces used across the TuneIn helpers are declared here.
 */
package com.galsaza.action.tuneIn;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;

import java.util.Map;

public class TuneInRequestAction {
    public static String TAG = "TuneInRequestAction";

    /**
     * A null device returns without calling the handler. A missing service reports error code
     * -300, and a failed request reports -301.
     */
    public static void getUserInfo(final DeviceItem deviceItem, final String muparam, final ITuneInLoginCallback handler) {
        if (deviceItem == null) {
            return;
        }
        DlnaService service = DlnaServiceManager.getInstance().get(deviceItem.uuid);
        if (service == null) {
            if (handler != null) {
                handler.onFailed(-300, new Exception("dlna service is null"));
            }
            return;
        }
        service.requestUserInfo(muparam, new ResponseCallback() {
            @Override
            public void onSuccess(Map data) {
                AppLogger.info(TAG, "getUserInfo  datamap: " + data.toString());
                if (handler != null) {
                    // When wrapped, "{Result={...}}" loses its "{Result=" prefix and then its last
                    // character, which leaves the inner "{...}" JSON.
                    String result = data.get("Result").toString();
                    if (result.contains("{Result=")) {
                        result = result.replace("{Result=", "");
                        result = result.substring(0, result.length() - 1);
                    }
                    AppLogger.info(TAG, "getUserInfo  onSuccess: " + result);
                    // Any reply that contains "token" is parsed. Invalid JSON and replies without
                    // "token" both count as not logged in.
                    if (result.contains("token")) {
                        try {
                            DeviceTokenBean deviceTokenBean = new Gson().fromJson(result, DeviceTokenBean.class);

                            handler.logined(deviceTokenBean);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            handler.noLogin();
                        }

                    } else {
                        handler.noLogin();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.info(TAG, "getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (handler != null) {
                    handler.onFailed(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    public static void getUserLogout(final String muparam, final ITuneInLogoutCallback listener) {
        // Uses the application's uart client rather than a per-device lookup, so the logout never
        // depends on a device argument.
        DlnaService service = WAApplication.instance.getUartClient();
        if (service == null) {
            if (listener != null) {
                listener.onFailure(new Exception("dlna service is null"));
            }
            return;
        }
        service.requestLogout(muparam, new ResponseCallback() {
            @Override
            public void onSuccess(Map data) {
                Log.d("PRIMEMUSIC", data.get("Result").toString());
                if (listener != null) {
                    listener.onSuccess();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                if (listener != null) {
                    // Every transport failure is turned into one generic exception, and the
                    // original error is not passed on.
                    listener.onFailure(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * logined receives the parsed DeviceTokenBean as a plain Object.
     */
    public interface ITuneInLoginCallback {
        void logined(Object data);

        void onFailed(int errorCode, Exception e);

        void noLogin();
    }

    public interface ITuneInLogoutCallback {
        void onSuccess();

        void onFailure(Exception e);

    }

    /**
     * ShowMsgDlg calls this after it has dismissed the dialog.
     */
    public interface OnDlgBtnClickListener {
        void onCancel();

        void onOption();
    }

    /**
     * A null device returns without calling the callback, so callers must handle the case where no
     * reply ever arrives.
     */
    static void getTokenFromDevice(DeviceItem deviceItem, EmptyResultCallback callback) {
        if (deviceItem == null) {
            return;
        }
        HttpClient.forDevice(deviceItem).getAsync(getRefreshToken(deviceItem), callback);
    }

    private static String getRefreshToken(DeviceItem device) {
        // The command takes no parameters and is sent right after the device URL prefix.
        String message = HttpClient.buildUrlPrefix(device) + "refreshTuneinToken";
        return message;
    }
}
