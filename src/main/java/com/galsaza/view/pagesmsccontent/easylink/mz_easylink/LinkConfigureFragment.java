package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.WifiSettingFragment;

/**
 * The page for setting up a linked speaker further: same behaviour as WifiSettingFragment.
 */
public class LinkConfigureFragment extends WifiSettingFragment {
}
