/*
 * Lets a GridView take the full height of all its rows instead of the height its parent offers, by
 * replacing the height spec in onMeasure.
 */
package com.zentalia.tuneIn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容展开高度的 GridView:
 * 通过MeasureSpec.makeMeasureSpec()重新创建高度规格，
 * 再调用super.onMeasure()实现GridView的自适应。
 */

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int StyleId) {
        super(context, attrs, StyleId);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec leaves after its mode
        // bits. With AT_MOST, the grid takes only as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
