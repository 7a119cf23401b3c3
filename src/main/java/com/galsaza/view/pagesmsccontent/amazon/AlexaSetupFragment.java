/*
 * Opens AmazonLoginFragment directly with the profile given through setProfile. Otherwise it falls
 * back to the inherited initIHeartRadioOptions.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * The Alexa intro page opened with the device's profile already fetched: signing in goes
 * straight to the Amazon login page with that profile. Without a complete profile it fetches one
 * as the intro page does.
 */
public class AlexaSetupFragment extends AlexaReadyInfoFragment {
    private AlexaProfileInfo profile = null;

    public void setProfile(AlexaProfileInfo profile) {
        this.profile = profile;
    }

    public void setProfileInfo(AlexaProfileInfo profile) {
        setProfile(profile);
    }

    @Override
    void initIHeartRadioOptions() {
        // Falls back when the profile is missing, its client_id or url is empty, there is no
        // device data, or the fragment is detached. The login page needs all of these.
        if (profile == null || TextUtils.isEmpty(profile.client_id) || TextUtils.isEmpty(profile.url)
                || deviceInfo == null || getActivity() == null) {
            super.initIHeartRadioOptions();
            return;
        }
        AmazonLoginFragment fragment = new AmazonLoginFragment();
        fragment.setProfile(profile);
        fragment.setFrameInfo(deviceInfo);
        // initDeezerOptions decides the mode: true puts the login page in link mode, false in
        // set-up mode, so the two flags are always opposite.
        fragment.setLinkMode(initDeezerOptions());
        fragment.setSetupMode(!initDeezerOptions());
        // Added on top of this page and put on the back stack, so Back returns here.
        FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, fragment, true);
    }

    /** Back on this page is its Skip or Cancel button. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled, and only when the page has a secondary button. Otherwise false
        // lets the caller handle the key.
        if (keyCode != KeyEvent.KEYCODE_BACK || secondaryButton == null) {
            return false;
        }
        onButtonClicked(secondaryButton);
        return true;
    }
}
