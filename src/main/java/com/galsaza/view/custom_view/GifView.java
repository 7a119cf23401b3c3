/*
 * Hands the resource to Glide, which loads it into this ImageView and, for a GIF, plays its
 * frames.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Plays an animated GIF resource (a still image shows as it is); Glide decodes and runs it.
 */
public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows and starts the GIF with this resource id. */
    public void setMovieResource(int resId) {
        // The application context binds the request to the app's lifetime rather than to an
        // activity's.
        Glide.with(getContext().getApplicationContext()).load(resId).into(this);
    }
}
