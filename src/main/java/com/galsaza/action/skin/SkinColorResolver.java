/*
 * Resolves one colour per call: a lookup by name in the skin package first, then the app colour
 * id.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads a colour from a skin package, falling back to the app's own colour.
 */
public class SkinColorResolver {

    /**
     * The colour named in the skin's resources, or the app's colour with the default id where the
     * skin has none.
     */
    public static int resolveColor(Context context, int defaultResId, Resources skinResources, String name, String packageName) {
        if (skinResources != null && name != null && packageName != null) {
            // getIdentifier returns 0 when the package has no colour of that name, which sends the
            // call to the fallback. A null skin, name or package skips the lookup and also falls
            // back.
            int id = skinResources.getIdentifier(name, "color", packageName);
            if (id != 0) {
                return skinResources.getColor(id);
            }
        }
        return context.getResources().getColor(defaultResId);
    }
}
