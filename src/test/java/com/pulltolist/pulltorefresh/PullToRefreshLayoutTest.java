package com.pulltolist.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pulltolist.pulltorefresh.pullableview.PullableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A list pulled down past the indicator refreshes, pulled up past it loads more, and a short pull
 * does neither.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshLayoutTest {

    @Test
    public void pullsPastTheIndicatorRefreshOrLoadMore() {
        Context c = RuntimeEnvironment.getApplication();
        PullToRefreshLayout layout = new PullToRefreshLayout(c);
        layout.addView(new PullableListView(c), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        final int[] calls = new int[2];
        layout.setOnRefreshListener(new PullToRefreshLayout.b() {
            @Override
            public void a(PullToRefreshLayout view) {
                calls[0]++;
            }

            @Override
            public void b(PullToRefreshLayout view) {
                calls[1]++;
            }
        });

        drag(layout, 100, 140);
        assertEquals(0, calls[0]);

        drag(layout, 100, 600);
        assertEquals(1, calls[0]);

        layout.refreshCompleted();
        drag(layout, 600, 100);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 240, toY, 0));
    }
}
