/*
 * Sets view backgrounds from skin drawables looked up by name through SkinStrings.
 */
package com.galsaza.action.skin;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import com.skin.SkinStrings;

/**
 * Puts the skin's drawables on views.
 */
public class SkinViewHelper {

    /** Makes the drawable named the button's background; a missing one leaves it as it is. */
    public static void applyDrawable(CompoundButton button, String name) {
        Drawable d = SkinStrings.getDrawable(name);
        // The lookup runs even for a null button. A null button or a null drawable leaves the view
        // untouched.
        if (button != null && d != null) {
            button.setBackground(d);
        }
    }
}
