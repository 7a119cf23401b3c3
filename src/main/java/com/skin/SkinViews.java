/*
 * Puts text on a TextView, choosing between the given text and a string resource, and can then
 * apply the theme's text style or a face read from a font asset. Every setter goes through
 * setText, so the null-view and fallback rules are the same everywhere.
 */
package com.skin;

import android.widget.TextView;

import com.skin.font.FontManager;

/**
 * Sets the skin's texts on views. The int of the text setters is a string resource id shown where
 * the text is null; 0 or -1 means none.
 */
public class SkinViews {

    /** Sets the text on the view; a null view is skipped. */
    public static void setText(TextView view, CharSequence text, int fallbackResId) {
        if (view == null) {
            return;
        }
        // Only a null text uses the resource: an empty string with fallback 5 still shows empty,
        // and null with 0 or -1 clears the view.
        if (text == null && fallbackResId > 0) {
            view.setText(fallbackResId);
        } else {
            view.setText(text);
        }
    }

    public static void setSkinText(TextView view, CharSequence text, int fallbackResId) {
        setText(view, text, fallbackResId);
    }

    public static void applyText(TextView view, CharSequence text, int fallbackResId) {
        setText(view, text, fallbackResId);
    }

    /** Sets the text in the theme's text style. */
    public static void applyTextStyle(TextView view, CharSequence text, int fallbackResId) {
        setText(view, text, fallbackResId);
        SkinStrings.applyTextStyle(view);
    }

    /** Sets the text and the face read from the font asset at that path. */
    public static void setTextWithFont(TextView view, CharSequence text, String fontAsset) {
        setText(view, text, 0);
        FontManager.getInstance().applyFont(view, fontAsset);
    }
}
