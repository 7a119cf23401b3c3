/* Stand-in for the pull-to-refresh layout library's PullToRefreshLayout, which no registry serves: the members this app calls. */
package com.pulltolist.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

/**
 * Holds one content view (a {@link Pullable} list or grid). Pulled down at the content's top and
 * released past the indicator, it refreshes; pulled up at the content's end, it loads more. The
 * listener hears each, and the indicator stays until {@link #refreshCompleted()} or
 * {@link #loadmoreCompleted()}.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** Told of a refresh ({@code onRefresh}) and of a load-more ({@code onLoadMore}). */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final float RADIO = 2.0f;

    private final TextView refreshView;
    private final TextView loadmoreView;
    private final int indicatorHeight;
    private final int touchSlop;
    private ValueAnimator animator;
    private OnRefreshListener onRefreshListener;
    private float downY;
    private float offset;
    private boolean dragging;
    private boolean busy;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshView = newIndicator(context, Gravity.TOP);
        loadmoreView = newIndicator(context, Gravity.BOTTOM);
        moveTo(0);
    }

    private TextView newIndicator(Context context, int gravity) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        addView(t, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, gravity));
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshView.bringToFront();
        loadmoreView.bringToFront();
    }

    /** The content view: the child that is not an indicator. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != refreshView && v != loadmoreView) {
                return v;
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setRefreshStateTextViewColor(int color) {
        refreshView.setTextColor(color);
    }

    public void setLoadStateTextViewColor(int color) {
        loadmoreView.setTextColor(color);
    }

    public void setRefreshingViewBackground(Drawable background) {
        refreshView.setBackground(background);
    }

    public void setLoadmoreViewBackground(Drawable background) {
        loadmoreView.setBackground(background);
    }

    /** Ends a refresh and hides its indicator; callable from any thread. */
    public void refreshCompleted() {
        finish(refreshView);
    }

    /** Ends a load-more and hides its indicator; callable from any thread. */
    public void loadmoreCompleted() {
        finish(loadmoreView);
    }

    /** Done on the UI thread, where the animator runs: at once there, else posted to it. */
    private void finish(final TextView indicator) {
        Runnable done = new Runnable() {
            @Override
            public void run() {
                busy = false;
                indicator.setText("");
                animateTo(0);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            done.run();
        } else {
            new Handler(Looper.getMainLooper()).post(done);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    moveTo((ev.getY() - downY) / RADIO);
                    TextView t = offset > 0 ? refreshView : loadmoreView;
                    t.setText(Math.abs(offset) >= indicatorHeight ? "Release to refresh" : "Pull to refresh");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return false;
    }

    /** Starts a drag once the finger has moved past the slop towards an end the content allows. */
    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View c = content();
        if (!dragging && Math.abs(dy) > touchSlop && c instanceof Pullable) {
            dragging = dy > 0 ? ((Pullable) c).canPullDown() : ((Pullable) c).canPullUp();
            downY = ev.getY();
        }
    }

    private void release() {
        if (Math.abs(offset) < indicatorHeight) {
            animateTo(0);
            return;
        }
        busy = true;
        boolean refresh = offset > 0;
        (refresh ? refreshView : loadmoreView).setText(refresh ? "Refreshing..." : "Loading...");
        animateTo(refresh ? indicatorHeight : -indicatorHeight);
        if (refresh) {
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            }
        }
    }

    private void moveTo(float y) {
        offset = y;
        View c = content();
        if (c != null) {
            c.setTranslationY(y);
        }
        refreshView.setTranslationY(y - indicatorHeight);
        loadmoreView.setTranslationY(y + indicatorHeight);
    }

    private void animateTo(float y) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, y);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
