package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import com.galsaza.view.pagesmsccontent.easylink.direct.DirectHelpFragment;

/**
 * The set-up help page: same behaviour as DirectHelpFragment.
 */
public class LinkHelpFragment extends DirectHelpFragment {
}
