/*
 * Applies a Typeface to a TextView, either given directly or read from an asset path through the
 * static application instance, from a lazily created singleton that keeps no state. The asset
 * overload and the alias methods all end in applyFont(TextView, Typeface), which holds the null
 * checks.
 */
package com.skin.font;

import android.graphics.Typeface;
import android.widget.TextView;

import com.galsaza.app.WAApplication;

/**
 * Puts the skin's fonts on text views.
 */
public class FontManager {
    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /** Sets the face on the view; a null view or face changes nothing. */
    public void applyFont(TextView view, Typeface typeface) {
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /** Sets the face read from the font asset at that path. */
    public void applyFont(TextView view, String assetPath) {
        if (view == null || assetPath == null || WAApplication.instance == null) {
            return;
        }
        try {
            // The asset is read anew on every call, unlike FontConfig, which keeps its faces. A
            // missing file throws a RuntimeException that is swallowed below.
            applyFont(view, Typeface.createFromAsset(WAApplication.instance.getAssets(), assetPath));
        } catch (RuntimeException e) {
            // the view keeps its face
        }
    }

    public void applyTypeface(TextView view, Typeface typeface) {
        applyFont(view, typeface);
    }

    public void setTypeface(TextView view, Typeface typeface) {
        applyFont(view, typeface);
    }

    public void setFont(TextView view, Typeface typeface) {
        applyFont(view, typeface);
    }
}
