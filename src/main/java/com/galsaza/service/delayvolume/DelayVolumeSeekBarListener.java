/*
 * Changes the user did not make call nothing. moved is reported for every user change, while the
 * volume itself is rate-limited through lastSent.
 */
package com.galsaza.service.delayvolume;

import android.widget.SeekBar;

/**
 * Turns a volume seek bar's events into DelayVolumeListener calls. While the user drags, the
 * volume is sent at most every 300 ms; the last value is always sent when the drag ends.
 */
public class DelayVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private static final long INTERVAL_MILLIS = 300;

    private final DelayVolumeListener listener;
    /**
     * lastSent starts at 0, so the first move is always sent.
     */
    private long lastSent;

    public DelayVolumeSeekBarListener(DelayVolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        listener.moved();
        long now = System.currentTimeMillis();
        // Example: moves at 1000, 1100 and 1350 ms send at 1000, skip 1100 (100 ms later) and send
        // at 1350.
        if (now - lastSent >= INTERVAL_MILLIS) {
            lastSent = now;
            listener.onVolumeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.started();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The end resets lastSent, so a user move within 300 ms after it is not sent.
        lastSent = System.currentTimeMillis();
        listener.onVolumeChanged(seekBar.getProgress());
        listener.stopped();
    }
}
