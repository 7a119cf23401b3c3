/*
 * Runs the history page's actions against the speaker's HTTP API and reports each one back to the
 * BTHistoryView. connect hands its work to BTPairing and turns the Outcome into loading, pairing
 * and result states. forget and disconnect refresh the history only when their request succeeds.
 * tipShown is the only state it keeps: it makes sure the empty-history tip is shown just once per
 * presenter.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerHttpApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTHistoryView;

import java.util.List;

/**
 * The history page's presenter: reads the speakers paired before, and connects, disconnects and
 * forgets them through the speaker's HTTP API.
 */
public class BTPresenterImpl implements BTPresenter {
    private final BTHistoryView view;
    private final BTSpeakerApi api = new BTSpeakerHttpApi();
    /**
     * Set the first time an empty history is read and never cleared, so later empty reads show no
     * tip.
     */
    private boolean tipShown = false;

    public BTPresenterImpl(BTHistoryView view) {
        this.view = view;
    }

    /**
     * Reads the history and hands it to the page; the first empty history shows the tip.
     */
    @Override
    public void queryStatus(DeviceItem device, BTDeviceItem item) {
        api.getBtHistory(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                // The page gets every reply, even one that is not a List; only an empty List can
                // trigger the tip.
                view.onDiscoveryResult(obj);
                if (obj instanceof List && ((List<?>) obj).isEmpty() && !tipShown) {
                    tipShown = true;
                    view.showTipLayout();
                }
            }

            @Override
            public void onError(Object obj, Exception e) {
            }
        });
    }

    @Override
    public void connect(DeviceItem device, BTDeviceItem item) {
        // The page moves from the connection state to the pairing state when BTPairing calls
        // onPairing, and loading is hidden only in onDone, whatever the result.
        view.showStartConnection();
        BTPairing.connect(api, device, item, new BTPairing.Outcome() {
            @Override
            public void onPairing() {
                view.showPairingOn();
            }

            @Override
            public void onDone(boolean paired) {
                view.hideLoading();
                if (paired) {
                    // On success the page reloads the history, so the new pairing appears in it.
                    view.refreshHistory();
                } else {
                    view.onStatusMessage("pairing failed");
                }
            }
        });
    }

    @Override
    public void forget(DeviceItem device, BTDeviceItem item) {
        // Only a successful delete refreshes the list; a failed one leaves the list as shown.
        api.deleteBtHistory(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                view.refreshHistory();
            }

            @Override
            public void onError(Object obj, Exception e) {
            }
        });
    }

    @Override
    public void disconnect(DeviceItem device, BTDeviceItem item) {
        view.showDisconnecting();
        api.disconnectBtA2dpSync(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                // Loading is hidden on both paths, but the history is reloaded only after a
                // successful disconnect.
                view.hideLoading();
                view.refreshHistory();
            }

            @Override
            public void onError(Object obj, Exception e) {
                view.hideLoading();
            }
        });
    }
}
