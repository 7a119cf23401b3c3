package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.qasplayer.R;

/**
 * Base adapter providing the default image resource.
 * Subclasses can call getDefaultImageRes() instead of hardcoding global_images.
 */
public abstract class SkinnedBaseAdapter extends BaseAdapter {

    /**
     * Subclasses share a single placeholder drawable by calling this method.
     */
    protected int getDefaultImageRes() {
        return R.drawable.global_images;
    }
}
