/* Stand-in for the pull-to-refresh views library's PTRAbsListView, which no registry serves: the members this app calls. */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A pull-to-refresh list or grid: it pulls from the start when the first item shows wholly, from
 * the end when the last one does, and hands adapter and listeners to the view inside it.
 */
public abstract class PTRAbsListView<T extends AbsListView> extends PullToRefreshBase<T> {

    public PTRAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the view inside: the layout's padding and visibility belong to this wrapper, not to it. */
    protected T asRefreshable(T view) {
        view.setId(android.R.id.list);
        view.setPadding(0, 0, 0, 0);
        view.setVisibility(VISIBLE);
        return view;
    }

    @Override
    public boolean canPullDown() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    public boolean canPullUp() {
        return isLastItemVisible(getRefreshableView());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
