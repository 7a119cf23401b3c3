package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

/**
 * The list of compatible speakers to pick from before the password: same behaviour as
 * SpeakerModeFragment.
 */
public class CompatibleSpeakerFragment extends SpeakerModeFragment {
}
