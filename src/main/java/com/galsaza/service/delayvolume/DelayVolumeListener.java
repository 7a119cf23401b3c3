package com.galsaza.service.delayvolume;

/** Told of a volume drag: its start, each move, the volume to send, and its end. */
public interface DelayVolumeListener {
    void onVolumeChanged(int volume);

    void onStartTrackingTouch();

    void onTrackingTouch();

    void onStopTrackingTouch();
}
