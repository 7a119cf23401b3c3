/*
 * Abstract base for list adapters, adding a shared row-click listener field and a default
 * placeholder drawable that subclasses may override.
 */
package com.galsaza.adapter.base;

import android.widget.BaseAdapter;

import com.galsaza.qasplayer.R;

import java.util.List;

/**
 * Base of the list adapters: the placeholder image a row shows while its art loads, and a
 * listener told which row of which list was tapped.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /** Told the tapped row and the list it belongs to. */
    public interface OnItemClickListener<T> {
        void onItemClicked(int pos, List<T> itemList);
    }

    /**
     * Raw type, so a listener of any element type can be set; it is null until set, so callers
     * must check it first.
     */
    protected OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** The image a row shows before, or instead of, its own art. */
    public int getPlaceholderResId() {
        return R.drawable.global_images;
    }
}
