/*
 * Wraps a CountDownTimer. start builds a new timer with the current interval; each tick stores the
 * time left and redraws, and onFinish sets it to 0. onDraw turns the stored milliseconds into
 * whole seconds, rounded up, and the listener is told the same values the display uses.
 */
package com.galsaza.view.countdownview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the time left, as h:mm:ss, of a countdown started with {@link #start(long)}; the interval
 * listener hears the time left at each of its intervals.
 */
public class CountdownView extends View {

    /** Told the time left, in milliseconds, at each interval. */
    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView view, long time);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CountDownTimer timer;
    private long remaining;
    /**
     * Tick spacing in milliseconds for the timer built by the next start.
     */
    private long interval = 1000;
    private OnCountdownIntervalListener intervalListener;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        // At least 1 ms. A running timer keeps its old interval until start is called again.
        this.interval = Math.max(1, interval);
        intervalListener = listener;
    }

    /** Counts down from {@code millis}. */
    public void start(long millis) {
        // Cancels any earlier timer, so two timers never tick into the same view.
        stop();
        remaining = millis;
        invalidate();
        // Zero or less shows 0:00:00 and tells the listener nothing.
        if (millis <= 0) {
            return;
        }
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                invalidate();
                if (intervalListener != null) {
                    intervalListener.onInterval(CountdownView.this, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                remaining = 0;
                invalidate();
                if (intervalListener != null) {
                    // The final report is always 0, whatever the last tick said.
                    intervalListener.onInterval(CountdownView.this, 0);
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops ticks for a view no longer shown.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rounds up, so 1500 ms shows 0:00:02 and only 0 shows 0:00:00. Hours are not capped, so
        // 90000 s shows 25:00:00.
        long s = (remaining + 999) / 1000;
        String text = String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sized from a sample string and one line of text height, plus padding.
        int w = (int) paint.measureText("00:00:00") + getPaddingLeft() + getPaddingRight();
        int h = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
