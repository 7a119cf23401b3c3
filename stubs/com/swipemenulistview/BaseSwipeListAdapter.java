/* Stand-in for the swipe-menu list library's base adapter, which no registry serves: the member PresetAdapter uses. */
package com.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * A list adapter whose rows may open a swipe menu; isSwipeEnabled(position) says whether that row
 * may.
 */
public abstract class BaseSwipeListAdapter extends BaseAdapter {

    public boolean isSwipeEnabled(int position) {
        return true;
    }
}
