/* Stand-in for the drag-sort list library's DragSortListView, which no registry serves: the members this app calls. */
package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be picked up and dragged: the row is drawn as a floating view that
 * follows the finger, the drag listener hears each row it passes over and the drop listener where
 * it was let go. A {@link FloatViewManager} makes the floating view.
 */
public class DragSortListView extends ListView {

    /** Told the row being dragged ({@code from}) and the row now under it ({@code to}). */
    public interface DragListener {
        void drag(int from, int to);
    }

    /** Told the dragged row and the row it was dropped on. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes and drops the floating view of a dragged row. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private boolean switchItemNow = true;

    private View mFloatView;
    private final Point mFloatLoc = new Point();
    private int dragOffsetY;
    private int srcPos = -1;
    private int curPos = -1;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** With {@code true}, the rows are shown reordered while the drag goes on. */
    public void setSwitchItemNow(boolean now) {
        switchItemNow = now;
    }

    public View getmFloatView() {
        return mFloatView;
    }

    /** Top-left of the floating view, in this list's coordinates. */
    public Point getmFloatLoc() {
        return mFloatLoc;
    }

    public int getmFloatViewHeight() {
        return mFloatView == null ? 0 : mFloatView.getHeight();
    }

    public boolean isDragging() {
        return mFloatView != null;
    }

    /**
     * Picks up the row at {@code position} (of the adapter, headers not counted); {@code deltaY}
     * is where the finger is inside the row. Returns whether the drag started.
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        if (!dragEnabled || floatViewManager == null || mFloatView != null) {
            return false;
        }
        View v = floatViewManager.onCreateFloatView(position);
        if (v == null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        int w = row != null ? row.getWidth() : getWidth();
        int h = row != null ? row.getHeight() : v.getMeasuredHeight();
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        mFloatView = v;
        srcPos = position;
        curPos = position;
        dragOffsetY = deltaY;
        mFloatLoc.set(row != null ? row.getLeft() : 0, row != null ? row.getTop() : 0);
        if (row != null) {
            row.setVisibility(INVISIBLE);
        }
        invalidate();
        return true;
    }

    /** Drops the drag without telling the drop listener. */
    public void cancelDrag() {
        endDrag(false);
    }

    private void endDrag(boolean drop) {
        if (mFloatView == null) {
            return;
        }
        View v = mFloatView;
        mFloatView = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
            getChildAt(i).setTranslationY(0);
        }
        if (drop && dropListener != null) {
            dropListener.drop(srcPos, curPos);
        }
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(v);
        }
        srcPos = curPos = -1;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mFloatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFloatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloat((int) ev.getY());
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        return true;
    }

    private void moveFloat(int y) {
        int top = Math.max(0, Math.min(y - dragOffsetY, getHeight() - mFloatView.getHeight()));
        mFloatLoc.y = top;
        int pos = pointToPosition(getWidth() / 2, top + mFloatView.getHeight() / 2);
        if (pos != INVALID_POSITION) {
            pos -= getHeaderViewsCount();
            if (pos >= 0 && pos < getCount() - getHeaderViewsCount() - getFooterViewsCount() && pos != curPos) {
                curPos = pos;
                if (dragListener != null) {
                    dragListener.drag(srcPos, curPos);
                }
                if (switchItemNow) {
                    shiftRows();
                }
            }
        }
        invalidate();
    }

    /** Moves the rows between the picked-up row and the one under it by a row, to open a gap there. */
    private void shiftRows() {
        int h = mFloatView.getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int p = getFirstVisiblePosition() + i - getHeaderViewsCount();
            float dy = 0;
            if (p > srcPos && p <= curPos) {
                dy = -h;
            } else if (p < srcPos && p >= curPos) {
                dy = h;
            }
            getChildAt(i).setTranslationY(dy);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
