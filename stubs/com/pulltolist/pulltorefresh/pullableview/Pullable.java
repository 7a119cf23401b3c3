/* Stand-in for the pull-to-refresh layout library's Pullable, which no registry serves: the members this app calls. */
package com.pulltolist.pulltorefresh.pullableview;

/**
 * A content view of a {@link com.pulltolist.pulltorefresh.PullToRefreshLayout} tells whether it may
 * be pulled now: down when it shows its top, up when it shows its end.
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
