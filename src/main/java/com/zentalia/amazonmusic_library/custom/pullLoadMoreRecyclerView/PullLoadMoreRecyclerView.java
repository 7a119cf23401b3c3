/*
 * Wraps a RecyclerView that has a vertical LinearLayoutManager and a RecyclerViewOnScroll given
 * this view, which owns the load-more flags. loadMore calls the listener only while hasMore is
 * true. The host clears the in-progress state with setPullLoadMoreCompleted and sets hasMore to
 * false when no pages remain.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list that asks its listener for the next page once it is scrolled to the end.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private PullLoadMoreListener mPullLoadMoreListener;
    /**
     * True until the host reports the last page; while it is false, loadMore never calls the
     * listener.
     */
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private boolean pushRefreshEnable = true;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
        // The list fills this layout, which adds no other children.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void loadMore() {
        if (mPullLoadMoreListener != null && hasMore) {
            mPullLoadMoreListener.onLoadMore();
        } else {
            // With no listener or no more pages, the in-progress flag is cleared so it never stays
            // stuck on.
            isLoadMore = false;
        }
    }

    /** Ends a running load-more, so the next scroll to the end may start another. */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public interface PullLoadMoreListener {
        void onLoadMore();
    }
}
