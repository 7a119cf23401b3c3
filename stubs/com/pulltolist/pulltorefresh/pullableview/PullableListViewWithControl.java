/* Stand-in for the pull-to-refresh layout library's PullableListViewWithControl, which no registry serves: the members this app calls. */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PullableListView whose pulls can each be turned off.
 */
public class PullableListViewWithControl extends PullableListView {

    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown && super.canPullDown();
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && super.canPullUp();
    }
}
