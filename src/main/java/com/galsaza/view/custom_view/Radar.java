/*
 * Animates a radar face. A runnable posted every 40 ms turns the sweep 6 degrees and redraws, a
 * full turn in 60 steps or 2.4 seconds. It runs only while the view is attached. onDraw paints
 * three evenly spaced rings, the sweep line at the current angle, and deviceCount green dots,
 * where the count comes from a speaker list's size.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsaza.model.DeviceItem;

import java.util.List;

/**
 * The search radar: rings, a turning sweep line, and a dot for each speaker found so far.
 */
public class Radar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private int deviceCount;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            angle = (angle + 6) % 360;
            invalidate();
            postDelayed(this, 40);
        }
    };

    public Radar(Context context) {
        this(context, null);
    }

    public Radar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x80FFFFFF);
        ringPaint.setStrokeWidth(2);
        sweepPaint.setColor(Color.WHITE);
        sweepPaint.setStrokeWidth(3);
        dotPaint.setColor(Color.GREEN);
    }

    /** Shows one dot for each speaker in the list. */
    public void setCountOfDevices(List<DeviceItem> devices) {
        // Only the size is kept; a null list shows no dots.
        deviceCount = devices == null ? 0 : devices.size();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(turn);
        // The first turn runs at once, and any pending turn is dropped so that only one loop runs.
        post(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Two pixels in from the edge, so the outer ring stays inside the view.
        float r = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3f, ringPaint);
        }
        // Angle 0 points right and, with y growing downward, rises clockwise.
        double a = Math.toRadians(angle);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), sweepPaint);
        for (int i = 0; i < deviceCount; i++) {
            // Dots are spread by the golden angle, at growing distances, so they do not overlap.
            double da = Math.toRadians(i * 137.5);
            // The distance cycles through five steps. Dots 0 to 4 sit at 0.35, 0.46, 0.57, 0.68
            // and 0.79 of the radius, and dot 5 starts again at 0.35.
            float dr = r * (0.35f + 0.55f * ((i % 5) / 5f));
            canvas.drawCircle(cx + (float) (dr * Math.cos(da)), cy + (float) (dr * Math.sin(da)), r / 20f + 3, dotPaint);
        }
    }
}
