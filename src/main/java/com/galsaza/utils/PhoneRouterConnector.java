/*
 * Wraps WifiSwitcher behind a two-method Callback: the switcher's connect timeout is reported as
 * onFailed, and the speaker coming online is reported as onSuccess with its DeviceItem.
 */
package com.galsaza.utils;

import android.content.Context;

import com.galsaza.model.DeviceItem;

/**
 * Moves the phone back to the router after a direct set-up and waits for the speaker to come
 * online there; the work is {@link WifiSwitcher}'s.
 */
public class PhoneRouterConnector extends WifiSwitcher {

    public interface Callback {
        void onSuccess(DeviceItem device);

        void onFailed();
    }

    /**
     * callback is called without a null check from both switcher callbacks, so it must not be
     * null.
     */
    public PhoneRouterConnector(Context context, String uuid, String ssid, String password, final Callback callback) {
        super(context, uuid, ssid, password, new SwitchCallback() {
            @Override
            public void onConnectTimeout() {
                callback.onFailed();
            }

            @Override
            public void onDeviceOnline(DeviceItem item) {
                callback.onSuccess(item);
            }
        });
    }

    /** Joins the router and starts waiting for the speaker. */
    public void start() {
        onConnectTimeout();
    }
}
