/*
 * Chooses one background source per call from resource ids, where 0 means none.
 */
package com.galsaza.action.style;

import android.view.View;

/**
 * Sets view backgrounds from the app's resources.
 */
public class ViewStyler {

    /**
     * Gives the view the drawable with drawableResId when it is not 0, else the colour with
     * colorResId.
     */
    public static void applyBackground(View view, int colorResId, int drawableResId) {
        if (view == null) {
            return;
        }
        // A drawable wins when both ids are set. With both ids 0, the current background is left
        // in place.
        if (drawableResId != 0) {
            view.setBackgroundResource(drawableResId);
        } else if (colorResId != 0) {
            view.setBackgroundColor(view.getResources().getColor(colorResId));
        }
    }
}
