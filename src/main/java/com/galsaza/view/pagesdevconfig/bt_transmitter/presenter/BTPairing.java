/*
 * Pairs the speaker with a Bluetooth speaker and waits for the outcome, shared by both presenters.
 * connect sends the connect request; on success it tells the Outcome that pairing has begun and
 * starts polling the pair status on the main thread's Handler. Each poll either finishes or
 * schedules the next one with one fewer poll left. finish posts the status on the EventBus before
 * it reports to the Outcome, so both routes always see the same result.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Connects the speaker to a Bluetooth speaker and follows the pairing: the pair status is read
 * every two seconds until it is OK or failed, or for at most 30 seconds. The outcome is posted as
 * a BTEventMessage for the pages, and handed to the Outcome.
 */
class BTPairing {
    /**
     * Delay before each pair-status read, in milliseconds.
     */
    static final long POLL_MS = 2000;
    /**
     * With POLL_MS, this bounds the wait: 15 polls times 2000 ms is 30 seconds, not counting reply
     * times.
     */
    static final int MAX_POLLS = 15;

    interface Outcome {
        void onPairing();

        void onDone(boolean paired);
    }

    /**
     * One main-looper Handler shared by every pairing, so all the polls and their callbacks run on
     * the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void connect(final BTSpeakerApi api, final DeviceItem device, final BTDeviceItem item, final Outcome outcome) {
        api.connectBtA2dpSync(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                // The Outcome hears onPairing only when the connect request succeeds; on a failed
                // request it gets onDone(false) without it.
                outcome.onPairing();
                poll(api, device, item, outcome, MAX_POLLS);
            }

            @Override
            public void onError(Object obj, Exception e) {
                finish(item, BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.toInt(), outcome);
            }
        });
    }

    private static void poll(final BTSpeakerApi api, final DeviceItem device, final BTDeviceItem item, final Outcome outcome,
                             final int pollsLeft) {
        handler.postDelayed(() -> api.getBtPairStatus(device, item, new BTSpeakerCallback() {
            @Override
            public void onResult(Object obj) {
                // A reply that is not a BTPairStatus counts as not paired and polling goes on.
                int status = obj instanceof BTPairStatus ? ((BTPairStatus) obj).mPairStatus
                        : BTDeviceUtils.BT_PairStatus.BT_STATUS_NO.toInt();
                // With 15 polls left at the start, the polls count 15, 14, and so on; at 1 the
                // reply ends the wait whatever its status. A status that is neither OK nor FAILED
                // is then posted as it stands and reported as not paired.
                if (status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()
                        || status == BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.toInt() || pollsLeft <= 1) {
                    finish(item, status, outcome);
                } else {
                    poll(api, device, item, outcome, pollsLeft - 1);
                }
            }

            @Override
            public void onError(Object obj, Exception e) {
                // A failed read uses up one poll too; if it was the last one, the pairing is
                // reported as failed.
                if (pollsLeft <= 1) {
                    finish(item, BTDeviceUtils.BT_PairStatus.BT_STATUS_FAILED.toInt(), outcome);
                } else {
                    poll(api, device, item, outcome, pollsLeft - 1);
                }
            }
        }), POLL_MS);
    }

    private static void finish(BTDeviceItem item, int status, Outcome outcome) {
        // The event carries the raw status and item.ad; the Outcome gets only whether the status
        // equals OK.
        EventBus.getDefault().post(new BTEventMessage(status, item.ad));
        outcome.onDone(status == BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt());
    }
}
