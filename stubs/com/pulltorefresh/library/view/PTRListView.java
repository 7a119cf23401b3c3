/* Stand-in for the pull-to-refresh views library's PTRListView, which no registry serves: the members this app calls. */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView.
 */
public class PTRListView extends PTRAbsListView<ListView> {

    public PTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = asRefreshable(new ListView(context, attrs));
        // An empty row stands first, so item clicks count it at position 0.
        lv.addHeaderView(new View(context), null, false);
        return lv;
    }
}
