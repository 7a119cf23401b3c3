/*
 * Broadcasts a skin change through java.util.Observable from one shared instance, after rebuilding
 * ThemeColors.
 */
package com.galsaza.action.skin;

import java.util.Observable;

import config.ThemeColors;

/**
 * Installs the chosen colour skin: resets the theme's colours and tells its observers with a
 * {@link SkinChangeEvent}, so the pages repaint.
 */
public class SkinInstaller extends Observable {
    private static final SkinInstaller INSTANCE = new SkinInstaller();

    /** The message observers get when a skin has been installed. */
    public static class SkinChangeEvent {
    }

    public static SkinInstaller getInstance() {
        return INSTANCE;
    }

    public void install() {
        // Colours are reset before notifying, so observers read the new values. Without
        // setChanged, notifyObservers would do nothing.
        ThemeColors.init();
        setChanged();
        notifyObservers(new SkinChangeEvent());
    }
}
