/*
 * Callbacks for Wi-Fi connecting, with the network's SSID, and for disconnecting.
 */
package com.zentalia.bonjour.wifi;

public interface WifiStateListener {

    void onConnected(String ssid);

    void onDisconnected();

}
