package com.zentalia.amazonmusic_library.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the Prime images through Glide.
 */
public class PrimeGlideMgtUtil {

    public static final PrimeImageLoadConfig defConfig = new PrimeImageLoadConfig.Builder()
            .setDiskCacheStrategy(PrimeImageLoadConfig.DiskCache.ALL).build();

    public static void loadStringRes(Context context, ImageView view, String url, PrimeImageLoadConfig config,
                                     RequestListener<Drawable> listener) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(config.skipMemoryCache)
                .diskCacheStrategy(strategy(config.diskCacheStrategy));
        if (config.placeHolderResId != 0) {
            options = options.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            options = options.error(config.errorResId);
        }
        if (config.asBitmap) {
            Glide.with(context).asBitmap().load(url).apply(options).into(view);
        } else {
            Glide.with(context).load(url).apply(options).listener(listener).into(view);
        }
    }

    private static DiskCacheStrategy strategy(PrimeImageLoadConfig.DiskCache cache) {
        switch (cache) {
            case NONE:
                return DiskCacheStrategy.NONE;
            case SOURCE:
                return DiskCacheStrategy.DATA;
            case RESULT:
                return DiskCacheStrategy.RESOURCE;
            default:
                return DiskCacheStrategy.ALL;
        }
    }
}
