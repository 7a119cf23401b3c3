/*
 * The lock is taken in the constructor, so creating the object starts it. Without the Wi-Fi
 * service no lock is held, and release does nothing.
 */
package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Readies the phone for an EasyLink set-up while the user types the password: holds a multicast
 * lock, so the speaker's broadcast answers reach the app, until {@link #release()}.
 */
public class SmartLinker {

    private WifiManager.MulticastLock lock;

    public SmartLinker(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            lock = wm.createMulticastLock("SmartLinker");
            // The lock is not reference counted, so one release drops it however many times it was
            // acquired.
            lock.setReferenceCounted(false);
            lock.acquire();
        }
    }

    public void release() {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        // The field is nulled, so a second release does nothing.
        lock = null;
    }
}
