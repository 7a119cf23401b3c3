/*
 * Eagerly built process-wide singleton over java.util.Observable; each notify method calls
 * setChanged first, because notifyObservers does nothing unless the object is marked changed, and
 * then sends a fresh message.
 */
package com.galsaza.model.playback;

import java.util.Observable;

/** Tells observers, with a PlaybackMessage, whether any device is playing. */
public class PlaybackObservable extends Observable {
    private static final PlaybackObservable instance = new PlaybackObservable();

    public static PlaybackObservable getInstance() {
        return instance;
    }

    public void notifyPlaying() {
        setChanged();
        notifyObservers(new PlaybackMessage(false));
    }

    public void notifyStopped() {
        setChanged();
        notifyObservers(new PlaybackMessage(true));
    }
}
