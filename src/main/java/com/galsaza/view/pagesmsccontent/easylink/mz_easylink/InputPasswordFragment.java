package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.LinkPasswordFragment;

/**
 * The older layout's Wi-Fi password page: same behaviour as LinkPasswordFragment.
 */
public class InputPasswordFragment extends LinkPasswordFragment {
}
