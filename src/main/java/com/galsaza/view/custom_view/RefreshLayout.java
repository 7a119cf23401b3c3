/*
 * Adds nothing to SwipeRefreshLayout beyond its two constructors, so it behaves exactly as the
 * library layout.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The swipe-down refresh layout of the set-up lists (Wi-Fi networks, found speakers).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
