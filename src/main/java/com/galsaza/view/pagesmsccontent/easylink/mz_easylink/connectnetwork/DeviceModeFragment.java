package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

/**
 * The page choosing the speaker's set-up mode: same behaviour as SpeakerModeFragment.
 */
public class DeviceModeFragment extends SpeakerModeFragment {
}
