/* Stand-in for the slide-menu drawer library's MenuDrawer, which no registry serves: the members this app calls. */
package com.sytetix.drawermenu.library;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The slide-menu drawer's helpers; the app reads the screen size through {@link ScreenSize}.
 */
public class MenuDrawer {

    /** Screen size in pixels. */
    public static class ScreenSize {

        /** The screen's width. */
        public static int getScreenWidth(Context context) {
            return metrics(context).widthPixels;
        }

        /** The screen's height. */
        public static int getScreenHeight(Context context) {
            return metrics(context).heightPixels;
        }

        private static DisplayMetrics metrics(Context context) {
            return context.getResources().getDisplayMetrics();
        }
    }
}
