/* Stand-in for the slide-menu drawer library's MenuDrawer, which no registry serves: the members this app calls. */
package com.sytetix.drawermenu.library;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The slide-menu drawer's helpers; the app reads the screen size through {@link a}.
 */
public class MenuDrawer {

    /** Screen size in pixels. */
    public static class a {

        /** The screen's width. */
        public static int a(Context context) {
            return metrics(context).widthPixels;
        }

        /** The screen's height. */
        public static int b(Context context) {
            return metrics(context).heightPixels;
        }

        private static DisplayMetrics metrics(Context context) {
            return context.getResources().getDisplayMetrics();
        }
    }
}
