/*
 * Tracks the position of the last visible item on every scroll and, when the scroll state changes
 * with the end of the list in view, asks the owning PullLoadMoreRecyclerView to load more.
 * onScrolled has to run before onScrollStateChanged so that lastVisibleItemPosition is current
 * when the trigger condition is checked. The layout manager kind is detected on the first scroll
 * and cached. The load only starts when the owner's push-refresh, refresh, has-more and load-more
 * flags allow it, and the load-more flag is set before loadMore() so a later state change can't
 * start a second load.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Triggers load-more once the list is scrolled to its last item.
 */
public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private int currentScrollState = 0;
    /**
     * Null until the first onScrolled call detects it; after that the detected kind is kept even
     * if the RecyclerView's layout manager is replaced.
     */
    protected LayoutManagerType layoutManagerType;
    /**
     * Buffer with one slot per staggered span, filled by findLastVisibleItemPositions on each
     * scroll.
     */
    private int[] lastPositions;
    /**
     * Adapter position written by onScrolled and read by onScrollStateChanged; it starts at 0
     * before any scroll.
     */
    private int lastVisibleItemPosition;

    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        this.mPullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                // Any other LayoutManager subclass fails on its first scroll, since the switch
                // below needs one of the three kinds.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LinearLayout:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GridLayout:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Allocated once with the span count at that moment and reused on later scrolls to
                // avoid a new array per event.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // Each span reports its own last visible item, and the largest is the one furthest
                // down the list; spans reporting [7, 9] give 9.
                lastVisibleItemPosition = findMax(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // With 20 items, a last visible position of 19 meets 19 >= 20 - 1 and may trigger;
        // visibleItemCount > 0 keeps an empty list from triggering.
        if (visibleItemCount > 0
                && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition >= totalItemCount - 1
                && mPullLoadMoreRecyclerView.getPushRefreshEnable()
                && !mPullLoadMoreRecyclerView.isRefresh()
                && mPullLoadMoreRecyclerView.isHasMore()
                && !mPullLoadMoreRecyclerView.isLoadMore()) {
            // Marking load-more first makes isLoadMore() true, which blocks this condition until
            // the owner clears the flag.
            mPullLoadMoreRecyclerView.setIsLoadMore(true);
            mPullLoadMoreRecyclerView.loadMore();
        }
        Log.d("SSSSFFF", newState + " newState");
    }

    /**
     * Returns the largest entry, starting from the first element, so the array must hold at least
     * one value or index 0 throws.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

}
