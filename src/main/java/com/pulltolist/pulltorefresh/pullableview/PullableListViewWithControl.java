package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PullableListView whose pulls can each be turned off.
 */
public class PullableListViewWithControl extends PullableListView {

    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListViewWithControl(Context context) {
        super(context);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
