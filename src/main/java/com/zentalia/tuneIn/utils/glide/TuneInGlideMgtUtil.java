package com.zentalia.tuneIn.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the TuneIn logos and covers through Glide.
 */
public class TuneInGlideMgtUtil {

    public static final TuneInImageLoadConfig defConfig = new TuneInImageLoadConfig.Builder()
            .setDiskCacheStrategy(TuneInImageLoadConfig.DiskCache.ALL).build();

    public static void loadStringRes(Context context, ImageView view, String url, TuneInImageLoadConfig config,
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

    private static DiskCacheStrategy strategy(TuneInImageLoadConfig.DiskCache cache) {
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
