package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

/**
 * The notice to power the speaker on; no step of the flow leads here.
 */
public class PowerNoticeFragment extends BaseLinkFragment {
}
