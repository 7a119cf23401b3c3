package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import com.galsaza.view.pagesmsccontent.easylink.linkconfig.WpsConnectFragment;

/**
 * The page asking to press the speaker's WPS button before the password is sent: same behaviour as
 * WpsConnectFragment.
 */
public class NewWpsFragment extends WpsConnectFragment {
}
