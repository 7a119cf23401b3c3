/* Stand-in for the pull-to-refresh views library's PullToRefreshBase, which no registry serves: the members this app calls. */
package com.pulltorefresh.library.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout around a scrolling view (the refreshable view) that can be pulled down at its start or
 * up at its end; the indicators wait just outside its top and bottom edges. A pull past the indicator's height, released, starts a refresh: the
 * listener is called and the indicator stays shown until {@link #onRefreshComplete()}. Subclasses
 * tell through {@link Pullable} whether each end shows wholly, so a PullToRefreshLayout can hold them too.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout implements Pullable {

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told of a refresh started from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Told of a refresh, one method for each end: {@code onPullDownToRefresh} for the start,
     * {@code onPullUpToRefresh} for the end.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the look of the chosen indicators at once. */
    public static class LoadingLayoutProxy {
        private final List<TextView> layouts;

        LoadingLayoutProxy(List<TextView> layouts) {
            this.layouts = layouts;
        }

        public void setLoadingTextColor(ColorStateList color) {
            for (TextView t : layouts) {
                t.setTextColor(color);
            }
        }

        /** Text size in sp. */
        public void setLoadingTextSize(float size) {
            for (TextView t : layouts) {
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private boolean built;
    private TextView headerLayout;
    private TextView footerLayout;
    private int indicatorHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean justScrolling;
    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingStart;
    private float initialY;
    private float lastY;
    private final int touchSlop;
    private ValueAnimator animator;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = newIndicator(context);
        footerLayout = newIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.TOP));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM));
        // The indicators sit outside the visible area until a pull scrolls them in.
        headerLayout.setTranslationY(-indicatorHeight);
        footerLayout.setTranslationY(indicatorHeight);
        built = true;
    }

    /** Children given in a layout go into the refreshable view (a ScrollView's content). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private TextView newIndicator(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return t;
    }

    /** Makes the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** With {@code true}, pulls only scroll the view and never start a refresh. */
    public void setJustScrolling(boolean justScrolling) {
        this.justScrolling = justScrolling;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh and hides the indicator. */
    public void onRefreshComplete() {
        refreshing = false;
        smoothScrollTo(0);
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        List<TextView> list = new ArrayList<>();
        if (includeStart) {
            list.add(headerLayout);
        }
        if (includeEnd) {
            list.add(footerLayout);
        }
        return new LoadingLayoutProxy(list);
    }

    private boolean pullable() {
        return mode != Mode.DISABLED && !justScrolling && !refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullable()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullable()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (beingDragged) {
                    lastY = ev.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (Math.abs(getScrollY()) >= indicatorHeight) {
                        startRefresh();
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** Starts a drag once the finger has moved past the slop towards an end that may be pulled. */
    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - lastY;
        if (!beingDragged && Math.abs(dy) > touchSlop) {
            if (dy > 0 && mode.permitsStart() && canPullDown()) {
                beingDragged = true;
                pullingStart = true;
            } else if (dy < 0 && mode.permitsEnd() && canPullUp()) {
                beingDragged = true;
                pullingStart = false;
            }
            lastY = ev.getY();
        }
    }

    private void pullEvent() {
        int value;
        if (pullingStart) {
            value = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        } else {
            value = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        }
        scrollTo(0, value);
        TextView indicator = pullingStart ? headerLayout : footerLayout;
        indicator.setText(Math.abs(value) >= indicatorHeight ? "Release to refresh" : "Pull to refresh");
    }

    private void startRefresh() {
        refreshing = true;
        TextView indicator = pullingStart ? headerLayout : footerLayout;
        indicator.setText("Loading...");
        smoothScrollTo(pullingStart ? -indicatorHeight : indicatorHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Whether an AbsListView shows its first item wholly at the top. */
    static boolean isFirstItemVisible(AbsListView view) {
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    /** Whether an AbsListView shows its last item wholly at the bottom. */
    static boolean isLastItemVisible(AbsListView view) {
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return true;
        }
        int last = view.getCount() - 1;
        if (view.getLastVisiblePosition() < last) {
            return false;
        }
        View lastChild = view.getChildAt(view.getChildCount() - 1);
        return lastChild == null || lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
