/*
 * Keeps the menu's current play medium and playing state, readable from any thread since every
 * field is volatile. The speaker's report and the user's own choice both go through update, so
 * whichever comes last sets the mode. setPlaying resets the play-all toggle to the playing state,
 * and setPlayAll changes only the toggle.
 */
package com.galsaza.model.dlna;

import com.galsaza.model.capability.CapabilityChecker;

/**
 * The selected device's play medium as a play-mode number (see CapabilityChecker), whether any
 * device plays, and the play-all toggle of the menu.
 */
public class DlnaMedium {
    /**
     * Starts at CLOUD_PLAY until a medium is set.
     */
    private volatile int currentMode = CapabilityChecker.CLOUD_PLAY;
    private volatile boolean playing;
    private volatile boolean playAll;

    public void update(int mode) {
        currentMode = mode;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /** The medium the speaker reports. */
    public void setMediumType(int mode) {
        update(mode);
    }

    public int getMediumType() {
        return currentMode;
    }

    /** The medium the user just chose here, before the speaker reports it. */
    public void setLocalMediumType(int mode) {
        update(mode);
    }

    /** The number that stands for network (cloud) play. */
    public int getCloudPlayMode() {
        return CapabilityChecker.CLOUD_PLAY;
    }

    /** Whether some device plays; sets the play-all toggle too, which a tap flips until the next check. */
    public void setPlaying(boolean playing) {
        // Example: setPlaying(true) followed by setPlayAll(false) leaves isActive true and
        // isPlayAll false until the next setPlaying.
        this.playing = playing;
        this.playAll = playing;
    }

    /** Whether some device is playing. */
    public boolean isActive() {
        return playing;
    }

    public boolean isPlayAll() {
        return playAll;
    }

    public void setPlayAll(boolean playAll) {
        this.playAll = playAll;
    }
}
