/*
 * Hands Prime image loads to the shared GlideMgtUtil and offers a ready default config.
 */
package com.zentalia.amazonmusic_library.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.utils.glide.GlideMgtUtil;

/**
 * Loads the Prime images through Glide, as {@link GlideMgtUtil#loadDrawable} does.
 */
public class PrimeGlideMgtUtil {

    /**
     * Default config with the disk cache strategy set to ALL and every other value left at the
     * builder's defaults.
     */
    public static final PrimeImageLoadConfig defConfig = new PrimeImageLoadConfig.Builder()
            .setDiskCacheStrategy(PrimeImageLoadConfig.DiskCache.ALL).build();

    /**
     * Adds nothing of its own: a PrimeImageLoadConfig is an ImageLoadConfig, so it passes straight
     * through.
     */
    public static void loadStringRes(Context context, ImageView view, String url, PrimeImageLoadConfig config,
                                     RequestListener<Drawable> listener) {
        GlideMgtUtil.loadDrawable(context, view, url, config, listener);
    }
}
