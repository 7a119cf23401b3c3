/*
 * Static helper that sets a scale type and then a bitmap on an image view. It returns without
 * touching anything when either the view or the bitmap is null.
 */
package com.galsaza.view.pagesmsccontent.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap into an image view with the given scale type; a null view or bitmap is
 * ignored.
 */
public class ImageViewHelper {

    public static void setImageBitmap(ImageView view, Bitmap bitmap, ImageView.ScaleType scaleType) {
        if (view == null || bitmap == null) {
            return;
        }
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap);
    }
}
