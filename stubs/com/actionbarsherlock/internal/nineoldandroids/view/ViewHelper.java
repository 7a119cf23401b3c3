/*
 * Stand-in for ActionBarSherlock's bundled view helper (com.actionbarsherlock.internal.nineoldandroids),
 * which no registry serves as a jar or aar: only the member the set-up pages call.
 */
package com.actionbarsherlock.internal.nineoldandroids.view;

import android.view.View;

public final class ViewHelper {

    private ViewHelper() {
    }

    /** Moves the view down by the given pixels (its translation Y). */
    public static void setTranslationY(View view, float translationY) {
        // Null views are skipped here; nineoldandroids would throw instead.
        if (view != null) {
            view.setTranslationY(translationY);
        }
    }
}
