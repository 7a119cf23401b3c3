/* Stand-in for the progress wheel library's ProgressWheel, which no registry serves: the members this app calls. */
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress display: a rim circle, a bar arc from the top for the progress so far, and a
 * text (such as "42%") in the middle.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private String text = "";
    private boolean showCircle = true;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * d);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * d);
        barPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * d);
        textPaint.setColor(Color.BLACK);
    }

    public void setMaxProgressStandard(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    /** Sets the progress, out of the maximum. */
    public void setProgressStardard(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int currentProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** With {@code true}, the filled centre circle is left out. */
    public void setNotShowCircle(boolean notShow) {
        showCircle = !notShow;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        if (showCircle) {
            Paint fill = new Paint(rimPaint);
            fill.setStyle(Paint.Style.FILL);
            fill.setAlpha(40);
            canvas.drawOval(oval, fill);
        }
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        canvas.drawArc(oval, -90, 360f * progress / max, false, barPaint);
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, oval.centerX(), y, textPaint);
    }
}
