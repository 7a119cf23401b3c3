/*
 * Draws evenly spaced ticks between 16dp paddings, one per label, and a thumb at tick thumbIndex
 * or, while a finger is down, at dragX. Touch moves the thumb freely between the end ticks; on
 * release it snaps to the nearest tick and the listener hears the result. tickX and nearestTick
 * map between tick index and x in opposite directions, and both need at least two labels.
 */
package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks, each with a label, and a thumb that snaps to a tick. The listener
 * hears the new tick when the thumb is let go on another one, and every release.
 */
public class AlarmRangeBar extends View {

    /** Told the thumb's tick. */
    public interface RangeBarListener {
        void onRangeChanged(AlarmRangeBar rangeBar, int index);

        void onRangeReleased(AlarmRangeBar rangeBar, int index);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] labels = new String[]{"", ""};
    private int thumbIndex;
    /**
     * -1 means no drag is under way; any other value is the finger's x, clamped to the end ticks.
     */
    private float dragX = -1;
    private RangeBarListener listener;

    public AlarmRangeBar(Context context) {
        this(context, null);
    }

    public AlarmRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * d);
        thumbPaint.setColor(0xFF1E88E5);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeBarChangeListener(RangeBarListener listener) {
        this.listener = listener;
    }

    /** One tick for each label. */
    public void setLabels(String[] labels) {
        // Fewer than two labels are replaced by two empty ones, because tickX divides by
        // labels.length - 1.
        this.labels = labels == null || labels.length < 2 ? new String[]{"", ""} : labels;
        // Keeps the thumb on a tick that still exists when the list shrinks.
        thumbIndex = Math.min(thumbIndex, this.labels.length - 1);
        invalidate();
    }

    /** Puts the thumb on this tick, without telling the listener. */
    public void setThumbIndices(int index) {
        thumbIndex = Math.max(0, Math.min(index, labels.length - 1));
        invalidate();
    }

    public int getThumbIndex() {
        return thumbIndex;
    }

    private float pad() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    private float tickX(int i) {
        // With width 1000, density 2 and five labels, the padding is 32 and tick 2 sits at 32 +
        // 936 * 2 / 4 = 500.
        return pad() + (getWidth() - 2 * pad()) * i / (labels.length - 1);
    }

    private int nearestTick(float x) {
        // Inverse of tickX: at x 620 in that layout, f is about 0.63, and times 4 gives 2.51,
        // which rounds to tick 3. Math.max keeps a view narrower than its paddings from dividing
        // by zero or a negative.
        float f = (x - pad()) / Math.max(1f, getWidth() - 2 * pad());
        return Math.max(0, Math.min(labels.length - 1, Math.round(f * (labels.length - 1))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 3f;
        canvas.drawLine(tickX(0), y, tickX(labels.length - 1), y, linePaint);
        for (int i = 0; i < labels.length; i++) {
            canvas.drawLine(tickX(i), y - 6, tickX(i), y + 6, linePaint);
            if (labels[i] != null) {
                // Labels sit on the bottom edge, raised by the descent so that letters below the
                // baseline stay visible.
                canvas.drawText(labels[i], tickX(i), getHeight() - textPaint.descent(), textPaint);
            }
        }
        float x = dragX >= 0 ? dragX : tickX(thumbIndex);
        canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        // Asks for a height of 48dp unless the parent's spec decides otherwise.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag, then falls through so the
                // thumb jumps to the finger at once.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                dragX = Math.max(tickX(0), Math.min(event.getX(), tickX(labels.length - 1)));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Snaps from the raw release x; nearestTick clamps it to a real tick.
                int index = nearestTick(event.getX());
                dragX = -1;
                // changed must be read before thumbIndex is overwritten.
                boolean changed = index != thumbIndex;
                thumbIndex = index;
                invalidate();
                if (listener != null) {
                    if (changed) {
                        // onRangeChanged comes only when the tick differs; onRangeReleased always
                        // follows.
                        listener.onRangeChanged(this, index);
                    }
                    listener.onRangeReleased(this, index);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts the thumb back on its tick and tells no one.
                dragX = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
