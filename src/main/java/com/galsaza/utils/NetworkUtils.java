/*
 * Returns the phone's local IP address by delegating to DeviceUtils.getIpAddress.
 */
package com.galsaza.utils;

import android.content.Context;

/**
 * The phone's address on the local network.
 */
public class NetworkUtils {

    public static String getLocalAddress(Context context) {
        return DeviceUtils.getIpAddress(context);
    }
}
