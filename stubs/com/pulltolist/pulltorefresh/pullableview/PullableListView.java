/* Stand-in for the pull-to-refresh layout library's PullableListView, which no registry serves: the members this app calls. */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that a PullToRefreshLayout pulls down at its top and up at its end.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return atEnd(this);
    }

    static boolean atTop(AbsListView v) {
        if (v.getCount() == 0) {
            return true;
        }
        View first = v.getChildAt(0);
        return v.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= v.getPaddingTop());
    }

    static boolean atEnd(AbsListView v) {
        if (v.getCount() == 0) {
            return true;
        }
        View last = v.getChildAt(v.getChildCount() - 1);
        return v.getLastVisiblePosition() == v.getCount() - 1
                && (last == null || last.getBottom() <= v.getHeight() - v.getPaddingBottom());
    }
}
