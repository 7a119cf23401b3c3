/*
 * Looks up the device's service in CallbackRegistry by uuid and asks it for the "Douban" user
 * info. The Result JSON is read with Gson into a SourceItemDouban.
 */
package com.galsaza.action.douban;

import com.google.gson.Gson;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ResponseCallback;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

import java.util.Map;

/**
 * Reads the Douban login a speaker holds, through a UPnP action on the speaker's service whose
 * "Result" is JSON.
 */
public class DoubanRequest {

    public void getLoginInfo(DeviceItem device, final DeviceService.DoubanCallback callback) {
        // A missing device, uuid or service fails at once, without any network call.
        DeviceService service = device == null || device.uuid == null ? null : CallbackRegistry.getInstance().get(device.uuid);
        if (service == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        service.queryUserInfo("Douban", new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                Object result = map == null ? null : map.get("Result");
                SourceItemDouban item = null;
                try {
                    // Gson gives null for "" and throws on text that is not a JSON object. Both
                    // cases end as a new empty item, so onSuccess never gets null.
                    item = new Gson().fromJson(result == null ? "" : result.toString(), SourceItemDouban.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(item == null ? new SourceItemDouban() : item);
            }

            @Override
            public void onFailure(Throwable cause) {
                // The cause is passed on unchanged, unlike in the Deezer calls.
                callback.onFailure(cause);
            }
        });
    }
}
