/*
 * Adapts WifiSwitcher to a SearchListener: the switcher's connect timeout is reported as
 * onSearchFailed, and the speaker coming online is reported as onDeviceFound with its DeviceItem.
 */
package com.galsaza.utils;

import android.content.Context;

import com.galsaza.model.DeviceItem;

/**
 * Joins the router and looks for the speaker with the given uuid on it; the work is
 * {@link WifiSwitcher}'s.
 */
public class WifiSearchHandler extends WifiSwitcher {

    public interface SearchListener {
        void onDeviceFound(DeviceItem device);

        void onSearchFailed();
    }

    /**
     * listener is called without a null check from both switcher callbacks, so it must be given.
     */
    public WifiSearchHandler(Context context, String uuid, String ssid, String password, final SearchListener listener) {
        super(context, uuid, ssid, password, new SwitchCallback() {
            @Override
            public void onConnectTimeout() {
                listener.onSearchFailed();
            }

            @Override
            public void onDeviceOnline(DeviceItem item) {
                listener.onDeviceFound(item);
            }
        });
    }

    /** Joins the router and starts looking for the speaker. */
    public void start() {
        onConnectTimeout();
    }
}
