/*
 * Exposes LogUtils' logs folder and speaker list under the names the feedback pages call.
 */
package com.galsaza.action.log;

import com.galsaza.action.log.firmware.DeviceInfoParam;

import java.util.List;

/**
 * {@link LogUtils} under the name the feedback and set-up pages use.
 */
public class LogUtils2 extends LogUtils {
    /**
     * The folder a feedback upload sends: all of the app's logs.
     */
    public static final String logFilePath = logsDir;

    /**
     * Returns getAllDevices() unchanged.
     */
    public static List<DeviceInfoParam> getDeviceInfoParams() {
        return getAllDevices();
    }
}
