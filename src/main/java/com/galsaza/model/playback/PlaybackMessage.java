/*
 * Immutable message with playAll fixed by the constructor: notifyStopped sends true and
 * notifyPlaying sends false.
 */
package com.galsaza.model.playback;

/** Told to playback observers: whether no device plays, so "play all" is offered. */
public class PlaybackMessage {
    private final boolean playAll;

    public PlaybackMessage(boolean playAll) {
        this.playAll = playAll;
    }

    public boolean isPlayAll() {
        return playAll;
    }
}
