/*
 * Applies one ThemeColors value per view, chosen by its type; null views are ignored.
 */
package com.galsaza.action.skin;

import android.view.View;
import android.widget.TextView;

import config.ThemeColors;

/**
 * Paints views in the theme's colours: a text view gets the text colour, any other view the content
 * background.
 */
public class SkinViewUtils {

    public static void applySkin(View view) {
        // Subclasses of TextView, such as Button and EditText, take this branch and keep their
        // background.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ThemeColors.textColor);
        } else if (view != null) {
            view.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }
    }
}
