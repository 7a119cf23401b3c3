/*
 * Callbacks for a Bluetooth device search screen: list selectability, search and loading
 * indicators, wait, connecting and pairing dialogs, status messages and results.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

public interface SearchCallback {
    void setSelectable(boolean enabled);

    void showSearching();

    void showLoadingAnimation();

    void hideWaitDialog();

    void showWaitDialog(boolean showLoading);

    void showNextStep();

    void hideSearching();

    void hideLoadingAnimation();

    void showConnectingDialog();

    void showPairingDialog();

    void showTipLayout();

    void onStatusMessage(String message);

    void onDiscoveryResult(Object data);
}
