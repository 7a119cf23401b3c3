/*
 * Builds on SystemBarTintManager for one activity and reduces its bar configuration to a
 * NavigationBarInfo. A page constructs the helper, then calls getNavigationBarInfo to learn the
 * bar's height in pixels. A null result covers both a screen without a navigation bar and one
 * whose bar sits at the side.
 */
package com.galsaza.utils.statusbar;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Tints the system bars behind a translucent window (the served SystemBarTint library does the
 * work) and tells a page how much room the navigation bar takes.
 */
public class NavigationBarHelper extends SystemBarTintManager {

    /**
     * The navigation bar's height in pixels and whether the screen has one.
     */
    public static class NavigationBarInfo {
        private final int height;
        private final boolean showing;

        NavigationBarInfo(int height, boolean showing) {
            this.height = height;
            this.showing = showing;
        }

        public int getHeight() {
            return height;
        }

        public boolean isShowing() {
            return showing;
        }
    }

    public NavigationBarHelper(Activity activity) {
        super(activity);
    }

    /**
     * Null when the screen has no navigation bar at its bottom.
     */
    public NavigationBarInfo getNavigationBarInfo() {
        SystemBarConfig config = getConfig();
        if (!config.hasNavigtionBar() || !config.isNavigationAtBottom()) {
            return null;
        }
        // showing is always true here, since every case without a bottom bar has already returned
        // null above.
        return new NavigationBarInfo(config.getNavigationBarHeight(), true);
    }
}
