package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewLinkFailedFragment;

/**
 * The older layout's failure page: same behaviour as NewLinkFailedFragment.
 */
public class EasyLinkFailedFragment extends NewLinkFailedFragment {
}
