/*
 * Keeps a progress from 0 to 100 and maps it to an angle on a 270-degree arc. Touch positions
 * become an angle from the oval's centre, then a progress. setProgress and drags both go through
 * update, which clamps the value, skips unchanged values and tells the listener whether the user
 * made the change.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into an arc of colours (from 135 degrees round 270 degrees); dragging the thumb
 * along the arc sets the progress, 0 to 100.
 */
public class ColorArcSeekBar extends View {

    /** Told of the thumb's drags. */
    public interface OnSeekArcChangeListener {
        void onProgressChanged(ColorArcSeekBar arcSeekBar, int currProgress, boolean fromUser);

        void onStartTrackingTouch(ColorArcSeekBar arcSeekBar);

        void onStopTrackingTouch(ColorArcSeekBar arcSeekBar);
    }

    /**
     * Canvas angles run clockwise from 3 o'clock because y grows downward. So 135 is lower left,
     * and the arc passes over the top to 45, lower right.
     */
    private static final float START = 135f;
    private static final float SWEEP = 270f;
    private static final int MAX = 100;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private OnSeekArcChangeListener listener;

    public ColorArcSeekBar(Context context) {
        this(context, null);
    }

    public ColorArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    private void update(int p, boolean fromUser) {
        p = Math.max(0, Math.min(MAX, p));
        // An unchanged value neither redraws nor calls the listener.
        if (p != progress) {
            progress = p;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Inset by a full stroke width so that both the stroke and the thumb, whose radius is that
        // width, stay inside the view.
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(w, h) - 2 * inset;
        oval.set((w - size) / 2f, (h - size) / 2f, (w + size) / 2f, (h + size) / 2f);
        // The gradient starts at 3 o'clock; red at both ends hides the seam.
        arcPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(oval, START, SWEEP, false, arcPaint);
        // Progress 50 gives 135 + 135 = 270 degrees, the top of the circle.
        double a = Math.toRadians(START + SWEEP * progress / MAX);
        float r = oval.width() / 2f;
        canvas.drawCircle(oval.centerX() + (float) (r * Math.cos(a)), oval.centerY() + (float) (r * Math.sin(a)),
                arcPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateFromTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateFromTouch(MotionEvent e) {
        double deg = Math.toDegrees(Math.atan2(e.getY() - oval.centerY(), e.getX() - oval.centerX()));
        // Degrees past START, made non-negative by the +720. Touching straight up (-90) gives 135,
        // so progress 50; straight right (0) gives 225, so progress 83.
        double along = (deg - START + 720) % 360;
        // The gap at the bottom (270 to 360 along the arc) is ignored: straight down gives 315 and
        // leaves the progress as it was.
        if (along > SWEEP) {
            return;
        }
        update((int) Math.round(along / SWEEP * MAX), true);
    }
}
