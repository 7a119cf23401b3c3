/*
 * Answers Wi-Fi questions from WifiManager and ConnectivityManager, both reached through
 * WAApplication.instance; while that is null, every check returns null or false. Most public
 * methods are other names for three checks: getConnectionInfo, isWifiConnected and
 * isSpeakerWifiConnected. isSpeakerWifiConnected reads the DHCP gateway, turns it into dotted text
 * with intToIp and compares it with SPEAKER_AP_GATEWAY. The class also formats SSIDs through
 * SsidUtils, filters out placeholder BSSIDs and maps signal strength to a percentage.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

/**
 * The phone's Wi-Fi state, read from the system services through the application context.
 * A speaker in set-up mode runs its own access point; the phone is on it when its DHCP gateway is
 * the speaker's address, {@link #SPEAKER_AP_GATEWAY}.
 */
public class WifiUtils {

    /** Gateway address a speaker's own access point hands out. */
    public static final String SPEAKER_AP_GATEWAY = "10.10.10.254";

    /** Where the app reaches a speaker on its own access point; a run on this machine points it at loopback. */
    public static String speakerApAddress = SPEAKER_AP_GATEWAY;

    /**
     * Every helper checks this value for null before using it.
     */
    private static Context context() {
        return WAApplication.instance;
    }

    private static WifiManager wifiManager() {
        Context c = context();
        // The service is taken from the application context rather than a caller's, so the
        // WifiManager holds no reference to any activity.
        return c == null ? null : (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetworkInfo wifiNetworkInfo() {
        Context c = context();
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This looks up the Wi-Fi network specifically, so a phone on mobile data alone reports
        // Wi-Fi as not connected.
        return cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /** The current Wi-Fi connection, or null without Wi-Fi service. */
    public static WifiInfo getConnectionInfo() {
        WifiManager wm = wifiManager();
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static WifiInfo getWifiInfo() {
        return getConnectionInfo();
    }

    public static WifiInfo getCurrentWifiInfo() {
        return getConnectionInfo();
    }

    public static WifiInfo getInstance() {
        return getConnectionInfo();
    }

    public static boolean isWifiEnabled() {
        WifiManager wm = wifiManager();
        return wm != null && wm.isWifiEnabled();
    }

    /** True while the phone is connected to a Wi-Fi network. */
    public static boolean isWifiConnected() {
        NetworkInfo info = wifiNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiReady() {
        return isWifiConnected();
    }

    public static boolean isWifiDisconnected() {
        return !isWifiConnected();
    }

    public static boolean isWifiUnavailable() {
        return !isWifiConnected();
    }

    /** True when any network is connected. */
    public static boolean isNetworkAvailable() {
        Context c = context();
        if (c == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network may be mobile data or Wi-Fi, so this can be true while Wi-Fi is off.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while Wi-Fi is joining a network. */
    public static boolean isConnecting() {
        NetworkInfo info = wifiNetworkInfo();
        return info != null && info.getState() == NetworkInfo.State.CONNECTING;
    }

    /** True when the phone is on a speaker's own access point. */
    public static boolean isSpeakerWifiConnected() {
        WifiManager wm = wifiManager();
        // A phone without a live Wi-Fi connection is never reported as on the speaker's network,
        // whatever DhcpInfo holds.
        if (wm == null || !isWifiConnected()) {
            return false;
        }
        DhcpInfo dhcp = wm.getDhcpInfo();
        // The gateway is compared with the constant, not with speakerApAddress, so changing that
        // field does not change this check.
        return dhcp != null && SPEAKER_AP_GATEWAY.equals(intToIp(dhcp.gateway));
    }

    public static boolean isDeviceApConnected() {
        return isSpeakerWifiConnected();
    }

    public static boolean isDeviceHotspotConnected() {
        return isSpeakerWifiConnected();
    }

    public static boolean isDirectSpeakerConnected() {
        return isSpeakerWifiConnected();
    }

    public static boolean isDirectConnected() {
        return isSpeakerWifiConnected();
    }

    public static boolean isDirectLinked() {
        return isSpeakerWifiConnected();
    }

    public static boolean isDirectLinkMode() {
        return isSpeakerWifiConnected();
    }

    public static boolean isDirectLinkNetwork() {
        return isSpeakerWifiConnected();
    }

    public static boolean isSoftApMode() {
        return isSpeakerWifiConnected();
    }

    /** After set-up over the speaker's access point the phone still has to go back to its router. */
    public static boolean isOnboardingRequired() {
        return isSpeakerWifiConnected();
    }

    /** The phone can be moved to another network when it is on the speaker's access point. */
    public static boolean canSwitchNetwork() {
        // This requires both checks: Wi-Fi switched on and a live link to the speaker's access
        // point.
        return isWifiEnabled() && isSpeakerWifiConnected();
    }

    /** Direct set-up needs Wi-Fi turned on. */
    public static boolean isDirectLinkSupported() {
        return isWifiEnabled();
    }

    /** Network name without Android's quotes; "" for an unknown SSID. */
    public static String formatSsid(String ssid) {
        return SsidUtils.formatSsid(ssid);
    }

    public static String getSsidLabel(String ssid) {
        return formatSsid(ssid);
    }

    /** The network this set-up session runs on, or null when the SSID is unknown. */
    public static String getSessionId(String ssid) {
        String s = formatSsid(ssid);
        // The empty result for a null or unknown SSID becomes null here.
        return s == null || s.length() == 0 ? null : s;
    }

    /** A BSSID no real access point has: empty, all zeros or broadcast. */
    public static boolean isInvalidBssid(String bssid) {
        if (bssid == null || bssid.trim().length() == 0) {
            return true;
        }
        String b = bssid.trim().toLowerCase();
        // The comparison runs after trimming and lowercasing, so "FF:FF:FF:FF:FF:FF " also counts.
        return b.equals("00:00:00:00:00:00") || b.equals("ff:ff:ff:ff:ff:ff");
    }

    public static boolean isExcludedBssid(String bssid) {
        return isInvalidBssid(bssid);
    }

    /** Signal strength in dBm (as text) mapped from -80..-40 onto 0..100; 0 and above is already a percentage. */
    public static int rssiToPercent(String rssi) {
        int signal;
        try {
            // Null or non-numeric text makes parseInt fail, and the method then returns 0.
            signal = Integer.parseInt(rssi == null ? "" : rssi.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        if (signal >= 0) {
            // A value of 0 or more is returned unclamped, so 150 stays 150.
            return signal;
        }
        if (signal >= -40) {
            return 100;
        }
        if (signal <= -80) {
            return 0;
        }
        // The mapping is linear between the ends: -60 gives 20 / 40 * 100 = 50, and -70 gives 25.
        // The cast truncates, so -79 gives 2.
        return (int) ((signal + 80) / 40.0 * 100);
    }

    static String intToIp(int ip) {
        // DhcpInfo keeps the first octet in the low byte. Each shift and mask takes one octet, and
        // the mask also undoes sign extension when the top byte is 128 or more. Example:
        // 0xFE0A0A0A gives 10.10.10.254.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
