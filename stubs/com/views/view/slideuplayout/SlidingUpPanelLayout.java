/* Stand-in for the sliding-up panel library's SlidingUpPanelLayout, which no registry serves: the members this app calls. */
package com.views.view.slideuplayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the main content (first child) and a panel (second child) that slides up over it. While
 * collapsed, only the panel's top {@link #setPanelHeight(int) panel height} shows at the bottom;
 * {@link #expandPanel()} slides it up to fill the layout and {@link #collapsePanel()} back down.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    /**
     * Told of the panel's moves: {@code onPanelSlide} while it slides (offset 1 is fully open),
     * {@code onPanelCollapsed} once collapsed and {@code onPanelExpanded} once expanded. Each does
     * nothing here.
     */
    public static class SimplePanelSlideListener {
        public void onPanelSlide(View panel, float slideOffset) {
        }

        public void onPanelCollapsed(View panel) {
        }

        public void onPanelExpanded(View panel) {
        }
    }

    private int panelHeight;
    private float slideOffset;
    private SimplePanelSlideListener listener;
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(SimplePanelSlideListener listener) {
        this.listener = listener;
    }

    /** How much of the collapsed panel shows, in pixels. */
    public void setPanelHeight(int height) {
        panelHeight = height;
        place();
    }

    public void expandPanel() {
        slideTo(1f);
    }

    public void collapsePanel() {
        slideTo(0f);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    /** Puts the panel where the slide offset says. */
    private void place() {
        View p = panel();
        if (p != null) {
            float range = Math.max(0, getHeight() - panelHeight);
            p.setTranslationY(range * (1f - slideOffset));
            p.setVisibility(slideOffset == 0f && panelHeight == 0 ? INVISIBLE : VISIBLE);
        }
    }

    private void slideTo(final float target) {
        if (!isEnabled()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (Float) animation.getAnimatedValue();
                place();
                if (listener != null && panel() != null) {
                    listener.onPanelSlide(panel(), slideOffset);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                slideOffset = target;
                place();
                if (listener != null && panel() != null) {
                    if (target == 1f) {
                        listener.onPanelExpanded(panel());
                    } else {
                        listener.onPanelCollapsed(panel());
                    }
                }
            }
        });
        animator.start();
    }
}
