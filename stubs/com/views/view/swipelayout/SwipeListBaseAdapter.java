/* Stand-in for the swipe layout library's SwipeListBaseAdapter, which no registry serves: the members this app calls. */
package com.views.view.swipelayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of list adapters whose rows hold a {@link SwipeLayout}: a row is made once by
 * {@link #createView} and filled by {@link #bindView} on every use; {@link #closeAllItems()} closes
 * the open ones.
 */
public abstract class SwipeListBaseAdapter extends BaseAdapter {

    private final Set<SwipeLayout> layouts = new HashSet<>();

    /** Makes a new row view. */
    public abstract View createView(int position, ViewGroup parent);

    /** The id of the row's SwipeLayout. */
    public abstract int getSwipeId(int position);

    /** Fills a row view for the item at {@code position}. */
    public abstract void bindView(int position, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = createView(position, parent);
            View s = v.findViewById(getSwipeId(position));
            if (s instanceof SwipeLayout) {
                layouts.add((SwipeLayout) s);
            }
        }
        bindView(position, v);
        return v;
    }

    public void closeAllItems() {
        for (SwipeLayout l : layouts) {
            if (l.isOpen()) {
                l.close();
            }
        }
    }
}
