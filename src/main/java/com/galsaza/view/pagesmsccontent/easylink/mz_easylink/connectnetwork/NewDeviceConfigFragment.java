package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import com.galsaza.view.pagesmsccontent.easylink.linkconfig.LinkConfigFragment;

/**
 * The page that sends the network name and password to the speaker: same behaviour as
 * LinkConfigFragment.
 */
public class NewDeviceConfigFragment extends LinkConfigFragment {
}
