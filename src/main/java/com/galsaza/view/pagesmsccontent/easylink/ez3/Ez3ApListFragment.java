package com.galsaza.view.pagesmsccontent.easylink.ez3;

import com.galsaza.view.pagesmsccontent.easylink.directez3.SelectIntentWifiFragment;

/**
 * The EZ3 flow's page for choosing the router from the speaker's scan: same behaviour as
 * SelectIntentWifiFragment.
 */
public class Ez3ApListFragment extends SelectIntentWifiFragment {
}
