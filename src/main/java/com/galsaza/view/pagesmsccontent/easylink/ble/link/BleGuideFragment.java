package com.galsaza.view.pagesmsccontent.easylink.ble.link;

import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleWpsFragment;

/**
 * The first page of the Bluetooth set-up: same behaviour as BleWpsFragment.
 */
public class BleGuideFragment extends BleWpsFragment {
}
