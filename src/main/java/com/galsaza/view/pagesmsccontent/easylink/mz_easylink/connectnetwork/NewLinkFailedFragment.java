package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

/**
 * The link failure page of the newer layout: same behaviour as DirectFailedFragment2.
 */
public class NewLinkFailedFragment extends DirectFailedFragment2 {
}
