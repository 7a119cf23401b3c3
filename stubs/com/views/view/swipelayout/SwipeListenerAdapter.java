/* Stand-in for the swipe layout library's SwipeListenerAdapter, which no registry serves: the members this app calls. */
package com.views.view.swipelayout;

/**
 * A {@link SwipeLayout.SwipeListener} with every callback empty, to override only those needed.
 */
public class SwipeListenerAdapter implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
