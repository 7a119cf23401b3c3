/*
 * A pass-through to SkinStrings: fallbacks and null handling are exactly those of the matching
 * SkinStrings methods.
 */
package com.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * The skin's strings, drawables and tints under the names the lighting pages call; the work is
 * {@link SkinStrings}'.
 */
public class SkinResources {

    public static String getString(String key) {
        return SkinStrings.getString(key);
    }

    public static Drawable getDrawable(String name) {
        return SkinStrings.getDrawable(name);
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        // Returns a mutated copy; null in gives null out.
        return SkinStrings.wrapDrawable(drawable);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        return SkinStrings.tintDrawable(drawable, colors);
    }

    public static ColorStateList createColorStateList(int normal, int pressed) {
        // For example, (grey, white) gives white for a pressed, selected, checked, focused or
        // disabled view and grey otherwise.
        return SkinStrings.createColorStateList(normal, pressed);
    }
}
