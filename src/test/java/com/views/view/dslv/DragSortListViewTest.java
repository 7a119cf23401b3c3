package com.views.view.dslv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A row held down and dragged over the speaker list reports each row it passes and, let go, the
 * row it was dropped on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragSortListViewTest {

    @Test
    public void longPressedRowDraggedDownReportsMovesAndDrop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragSortListView list = new DragSortListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("A", "B", "C", "D", "E")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setMinimumHeight(100);
                return row;
            }
        });
        DragSortController controller = new DragSortController(list);
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        final List<String> moves = new ArrayList<>();
        final int[] drop = {-1, -1};
        list.setDragListener(new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                moves.add(from + ">" + to);
            }
        });
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                drop[0] = from;
                drop[1] = to;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        ShadowLooper.idleMainLooper();

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 50, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 10, MotionEvent.ACTION_MOVE, 240, 50 + 30 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 920, MotionEvent.ACTION_UP, 240, 350, 0));

        assertEquals(Arrays.asList("0>1", "0>2", "0>3"), moves);
        assertArrayEquals(new int[]{0, 3}, drop);
        assertNull(list.getmFloatView());
    }
}
