/*
 * Keeps an empty view and the list in step. An observer on the current adapter rechecks the item
 * count after every full refresh, insert or remove. setAdapter, setEmptyView and
 * setEmptyViewVisible recheck at once. While an empty view is set, exactly one of the two views is
 * shown.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view, in its place, while its adapter holds no item.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private boolean emptyViewVisible = true;

    /**
     * Only whole refreshes, inserts and removes change the item count, so range updates and moves
     * are not watched.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // Unregistering first stops a replaced adapter from still toggling these views.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /** With {@code false}, the empty view stays hidden even while the list is empty. */
    public void setEmptyViewVisible(boolean visible) {
        emptyViewVisible = visible;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Without an empty view, the list's own visibility is left alone.
        if (emptyView == null) {
            return;
        }
        // A missing adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty && emptyViewVisible ? VISIBLE : GONE);
        setVisibility(empty && emptyViewVisible ? GONE : VISIBLE);
    }
}
