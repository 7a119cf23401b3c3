package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.SwitchWifiFragment;

/**
 * The EZ3 flow's page asking to switch to another network: same behaviour as SwitchWifiFragment.
 */
public class Ez3AnotherNetworkFragment extends SwitchWifiFragment {
}
