package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.WifiSettingFragment;

/**
 * The older layout's device setting page: same behaviour as WifiSettingFragment.
 */
public class DeviceSettingFragment extends WifiSettingFragment {
}
