/* Stand-in for the pull-to-refresh views library's PTRGridView, which no registry serves: the members this app calls. */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView.
 */
public class PTRGridView extends PTRAbsListView<GridView> {

    public PTRGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView lv = asRefreshable(new GridView(context, attrs));
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
            lv.setNumColumns(GridView.AUTO_FIT);
            lv.setColumnWidth((int) (100 * context.getResources().getDisplayMetrics().density));
        }
        return lv;
    }
}
