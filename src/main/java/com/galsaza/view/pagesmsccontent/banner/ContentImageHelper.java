/*
 * All five methods end in loadImage, which sets the drawable directly on the view. The context is
 * never read, so null is accepted for it.
 */
package com.galsaza.view.pagesmsccontent.banner;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a bundled drawable in an image view, as the default or fallback picture when no cover or
 * banner bitmap is at hand. The context may be null; a null view is ignored.
 */
public class ContentImageHelper {

    public static void loadImage(ImageView view, Context context, int resId) {
        if (view == null) {
            return;
        }
        // Runs synchronously on the caller's thread, which must be the UI thread because it
        // changes a view.
        view.setImageResource(resId);
    }

    public static void showDefaultImage(ImageView view, Context context, int resId) {
        loadImage(view, context, resId);
    }

    public static void loadPlaceholder(ImageView view, Context context, int resId) {
        loadImage(view, context, resId);
    }

    public static void setImageWithFallback(ImageView view, Context context, int resId) {
        loadImage(view, context, resId);
    }

    public static void setImageResource(ImageView view, Context context, int resId) {
        loadImage(view, context, resId);
    }
}
