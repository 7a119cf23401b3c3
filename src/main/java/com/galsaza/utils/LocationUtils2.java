/*
 * Reports location as on when either the GPS provider or the network provider is enabled;
 * isLocationServiceEnabled runs the same check.
 */
package com.galsaza.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the phone's location service is on, which Wi-Fi and Bluetooth scans need.
 */
public class LocationUtils2 {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationServiceEnabled(Context context) {
        return isLocationEnabled(context);
    }
}
