/* Stand-in for the swipe-menu list library's base adapter, which no registry serves: the member PresetAdapter uses. */
package com.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * A list adapter whose rows may open a swipe menu; a(position) says whether that row may.
 */
public abstract class a extends BaseAdapter {

    public boolean a(int position) {
        return true;
    }
}
