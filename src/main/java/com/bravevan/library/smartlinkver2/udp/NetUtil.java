/*
 * Helpers that read the phone's current Wi-Fi IPv4 address as dotted text.
 */
package com.bravevan.library.smartlinkver2.udp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {
    /**
     * Converts an IPv4 address held in an int (lowest byte first) to dotted form.
     */
    public static String ipToString(int ip) {
        return ((ip) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String getWifiIp(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager2 = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager2 == null) {
            return null;
        }
        if (!wifiManager2.isWifiEnabled()) {
            return null;
        }
        final WifiInfo wifiInfo = wifiManager2.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        return ipToString(wifiInfo.getIpAddress());
    }
}
