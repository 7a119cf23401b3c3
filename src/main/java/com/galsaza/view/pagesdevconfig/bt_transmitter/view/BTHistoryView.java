/*
 * Callbacks BTHistoryFragment implements to show loading states, the tip banner, status messages,
 * refreshes and device lists.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

public interface BTHistoryView {
    void showTipLayout();

    void hideLoading();

    void showDisconnecting();

    void showStartConnection();

    void showPairingOn();

    void refreshHistory();

    void onStatusMessage(String message);

    void onDiscoveryResult(Object data);
}
