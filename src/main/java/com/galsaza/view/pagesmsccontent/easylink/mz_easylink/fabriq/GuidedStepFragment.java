package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

/**
 * A guided set-up page told when Wi-Fi comes and goes.
 */
public interface GuidedStepFragment {
    /** Wi-Fi connected while the page shows. */
    void onStepEnter();

    /** Wi-Fi dropped while the page shows. */
    void onStepExit();
}
