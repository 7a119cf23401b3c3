/*
 * Turns Wi-Fi broadcasts into listener calls. It reacts only to the three actions it switches on,
 * and of those only network-state changes reach the listener, as a connect with an SSID or as a
 * disconnect. The listener comes in through the constructor and may be null, in which case events
 * are still read but go nowhere.
 */
package com.zentalia.bonjour.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {


    private WifiStateListener listener;

    public WifiReceiver(WifiStateListener wifiStateListener) {
        listener = wifiStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the three listed fall to default and are ignored.
        switch (intent.getAction()) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:  //Wifi状态改变广播
                handleWifiState(intent);
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:  //网络状态改变
                handleNetworkState(intent);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                handleConnectivityChange(intent);
                break;
            default:
                break;
        }
    }

    private void handleNetworkState(Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // States between these two, such as connecting, fire nothing.
        if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
            if (listener != null)
                listener.onDisconnected();
        } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            // onConnected fires only when the broadcast also carries Wi-Fi info; without it a
            // connection goes unreported.
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                if (listener != null) {
                    listener.onConnected(ssid);
                }
            }
        }
    }

    private void handleConnectivityChange(Intent intent) {
    }

    private void handleWifiState(Intent intent) {
        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
            default:
                break;
        }
    }
}
