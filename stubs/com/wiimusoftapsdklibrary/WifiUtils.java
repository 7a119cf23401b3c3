/* Stand-in for the Wi-Fi helpers of the speaker maker's soft-AP set-up library, which no registry serves: the members the set-up flows call. */
package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's saved Wi-Fi profiles and the security of scanned networks, for the set-up flows
 * that move the phone between the speaker's access point and the router.
 */
public class WifiUtils {

    /** Security types, as WifiConfigHelper.createConfiguration takes them. */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;

    /** The SSID without the quotes Android puts around it; null stays null. */
    public static String trimSsid(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The saved profile of the network, or null when the phone has none (or may not read them). */
    public static WifiConfiguration getSavedConfiguration(Context context, String ssid) {
        String name = trimSsid(ssid);
        if (context == null || name == null || name.length() == 0) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs;
        try {
            configs = wm == null ? null : wm.getConfiguredNetworks();
        } catch (SecurityException e) {
            return null;
        }
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (name.equals(trimSsid(config.SSID))) {
                return config;
            }
        }
        return null;
    }

    /** The security of a scanned network, read from its capabilities. */
    public static int getSecurityType(ScanResult result) {
        String caps = result == null || result.capabilities == null ? "" : result.capabilities;
        if (caps.contains("WEP")) {
            return SECURITY_WEP;
        }
        if (caps.contains("PSK") || caps.contains("SAE") || caps.contains("EAP")) {
            return SECURITY_PSK;
        }
        return SECURITY_NONE;
    }
}
