package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

/**
 * The newer EasyLink flow's device setting page: same behaviour as WifiSettingFragment.
 */
public class LinkWifiSettingFragment extends WifiSettingFragment {
}
