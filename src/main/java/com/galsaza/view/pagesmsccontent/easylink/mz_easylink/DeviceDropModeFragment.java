package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork.SpeakerModeFragment;

/**
 * The speaker mode page of the older layout: same behaviour as SpeakerModeFragment.
 */
public class DeviceDropModeFragment extends SpeakerModeFragment {
}
