package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.setup;

import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect.BleSearchingFragment;

/**
 * The Bluetooth set-up search page: same behaviour as BleSearchingFragment.
 */
public class BleSetupSearchFragment extends BleSearchingFragment {
}
