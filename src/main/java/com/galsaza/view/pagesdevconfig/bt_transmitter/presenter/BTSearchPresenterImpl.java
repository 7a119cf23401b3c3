/*
 * Runs the search page's work: it starts the speaker's Bluetooth server, scans for speakers nearby
 * and pairs the one picked. startDiscovery asks the speaker to scan and, on success, schedules
 * pollDiscovery, which reads the results and reschedules itself only after each reply.
 * discoveryRun is a run counter that stopDiscovery raises, so replies still in flight from an
 * earlier run are dropped. device, pollsLeft and discoveryRun are only read and changed on the
 * main thread, where the Handler and the API callbacks meet. connect stops the scan without
 * clearing its results and hands the pairing to BTPairing.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerHttpApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.SearchCallback;

/**
 * The search page's presenter: makes the speaker a Bluetooth source, scans for speakers nearby
 * (results read every two seconds for 20 seconds), and pairs the one picked.
 */
public class BTSearchPresenterImpl implements BTSearchPresenter {
    static final long DISCOVERY_POLL_MS = 2000;
    /**
     * Ten polls 2000 ms apart give the 20-second scan; because each poll waits for the previous
     * reply, the real span is a little longer.
     */
    static final int DISCOVERY_POLLS = 10;

    private final SearchCallback view;
    private final BTSpeakerApi api = new BTSpeakerHttpApi();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept from startDiscovery for the poll runnable and for clearing the results; it stays null
     * until the first scan, so stopDiscovery clears nothing before then.
     */
    private DeviceItem device;
    private int pollsLeft;
    /**
     * Raised by each stopDiscovery; a reply whose run differs belongs to a stopped scan.
     */
    private int discoveryRun;

    public BTSearchPresenterImpl(SearchCallback view) {
        this.view = view;
    }

    @Override
    public void startDiscovery(DeviceItem device, BTDeviceItem item) {
        this.device = device;
        view.showSearching();
        view.showLoadingAnimation();
        api.startBtDiscovery(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                // Reset only after the speaker has accepted the scan, so a failed start leaves the
                // old count in place and schedules nothing.
                pollsLeft = DISCOVERY_POLLS;
                handler.postDelayed(pollDiscovery, DISCOVERY_POLL_MS);
            }

            @Override
            public void onError(Object obj, Exception e) {
                // Hides the searching indicators that were shown before the request.
                endSearching();
            }
        });
    }

    private final Runnable pollDiscovery = new Runnable() {
        @Override
        public void run() {
            // Taken when the request is sent; a stopDiscovery before the reply raises
            // discoveryRun, and the reply is then ignored.
            final int run = discoveryRun;
            api.getBtDiscoveryResult(device, null, new BTSpeakerCallback() {
                @Override
                public void onResult(Object obj) {
                    if (run != discoveryRun) {
                        return;
                    }
                    view.onDiscoveryResult(obj);
                    // Speakers become selectable once the first results have arrived.
                    view.setSelectable(true);
                    next();
                }

                @Override
                public void onError(Object obj, Exception e) {
                    if (run != discoveryRun) {
                        return;
                    }
                    // A failed read still uses up one poll, so errors cannot make the scan last
                    // longer than ten polls.
                    next();
                }
            });
        }

        private void next() {
            // Counted down before the test: from 10, the tenth reply brings it to 0 and ends the
            // search. Here this is the runnable itself, so removeCallbacks(pollDiscovery) can
            // cancel the next pending poll.
            if (--pollsLeft > 0) {
                handler.postDelayed(this, DISCOVERY_POLL_MS);
            } else {
                endSearching();
            }
        }
    };

    private void endSearching() {
        view.hideSearching();
        view.hideLoadingAnimation();
    }

    /**
     * Starts the speaker's Bluetooth server as an A2DP source unless it already runs.
     */
    @Override
    public void getConnectStatus(DeviceItem device, BTDeviceItem item) {
        api.getBtStatus(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                // Anything other than a BTStatus reply that reports BT_SERVER_OK starts the
                // server.
                if (obj instanceof BTStatus && ((BTStatus) obj).mStatus == BTDeviceUtils.BT_Status.BT_SERVER_OK.toInt()) {
                    return;
                }
                BTStatus source = new BTStatus();
                // Only the A2DP source bit is set, so the speaker starts as a sender to other
                // speakers; mStatus keeps its default.
                source.mServer = BTDeviceUtils.BT_A2DP_SOURCE;
                // The null callback means the result of the start is not followed here.
                api.startBtServer(device, source, null);
            }

            @Override
            public void onError(Object obj, Exception e) {
                // A failed status read shows the tip layout and starts no server.
                view.showTipLayout();
            }
        });
    }

    @Override
    public void connect(DeviceItem device, BTDeviceItem item) {
        // Stopped without clearing, so the found speakers stay listed while pairing runs.
        stopDiscovery(false);
        view.showConnectingDialog();
        BTPairing.connect(api, device, item, new BTPairing.Outcome() {
            @Override
            public void onPairing() {
                view.showPairingDialog();
            }

            @Override
            public void onDone(boolean paired) {
                // Only failure is handled here; BTPairing has already posted a BTEventMessage with
                // the outcome either way.
                if (!paired) {
                    view.hideWaitDialog();
                    view.onStatusMessage("pairing failed");
                }
            }
        });
    }

    @Override
    public void stopDiscovery(boolean clearResults) {
        // Raised before anything else so that any reply already in flight is ignored, even if its
        // request cannot be cancelled.
        discoveryRun++;
        handler.removeCallbacks(pollDiscovery);
        endSearching();
        // Results are cleared on the speaker only when asked and only once a scan has set device.
        if (clearResults && device != null) {
            api.clearBtDiscoveryResult(device, null, null);
        }
    }
}
