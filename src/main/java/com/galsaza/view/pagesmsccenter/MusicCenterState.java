package com.galsaza.view.pagesmsccenter;

/**
 * Process-wide state of the music center (the now-playing views).
 */
public class MusicCenterState {
    /** True while the music center takes the Back key through the main screen's panel. */
    public static boolean active = false;
}
