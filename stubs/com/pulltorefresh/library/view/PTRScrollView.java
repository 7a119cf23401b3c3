/* Stand-in for the pull-to-refresh views library's PTRScrollView, which no registry serves: the members this app calls. */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A pull-to-refresh ScrollView.
 */
public class PTRScrollView extends PullToRefreshBase<ScrollView> {

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context);
        sv.setId(android.R.id.content);
        return sv;
    }

    @Override
    public boolean canPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
