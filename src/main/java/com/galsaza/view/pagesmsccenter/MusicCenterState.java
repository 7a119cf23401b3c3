package com.galsaza.view.pagesmsccenter;

/**
 * Process-wide state of the music center (the now-playing views).
 */
public class MusicCenterState {
    /** True while a now-playing view is shown in the main screen's open panel. */
    public static boolean active = false;
}
