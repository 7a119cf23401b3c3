/*
 * Lets a ListView measure tall enough for every row instead of the height its parent allows.
 */
package com.zentalia.tuneIn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListview extends ListView {
        public MyListview(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        public MyListview(Context context) {
            super(context);

        }

        public MyListview(Context context, AttributeSet attrs, int StyleId) {
            super(context, attrs, StyleId);
        }

        /**
         * 通过MeasureSpec.makeMeasureSpec()重新创建高度规格，
         * 再调用super.onMeasure()实现ListView的自适应。
         */
        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            // The original heightSpec is discarded. The replacement caps height at
            // Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold under its two mode
            // bits, so the list is measured at the full height of its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthSpec, expandSpec);
        }
}
