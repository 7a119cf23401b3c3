package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/**
 * Base of the themed set-up pages; Back on them falls through to the double-press exit check.
 */
public class ThemedLinkFragment extends BaseLinkFragment {
}
