package com.galsaza.model.playback;

/** Told to playback observers: whether some device plays, so "pause all" is offered. */
public class PlaybackMessage {
    private final boolean playAll;

    public PlaybackMessage(boolean playAll) {
        this.playAll = playAll;
    }

    public boolean isPlayAll() {
        return playAll;
    }
}
