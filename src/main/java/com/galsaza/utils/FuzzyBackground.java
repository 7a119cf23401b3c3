/*
 * Holds one process-wide Observable that screens use to share the blurred background. Observers
 * register on the instance from getInstance and receive BackgroundMessage objects as the update
 * argument.
 */
package com.galsaza.utils;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * Hands the blurred full-screen background to the screens that show it; observers receive a
 * {@link BackgroundMessage}.
 */
public class FuzzyBackground extends Observable {
    private static final FuzzyBackground INSTANCE = new FuzzyBackground();

    public enum BackgroundType {
        FULL_BACKGROUD
    }

    /**
     * A new background: its kind and the picture (null when there is none).
     */
    public static class BackgroundMessage {
        public BackgroundType type;
        public Bitmap bitmap;
    }

    /**
     * The constructor is private, so INSTANCE, built when the class loads, stays the only instance
     * and every screen shares its observer list.
     */
    private FuzzyBackground() {
    }

    public static FuzzyBackground getInstance() {
        return INSTANCE;
    }
}
