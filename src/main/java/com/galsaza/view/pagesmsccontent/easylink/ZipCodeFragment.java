package com.galsaza.view.pagesmsccontent.easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/**
 * The set-up step for the speaker's zip code; nothing opens the set-up at this step.
 */
public class ZipCodeFragment extends BaseLinkFragment {
}
