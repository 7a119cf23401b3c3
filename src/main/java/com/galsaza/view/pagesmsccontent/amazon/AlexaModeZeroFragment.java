package com.galsaza.view.pagesmsccontent.amazon;

/**
 * The page after signing in for a device of Alexa mode 0, which has no near- or far-field
 * introduction: it goes straight to the examples of what to ask Alexa.
 */
public class AlexaModeZeroFragment extends AlexaOptionFragment {
}
