/*
 * Adapts AbsListView.OnScrollListener: every event is forwarded to onStateChanged or onScrolling,
 * and when the state becomes idle onItemVisible runs once per visible position, first to last.
 */
package com.galsaza.adapter;

import android.widget.AbsListView;

/**
 * A list's scroll listener that, once the list comes to rest, names each row then in view (to load
 * its image only then).
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

    public abstract void onStateChanged(AbsListView view, int scrollState);

    public abstract void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /** A row in view after the list stopped; {@code pos} is its position in the list. */
    public abstract void onItemVisible(AbsListView view, int pos);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Subclasses hear of each state change before any onItemVisible call.
        onStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            int last = view.getLastVisiblePosition();
            // Both ends are inclusive: first 3 and last 7 give five calls, for positions 3 to 7.
            for (int pos = view.getFirstVisiblePosition(); pos <= last; pos++) {
                onItemVisible(view, pos);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrolling(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
