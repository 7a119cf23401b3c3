/*
 * Makes a RecyclerView measure its height from its content rather than from the limit its parent
 * passes in.
 */
package com.zentalia.tuneIn.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

//用于RecyclerView的自适应高度。
public class MaxRecyclerView extends RecyclerView {
    public MaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MaxRecyclerView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
     * MeasureSpec. The incoming heightSpec is ignored entirely.
     */
    @Override
    public void onMeasure ( int widthSpec, int heightSpec){
//通过MeasureSpec.makeMeasureSpec()重新创建高度规格，
//再调用super.onMeasure()即可按内容展开高度。

        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
