package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

/**
 * Shown while Wi-Fi is off: same behaviour as the Bluetooth flow's NoWifiFragment.
 */
public class NoWifiFragment extends com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect.NoWifiFragment {
}
