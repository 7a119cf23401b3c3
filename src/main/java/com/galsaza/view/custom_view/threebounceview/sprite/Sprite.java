/*
 * Base drawable for animated shapes. draw scales the canvas about the centre of the draw bounds
 * and lets the subclass paint. start builds the subclass's animator once and adds this sprite as
 * its update listener, so each frame invalidates the drawable; it then starts the animator after
 * the set delay. stop ends the animator and drops it, so the next start builds a fresh one. As a
 * Drawable.Callback, it passes child invalidations on to its own callback.
 */
package com.galsaza.view.custom_view.threebounceview.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * One animated shape of a loading indicator: drawn in its draw bounds at its current scale, its
 * animation started after its delay and repeated.
 */
public abstract class Sprite extends Drawable implements ValueAnimator.AnimatorUpdateListener, Animatable, Drawable.Callback {

    private float scale = 1f;
    private int alpha = 255;
    private int color = Color.WHITE;
    private int animationDelay;
    private Rect drawBounds = new Rect();
    private ValueAnimator animator;

    /** The animation that drives this sprite, or null for none. */
    public abstract ValueAnimator createAnimation();

    /** Draws the shape in {@link #getDrawBounds()}, before scaling. */
    protected abstract void drawSelf(Canvas canvas);

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setAnimationDelay(int delay) {
        // The delay is read only when the animator is built, so a change takes effect after the
        // next stop and start.
        animationDelay = delay;
    }

    public Rect getDrawBounds() {
        return drawBounds;
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        // Replaces the Rect, so a Rect fetched earlier from getDrawBounds keeps the old bounds.
        drawBounds = new Rect(left, top, right, bottom);
    }

    /** The largest square centred in {@code rect}. */
    public Rect clipSquare(Rect rect) {
        int min = Math.min(rect.width(), rect.height());
        int cx = rect.centerX();
        int cy = rect.centerY();
        int r = min / 2;
        // For (0, 0, 100, 60): side 60, centre (50, 30), result (20, 0, 80, 60). An odd shorter
        // side loses one pixel, because r rounds down.
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring keeps the scale from carrying over to whatever is drawn next.
        canvas.save();
        canvas.scale(scale, scale, drawBounds.centerX(), drawBounds.centerY());
        drawSelf(canvas);
        canvas.restore();
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = createAnimation();
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(this);
            animator.setStartDelay(animationDelay);
        }
        // Calling start while the animator is already started, or still waiting out its delay,
        // does nothing.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // A child's invalidation redraws this sprite and, through its own callback, its host.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
