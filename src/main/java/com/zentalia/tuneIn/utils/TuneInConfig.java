/*
 * Static holder that init fills once. Both fields stay null until init runs, so anything that
 * reads them earlier gets null.
 */
package com.zentalia.tuneIn.utils;

import android.content.Context;

import com.zentalia.tuneIn.view.callBack.OnOPtionDeviceListener;

/**
 * Set up once by the application: the app's listener that does what the TuneIn pages leave to the
 * speaker side (play, sign in and out, side menu, token from the device).
 */
public class TuneInConfig {

    public static Context mContext;
    public static OnOPtionDeviceListener monOPtionDeviceListener;

    public static void init(Context context, OnOPtionDeviceListener listener) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold an activity.
        mContext = context.getApplicationContext();
        monOPtionDeviceListener = listener;
    }
}
