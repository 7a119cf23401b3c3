package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.NewWpsFragment;

/**
 * The older layout's WPS page: same behaviour as NewWpsFragment.
 */
public class WpsFragment extends NewWpsFragment {
}
