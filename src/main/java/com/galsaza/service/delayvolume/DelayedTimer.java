/*
 * Callers restart the hold on each local change and set refreshing during a drag; isValidate then
 * tells whether a device report may be applied.
 */
package com.galsaza.service.delayvolume;

/**
 * A hold after a local change: while it runs, or while the user is still dragging (refreshing),
 * values reported by the device are not valid and are ignored.
 */
public class DelayedTimer {
    private final long delayMillis;
    /**
     * startTime begins at 0, so a new timer is valid at once.
     */
    private long startTime;
    private boolean refreshing;

    public DelayedTimer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /** Starts the hold again from now. */
    public synchronized void updateStartTime() {
        startTime = System.currentTimeMillis();
    }

    /** Ends the hold and any drag at once. */
    public synchronized void resetDelayedTimer() {
        startTime = 0;
        refreshing = false;
    }

    public synchronized void setRefreshTime(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public synchronized boolean isRefreshing() {
        return refreshing;
    }

    /** True once the hold has run out and no drag is going on. */
    public synchronized boolean isValidate() {
        // Example with delay 2000: started at 10000 ms, the timer is not valid at 11500 and is
        // valid from 12000.
        return !refreshing && System.currentTimeMillis() - startTime >= delayMillis;
    }
}
