/*
 * Draws a sine wave whose height tracks a clamped volume. updateAnim(false) starts a runnable that
 * shifts the wave's phase every 40 ms and redraws until running goes false. updateAnim(true) or
 * detaching ends it, and a stop also drops the volume to zero. onDraw rebuilds one path across the
 * full width on each frame.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sound wave whose height follows the microphone volume (0 to 100) while the voice assistant
 * listens; it moves while running and flattens when stopped.
 */
public class VolumeWaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            phase += 0.3f;
            invalidate();
            // Checking running here lets a tick that is already queued end the loop after a stop.
            if (running) {
                postDelayed(this, 40);
            }
        }
    };

    public VolumeWaveView(Context context) {
        this(context, null);
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.CYAN);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setVolume(int volume) {
        // Kept to 0 to 100: 150 becomes 100, and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    /** Stops the wave ({@code true}) or starts it. */
    public void updateAnim(boolean stop) {
        // Removing the pending tick first keeps two loops from running after repeated starts.
        removeCallbacks(tick);
        running = !stop;
        if (stop) {
            volume = 0;
            invalidate();
        } else {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        // Even at volume 0 the wave keeps 5% of half the height. With height 100, volume 50 gives
        // 50 × (0.05 + 0.475) = 26.25 pixels.
        float amp = mid * (0.05f + 0.95f * volume / 100f);
        int w = getWidth();
        path.reset();
        path.moveTo(0, mid);
        for (int x = 0; x <= w; x += 4) {
            // The floor of 1 keeps a zero width from dividing by zero.
            float t = (float) x / Math.max(1, w);
            // The wave is pinned at both ends and swells in the middle.
            float env = (float) Math.sin(Math.PI * t);
            // t × 8π gives four full waves across the width, shifted by the running phase.
            path.lineTo(x, mid + amp * env * (float) Math.sin(t * 4 * Math.PI * 2 + phase));
        }
        canvas.drawPath(path, paint);
    }
}
