/*
 * Runs a two-stage asynchronous check: one startCheck request to the device, then up to
 * STATUS_TRIES getStatusEx polls, each delayed on the main-thread Handler. A poll either copies
 * the new version fields and reports true, or schedules the next poll with one try fewer. A failed
 * request uses up a try just like a reply without a new version. Only running out of tries, or a
 * failed startCheck, reports false. Every path ends in a single callback call.
 */
package com.galsaza.action.firmwarecheck;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResult;

/**
 * Asks a speaker to look for new firmware on its update server, then reads its status a few times
 * until it reports a new version. The speaker's VersionUpdate and NewVer are copied into the
 * device's status, so the upgrade page sees them.
 */
public class FirmwareCheckAction {
    /**
     * With 5 tries spaced 2000 ms apart, and each poll delayed before it is sent, a speaker that
     * never reports a new version gets its last poll at least 10 s after startCheck succeeded.
     */
    static final int STATUS_TRIES = 5;
    static final long STATUS_INTERVAL_MS = 2000;

    /**
     * Bound to the main looper, so every delayed poll starts on the main thread; static, so all
     * checks share it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null device reports false at once and sends no request.
     */
    public static void check(Context context, final DeviceItem device, final FirmwareCheckCallback callback) {
        if (device == null) {
            callback.onResult(false);
            return;
        }
        HttpClient.forDevice(device).getAsync(DeviceCommands.startCheck(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Polling starts only after the device accepts startCheck, and even the first read
                // waits STATUS_INTERVAL_MS.
                readStatus(device, callback, STATUS_TRIES);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("FIRMWARE-CHECK", "startCheck failed: " + e);
                callback.onResult(false);
            }
        });
    }

    /**
     * triesLeft counts this poll too: with 1, one last request is made, and a reply without a new
     * version then reports false.
     */
    private static void readStatus(final DeviceItem device, final FirmwareCheckCallback callback, final int triesLeft) {
        handler.postDelayed(() -> HttpClient.forDevice(device).getAsync(DeviceCommands.getStatusEx(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A reply that is not an HttpResult, has no message, or yields no parsed status
                // falls through to next(), so it uses a try like a failed request.
                if (result instanceof HttpResult && ((HttpResult) result).message != null) {
                    DeviceProperty status = DeviceProperty.withJsonConvert(((HttpResult) result).message);
                    if (status != null && status.hasNewVersion()) {
                        // Only these two fields are copied onto the device's status, and before
                        // the callback, so the listener already sees them.
                        device.devStatus.VersionUpdate = status.VersionUpdate;
                        device.devStatus.NewVer = status.NewVer;
                        callback.onResult(true);
                        return;
                    }
                }
                next();
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("FIRMWARE-CHECK", "getStatusEx failed: " + e);
                next();
            }

            private void next() {
                if (triesLeft > 1) {
                    readStatus(device, callback, triesLeft - 1);
                } else {
                    callback.onResult(false);
                }
            }
        }), STATUS_INTERVAL_MS);
    }
}
