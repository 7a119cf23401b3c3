package com.galsaza.view.pagesmsccontent.amazon;

/**
 * The Alexa intro page as device set-up opens it, by the login state it found.
 */
public class AlexaStatusFragment extends AlexaReadyInfoFragment {
}
