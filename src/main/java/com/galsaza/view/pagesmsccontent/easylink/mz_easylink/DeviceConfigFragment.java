package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewDeviceConfigFragment;

/**
 * The older layout's page that sends the password: same behaviour as NewDeviceConfigFragment.
 */
public class DeviceConfigFragment extends NewDeviceConfigFragment {
}
