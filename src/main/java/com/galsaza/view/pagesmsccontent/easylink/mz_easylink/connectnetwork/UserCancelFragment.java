package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

/**
 * Shown when the user cancels the set-up; no step of the flow leads here.
 */
public class UserCancelFragment extends BaseLinkFragment {
}
