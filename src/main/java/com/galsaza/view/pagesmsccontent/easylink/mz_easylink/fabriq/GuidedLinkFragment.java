package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.SpeakerModeFragment;

/**
 * The guided add-device steps, starting from the speaker mode: same behaviour as
 * SpeakerModeFragment.
 */
public class GuidedLinkFragment extends SpeakerModeFragment {
}
