/*
 * Finds the phone's address from WifiManager first and from the network-interface list second, and
 * several methods return that same address. The speaker methods read
 * WAApplication.instance.selectedDevice and ignore the Context they are given.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's own address on the network and the speaker the app has selected.
 */
public class DeviceUtils {

    /**
     * The phone's IPv4 address on Wi-Fi, else on any other up interface that is not loopback;
     * "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // getIpAddress is 0 when Wi-Fi has no address, which moves the search on to the
            // interface list.
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                // The int holds the address low byte first: 0x0A01A8C0 gives 192.168.1.10.
                return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
            }
            // The first up, non-loopback interface that has an IPv4 address wins, in the order the
            // system lists them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null interface list passed to Collections.list, ends with
            // the "" below instead of an exception.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The address the phone's media server is reached at.
     */
    public static String getLocalIpAddress(Context context) {
        return getIpAddress(context);
    }

    /**
     * The id that local media links carry in place of "##": the phone's address.
     */
    public static String getDeviceId(Context context) {
        return getIpAddress(context);
    }

    public static DeviceItem getCurrentDevice(Context context) {
        // The context is unused. With no application object, there is no selected device.
        return WAApplication.instance == null ? null : WAApplication.instance.selectedDevice;
    }

    /**
     * The host that stored links to this phone's own music are rewritten to: the phone's address.
     */
    public static String getDeviceUuid(Context context) {
        return getIpAddress(context);
    }

    /**
     * The track source the selected speaker is playing, or null with none selected.
     */
    public static String getCurrentSource(Context context) {
        DeviceItem device = getCurrentDevice(context);
        // Also null when the selected device has no devInfoExt.
        if (device == null || device.devInfoExt == null) {
            return null;
        }
        return device.devInfoExt.getDlnaTrackSource();
    }
}
