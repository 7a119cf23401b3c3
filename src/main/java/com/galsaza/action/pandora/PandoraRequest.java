/*
 * Finds the UPnP service of the selected speaker through CallbackRegistry and runs the query,
 * login or logout action for the "Pandora" source on it. Login reports its result by querying the
 * login again. Every failure, including having no service, reaches the caller's onFailure.
 */
package com.galsaza.action.pandora;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

import java.util.Map;

/**
 * Reads and sets the Pandora login the selected speaker holds, through UPnP actions on the
 * speaker's service whose "Result" is JSON.
 */
public class PandoraRequest {

    static final String SOURCE = "Pandora";

    /**
     * Returns null when no device or uuid is selected; callers treat a null from the registry the
     * same way.
     */
    private static DeviceService selectedService() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null || device.uuid == null)
            return null;
        return CallbackRegistry.getInstance().get(device.uuid);
    }

    public void getLoginInfo(final DeviceService.PandoraCallback callback) {
        DeviceService service = selectedService();
        if (service == null) {
            // Called at once, on the caller's thread, before any UPnP request is made.
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.queryUserInfo(SOURCE, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                Object result = map == null ? null : map.get("Result");
                SourceItemPandora item = null;
                try {
                    // A missing Result is parsed as "", for which Gson returns null. That null, or
                    // any parse error, falls back to an empty item below, so onSuccess never gets
                    // null.
                    item = new Gson().fromJson(result == null ? "" : result.toString(), SourceItemPandora.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(item == null ? new SourceItemPandora() : item);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(cause);
            }
        });
    }

    /** Logs the speaker in; the callback gets the login the speaker then reports. */
    public void login(String username, String password, String proxy, final DeviceService.PandoraCallback callback) {
        DeviceService service = selectedService();
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        // The action's own answer is ignored. On success, the login is read back from the speaker
        // with getLoginInfo.
        service.loginUser(SOURCE, username, password, "", proxy, new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                getLoginInfo(callback);
            }

            @Override
            public void onFailure(Throwable cause) {
                callback.onFailure(cause);
            }
        });
    }

    public void logout(ResponseCallback callback) {
        DeviceService service = selectedService();
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        // The caller's callback receives the service's answer unchanged.
        service.logoutUser(SOURCE, callback);
    }
}
