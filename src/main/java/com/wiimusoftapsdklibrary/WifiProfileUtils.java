package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

/** Saved profiles and security of networks; see {@link WifiUtils}. */
public class WifiProfileUtils {

    public static WifiConfiguration getSavedConfiguration(Context context, String ssid) {
        return WifiUtils.getSavedConfiguration(context, ssid);
    }

    public static int getSecurityType(ScanResult result) {
        return WifiUtils.getSecurityType(result);
    }
}
