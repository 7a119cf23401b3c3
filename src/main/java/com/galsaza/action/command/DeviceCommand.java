/*
 * Builds a throwaway DeviceItem holding only an IP and a security scheme, so the usual per-device
 * HTTP path can reach a speaker that is not in the device list.
 */
package com.galsaza.action.command;

import com.galsaza.action.devicecommand.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient;

/** Commands to a speaker known only by its address, such as one still being set up. */
public class DeviceCommand {

    /**
     * Tells a speaker that announced itself during Wi-Fi set-up that it was heard, so it stops its
     * announcements. securityMode is the SERVER header's "HTTPS 2.0", "HTTPS" or "HTTP".
     */
    public static void sendEasyLinkResponseStop(String ip, String securityMode) {
        DeviceItem item = new DeviceItem();
        item.IP = ip;
        // "HTTPS 2.0" maps to https/2.0 and "HTTPS" maps to https. "HTTP", null or any other value
        // gives "".
        item.devStatus.security = "HTTPS 2.0".equals(securityMode) ? "https/2.0" : "HTTPS".equals(securityMode) ? "https" : "";
        // No callback is given, so the reply is ignored.
        HttpClient.forDevice(item).getAsync(DeviceCommands.sendRawCommand(item, "EasyLinkResponseStop"), null);
    }
}
