package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

/**
 * Callbacks a search screen receives from the Bluetooth transmitter presenter; status text and
 * discovery results arrive through the last two methods.
 */
public interface SearchCallback {
    void setSelectable(boolean enabled);

    void showSearching();

    void showLoadingAnimation();

    void hideWaitDialog();

    void showWaitDialog(boolean showLoading);

    void showNextStep();

    void openArtist();

    void openAlbum();

    void initNapsterOptions();

    void initIHeartRadioOptions();

    void initDeezerOptions();

    void onStatusMessage(String message);

    void onDiscoveryResult(Object data);
}
