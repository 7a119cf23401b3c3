/*
 * Starts Glide image loads into an ImageView or a plain callback, turning an ImageLoadConfig into
 * Glide RequestOptions on each call. Every entry point first checks that the context is not a
 * destroyed activity, then builds its request through options(), which falls back to defConfig
 * when given null. Outcomes reach the caller through BitmapLoadingListener or Glide's
 * RequestListener. Pause and resume act on all requests of the Glide manager tied to the context.
 */
package com.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.views.view.images.BitmapBlurrer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads images by URL through Glide, as an {@link ImageLoadConfig} says.
 */
public class GlideMgtUtil {

    /** The base config the callers start from: memory cache on, whole-image disk cache. */
    public static final ImageLoadConfig defConfig = ImageLoadConfig.parseBuilder(null)
            .setSkipMemoryCache(false)
            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
            .build();

    /** Loads {@code url} into {@code imageView}; {@code listener}, if any, hears the outcome. */
    public static void loadStringRes(Context context, final ImageView imageView, String url,
                                     ImageLoadConfig config, final BitmapLoadingListener listener) {
        // Nothing is started and the listener hears nothing when the context or view is null or
        // the activity is gone.
        if (context == null || imageView == null || !usable(context)) {
            return;
        }
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url)
                .apply(options(config))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onError();
                        }
                        // Returning false leaves Glide's own handling in place, so the error
                        // drawable, if configured, is still shown in the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onSuccess(resource);
                        }
                        // False lets Glide go on to put the bitmap into the view; true would leave
                        // the view unchanged.
                        return false;
                    }
                });
        request.into(imageView);
    }

    /**
     * Loads {@code url} into {@code view}: as a bitmap when the config asks for one, else as a drawable
     * whose outcome {@code listener}, if any, hears.
     */
    public static void loadDrawable(Context context, ImageView view, String url, ImageLoadConfig config,
                                    RequestListener<Drawable> listener) {
        if (!usable(context)) {
            return;
        }
        RequestOptions options = options(config);
        // The asBitmap choice reads the same config options() used, so a null config follows
        // defConfig, which leaves asBitmap false.
        if ((config != null ? config : defConfig).asBitmap) {
            Glide.with(context).asBitmap().load(url).apply(options).into(view);
        } else {
            Glide.with(context).load(url).apply(options).listener(listener).into(view);
        }
    }

    /** Loads {@code url} as a bitmap and hands it to {@code listener}. */
    public static void loadBitmap(Context context, String url, ImageLoadConfig config,
                                  final BitmapLoadingListener listener) {
        if (context == null || !usable(context)) {
            return;
        }
        // A CustomTarget with no size asks Glide for the image at its original size unless the
        // config sets an override size.
        Glide.with(context).asBitmap().load(url).apply(options(config))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    // The bitmap is not kept anywhere, so there is nothing to drop when Glide
                    // clears the target.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /** Resumes the loads paused by {@link #cancelAllTasks(Context)}. */
    public static void resumeAllTasks(Context context) {
        if (context != null && usable(context)) {
            Glide.with(context).resumeRequests();
        }
    }

    /** Pauses the loads started for this context. */
    public static void cancelAllTasks(Context context) {
        if (context != null && usable(context)) {
            // Paused requests stay queued rather than being dropped; resumeAllTasks restarts them.
            Glide.with(context).pauseRequests();
        }
    }

    /** Glide refuses to start a load for a destroyed activity. */
    private static boolean usable(Context context) {
        // Non-Activity contexts, including null, always pass; only an Activity whose isDestroyed()
        // is true is refused.
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }

    private static RequestOptions options(ImageLoadConfig config) {
        if (config == null) {
            config = defConfig;
        }
        RequestOptions o = new RequestOptions().skipMemoryCache(config.skipMemoryCache);
        // SOURCE maps to DATA (the fetched bytes), RESULT maps to RESOURCE (the decoded,
        // transformed image), and NONE maps by name. ALL and any other value use ALL. The strategy
        // must not be null, since switching on a null enum throws.
        switch (config.diskCacheStrategy) {
            case NONE:
                o = o.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case SOURCE:
                o = o.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            case RESULT:
                o = o.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
            default:
                o = o.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
        }
        if (config.placeHolderResId != 0) {
            o = o.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            // The error resource doubles as the fallback, which Glide shows when the URL is null,
            // so a missing URL and a failed load look alike.
            o = o.error(config.errorResId).fallback(config.errorResId);
        }
        if (config.size != null) {
            o = o.override(config.size.getWidth(), config.size.getHeight());
        }
        // List order is applying order: the image is blurred first and rounded after, so the
        // corners are cut from the blurred image.
        List<Transformation<Bitmap>> t = new ArrayList<>();
        if (config.blur) {
            t.add(new BlurTransformation());
        }
        // RoundedCorners rejects a radius that is not positive, so zero or a negative value simply
        // adds no rounding.
        if (config.radius > 0) {
            t.add(new RoundedCorners(config.radius));
        }
        // A single transformation is applied as is, two are chained in a MultiTransformation, and
        // with none no transform is set.
        if (t.size() == 1) {
            o = o.transform(t.get(0));
        } else if (t.size() > 1) {
            o = o.transform(new com.bumptech.glide.load.MultiTransformation<>(t));
        }
        return o;
    }

    /** Blurs a loaded bitmap with {@link BitmapBlurrer}. */
    private static class BlurTransformation extends BitmapTransformation {
        private static final byte[] ID = "com.utils.glide.GlideMgtUtil.Blur".getBytes();

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // The blur runs on a quarter-size copy: an 800x600 image is blurred at 200x150.
            // Math.max keeps a side of 1 to 3 pixels at 1 rather than 0, which createScaledBitmap
            // rejects.
            Bitmap small = Bitmap.createScaledBitmap(toTransform, Math.max(1, toTransform.getWidth() / 4),
                    Math.max(1, toTransform.getHeight() / 4), true);
            // createScaledBitmap can hand back its input when the size is unchanged, so the third
            // argument tells BitmapBlurrer whether small is a separate bitmap from Glide's input.
            return BitmapBlurrer.blur(small, 15, small != toTransform);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The fixed ID gives every blur the same disk cache key part. This matches equals and
            // hashCode, which treat all instances as equal because the blur takes no parameters.
            messageDigest.update(ID);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return BlurTransformation.class.hashCode();
        }
    }
}
