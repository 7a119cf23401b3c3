/*
 * Finds views inside list rows, mapping an adapter position to the row that is on screen.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * Finds views inside the row of a list that is on screen.
 */
public class ListViewUtils {

    /**
     * The image view with the given id in the row at adapter position pos, or null when that row
     * is not visible or has no such image view.
     */
    public static ImageView findImageView(AbsListView listView, int pos, int viewId) {
        if (listView == null) {
            return null;
        }
        // Child views count from the first visible row: pos 12 with row 10 first on screen gives
        // child 2. An off-screen pos gives an index outside the children, and getChildAt returns
        // null.
        View row = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        View v = row.findViewById(viewId);
        // A view with that id that is not an ImageView also gives null.
        return v instanceof ImageView ? (ImageView) v : null;
    }
}
