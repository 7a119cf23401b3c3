/*
 * Builds pressed-style state drawables for a context. Each drawable name is resolved to an id in
 * that context's package and loaded from the given Resources; the normal image is required and the
 * highlight is optional.
 */
package com.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds state drawables from the skin's drawables, found by name in the app's package.
 */
public class SkinDrawableFactory {
    private final Context context;

    private SkinDrawableFactory(Context context) {
        this.context = context;
    }

    /**
     * Each call gives a new factory bound to that context, whose package name every lookup uses.
     */
    public static SkinDrawableFactory forContext(Context context) {
        return new SkinDrawableFactory(context);
    }

    /**
     * A drawable that shows the one named highlightName in the given state and the one named
     * normalName otherwise; null when the normal one is missing.
     */
    public StateListDrawable createStateDrawable(Resources res, int[] highlightState, String normalName, String highlightName) {
        Drawable normal = find(res, normalName);
        if (normal == null) {
            return null;
        }
        StateListDrawable d = new StateListDrawable();
        Drawable highlight = find(res, highlightName);
        // A missing highlight leaves only the normal entry, which is then shown in every state.
        if (highlight != null) {
            d.addState(highlightState, highlight);
        }
        // The empty state set matches any state, and StateListDrawable takes the first match. So
        // it goes last; added first, it would hide the highlight.
        d.addState(new int[]{}, normal);
        return d;
    }

    private Drawable find(Resources res, String name) {
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : res.getDrawable(id);
    }
}
