/*
 * A lazily created, process-wide instance wraps the system LocationManager. When asked, it
 * compares the cached last fixes of two providers and keeps the one with the later timestamp. It
 * never requests a fresh fix, so the result may be old or missing.
 */
package com.zentalia.tuneIn.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known position, which TuneIn's requests carry as latlon.
 */
public class LocationUtils {

    @SuppressLint("StaticFieldLeak")
    private static LocationUtils instance;
    private final LocationManager locationManager;

    private LocationUtils(Context context) {
        // Uses the application context, so the static instance holds no reference to an activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized, so two first calls cannot build two instances. The context is used only on the
     * first call; later arguments are ignored.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /** The newest last known fix of the network or GPS provider; null without one or without permission. */
    @SuppressLint("MissingPermission")
    public Location showLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only a strictly later time replaces the current best, so ties keep the network
                // fix. With network and GPS both at t=100, network is returned.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next
            }
        }
        return best;
    }
}
