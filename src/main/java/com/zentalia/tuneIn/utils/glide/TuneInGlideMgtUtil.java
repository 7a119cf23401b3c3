/*
 * One delegating call plus a shared default TuneInImageLoadConfig that caches to disk with the ALL
 * strategy. Callers pass defConfig or their own config.
 */
package com.zentalia.tuneIn.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.utils.glide.GlideMgtUtil;

/**
 * Loads the TuneIn logos and covers through Glide, as {@link GlideMgtUtil#loadDrawable} does.
 */
public class TuneInGlideMgtUtil {

    /**
     * A final reference, built once at class load and shared by every caller.
     */
    public static final TuneInImageLoadConfig defConfig = new TuneInImageLoadConfig.Builder()
            .setDiskCacheStrategy(TuneInImageLoadConfig.DiskCache.ALL).build();

    public static void loadStringRes(Context context, ImageView view, String url, TuneInImageLoadConfig config,
                                     RequestListener<Drawable> listener) {
        // All four arguments are passed on unchanged.
        GlideMgtUtil.loadDrawable(context, view, url, config, listener);
    }
}
