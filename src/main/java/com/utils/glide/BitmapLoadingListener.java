package com.utils.glide;

import android.graphics.Bitmap;

/**
 * Told the result of an image load started through {@link GlideMgtUtil}.
 */
public interface BitmapLoadingListener {

    /** The image was loaded and decoded. */
    void onSuccess(Bitmap bitmap);

    /** The image could not be loaded (no URL, network or decode failure). */
    void onError();
}
