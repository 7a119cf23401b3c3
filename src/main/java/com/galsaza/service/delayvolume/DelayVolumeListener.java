/*
 * Each seek-bar event reaches all three of its names, in a fixed order, through the
 * package-private started, moved and stopped methods that DelayVolumeSeekBarListener calls. Only
 * onVolumeChanged must be implemented.
 */
package com.galsaza.service.delayvolume;

/**
 * Told of a volume drag: the volume to send, and the drag's start, moves and end. Callers name the
 * three drag events in three ways (onStartTrackingTouch/onTrackingTouch/onStopTrackingTouch,
 * onTouchStart/onTrackingStart/onTrackingStop, onTrackingStarted/onTrackingChanged/
 * onTrackingStopped); each event calls all its names, and a listener overrides the ones it uses.
 */
public abstract class DelayVolumeListener {
    public abstract void onVolumeChanged(int volume);

    public void onStartTrackingTouch() {
    }

    public void onTrackingTouch() {
    }

    public void onStopTrackingTouch() {
    }

    public void onTouchStart() {
    }

    public void onTrackingStart() {
    }

    public void onTrackingStop() {
    }

    public void onTrackingStarted() {
    }

    public void onTrackingChanged() {
    }

    public void onTrackingStopped() {
    }

    /**
     * These dispatchers are final, so a subclass cannot stop any of the names from being called.
     */
    final void started() {
        onStartTrackingTouch();
        onTouchStart();
        onTrackingStarted();
    }

    final void moved() {
        onTrackingTouch();
        onTrackingStart();
        onTrackingChanged();
    }

    final void stopped() {
        onStopTrackingTouch();
        onTrackingStop();
        onTrackingStopped();
    }
}
