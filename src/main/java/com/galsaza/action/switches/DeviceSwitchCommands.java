/*
 * Sends a raw setFlag command to a speaker asynchronously through that device's HTTP client.
 */
package com.galsaza.action.switches;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;

/** On/off settings of a speaker. */
public class DeviceSwitchCommands {

    /** Sets the speaker's switch flag to value ("1" on, "0" off); the callback may be null. */
    public static void setFlag(DeviceItem item, String value, EmptyResultCallback callback) {
        // Value "1" gives the command "setFlag:1", which sendRawCommand turns into the request for
        // this device.
        HttpClient.forDevice(item).getAsync(DeviceCommands.sendRawCommand(item, "setFlag:" + value), callback);
    }
}
