/* Stand-in for the drag-sort list library's DragSortController, which no registry serves: the members this app calls. */
package com.views.view.dslv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts drags on a {@link DragSortListView} from its touches and makes the floating view. A row
 * that holds the drag handle view can be picked up: at once on touch (mode 0), when moved (mode 1)
 * or on a long press (mode 2). A tap on a row is told to the tap listener.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private static final int ON_DOWN = 0;
    private static final int ON_DRAG = 1;
    private static final int ON_LONG_PRESS = 2;

    /**
     * Told of taps: {@code onSingleTap} a single tap on a row, {@code onLongPress} a long press that
     * starts no drag.
     */
    public interface OnTapListener {
        void onSingleTap(int position);

        void onLongPress(int position);
    }

    private final DragSortListView dslv;
    private final GestureDetector detector;
    private int dragHandleId;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int backgroundColor;
    private OnTapListener tapListener;
    private int downPos = AdapterView.INVALID_POSITION;
    private int downX;
    private int downY;
    private boolean dragging;

    public DragSortController(DragSortListView dslv) {
        this.dslv = dslv;
        detector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int pos = dslv.pointToPosition((int) e.getX(), (int) e.getY()) - dslv.getHeaderViewsCount();
                if (pos >= 0 && tapListener != null) {
                    tapListener.onSingleTap(pos);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (dragInitMode == ON_LONG_PRESS && downPos != AdapterView.INVALID_POSITION) {
                    dragging = startDrag(downPos, downX, downY);
                }
                if (!dragging && tapListener != null && downPos != AdapterView.INVALID_POSITION) {
                    tapListener.onLongPress(downPos);
                }
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /** Rows are never removed here (the app turns removal off), so the removal settings are not kept. */
    public void setFlingHandleId(int id) {
    }

    public void setClickRemoveId(int id) {
    }

    public void setRemoveEnabled(boolean enabled) {
    }

    public void setRemoveMode(int mode) {
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Picks up the row at {@code position} (headers not counted), the finger at ({@code x},
     * {@code y}) in the list. Returns whether the drag started.
     */
    public boolean startDrag(int position, int x, int y) {
        if (!sortEnabled || !dslv.isDragEnabled()) {
            return false;
        }
        View row = dslv.getChildAt(position + dslv.getHeaderViewsCount() - dslv.getFirstVisiblePosition());
        int deltaY = row == null ? 0 : y - row.getTop();
        int deltaX = row == null ? 0 : x - row.getLeft();
        return dslv.startDrag(position, 0, deltaX, deltaY);
    }

    /** The row under the touch if it holds the drag handle, else none. */
    private int handleHitPosition(MotionEvent ev) {
        int pos = dslv.pointToPosition((int) ev.getX(), (int) ev.getY());
        int first = dslv.getHeaderViewsCount();
        int last = dslv.getCount() - dslv.getFooterViewsCount();
        if (pos == AdapterView.INVALID_POSITION || pos < first || pos >= last) {
            return AdapterView.INVALID_POSITION;
        }
        View row = dslv.getChildAt(pos - dslv.getFirstVisiblePosition());
        if (dragHandleId != 0 && (row == null || row.findViewById(dragHandleId) == null)) {
            return AdapterView.INVALID_POSITION;
        }
        return pos - first;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!dslv.isDragEnabled() || dslv.isDragging()) {
            return false;
        }
        detector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downPos = handleHitPosition(ev);
                if (dragInitMode == ON_DOWN && downPos != AdapterView.INVALID_POSITION) {
                    dragging = startDrag(downPos, downX, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragInitMode == ON_DRAG && !dragging && downPos != AdapterView.INVALID_POSITION
                        && Math.abs(ev.getY() - downY) > 10) {
                    dragging = startDrag(downPos, downX, downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downPos = AdapterView.INVALID_POSITION;
                break;
        }
        return dragging;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = dslv.getChildAt(position + dslv.getHeaderViewsCount() - dslv.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        // The floating view made here is a blank view in the background colour. The drag-sort
        // library's controller instead shows a picture of the dragged row.
        View copy = new View(dslv.getContext());
        copy.setBackgroundColor(backgroundColor);
        return copy;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
