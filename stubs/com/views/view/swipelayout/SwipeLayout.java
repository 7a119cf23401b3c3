/* Stand-in for the swipe layout library's SwipeLayout, which no registry serves: the members this app calls. */
package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose top view (the last child, the surface) swipes left to show the view under it (the
 * first child, laid at the right edge, such as a delete button). Let go past half way it opens,
 * else it closes; the listeners hear both. The view under it shows, and takes taps, only while the
 * row is not closed. A tap without a drag closes an open row and is an item click of the list a
 * closed row is in.
 */
public class SwipeLayout extends FrameLayout {

    /** Told of the row's opening and closing. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private boolean open;
    private float downX, downY;
    /** Whether the touch going on has stayed within the touch slop of where it went down (downX, downY). */
    private boolean tap;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-dragRange(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return dragRange();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                getBottomView().setVisibility(left < 0 ? VISIBLE : INVISIBLE);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean toOpen = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > dragRange() / 2);
                dragHelper.settleCapturedViewAt(toOpen ? -dragRange() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    View s = getSurfaceView();
                    boolean nowOpen = s != null && s.getLeft() < 0;
                    if (nowOpen != open) {
                        open = nowOpen;
                        for (SwipeListener l : new ArrayList<>(listeners)) {
                            if (open) {
                                l.onOpen(SwipeLayout.this);
                            } else {
                                l.onClose(SwipeLayout.this);
                            }
                        }
                    }
                }
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    boolean isOpen() {
        return open;
    }

    private int dragRange() {
        View b = getBottomView();
        return b == null ? 0 : b.getWidth();
    }

    void close() {
        View s = getSurfaceView();
        if (s != null && dragHelper.smoothSlideViewTo(s, 0, 0)) {
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = getBottomView();
        if (b != null) {
            int w = b.getMeasuredWidth();
            b.layout(getWidth() - w, 0, getWidth(), b.getMeasuredHeight());
        }
        View s = getSurfaceView();
        if (s != null && open) {
            s.offsetLeftAndRight(-dragRange() - s.getLeft());
        }
        if (b != null && s != null) {
            b.setVisibility(s.getLeft() < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            tap = true;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        tap &= Math.hypot(event.getX() - downX, event.getY() - downY) < dragHelper.getTouchSlop();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tap) {
            if (open) {
                close();
            } else if (getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) getParent();
                int position = list.getPositionForView(this);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
