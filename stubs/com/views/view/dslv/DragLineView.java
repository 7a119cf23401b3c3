/* Stand-in for the drag-sort list library's DragLineView, which no registry serves: the members this app calls. */
package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the connector line beside the speaker list while a speaker is dragged onto a group: a
 * vertical line between two heights, none when both are equal.
 */
public class DragLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float y1;
    private float y2;

    public DragLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Draws the line from {@code top} to {@code bottom}. */
    public void setPointYs(float top, float bottom) {
        y1 = top;
        y2 = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (y1 == y2) {
            return;
        }
        float x = getWidth() / 2f;
        canvas.drawLine(x, y1, x, y2, paint);
        canvas.drawCircle(x, y1, paint.getStrokeWidth() * 2, paint);
        canvas.drawCircle(x, y2, paint.getStrokeWidth() * 2, paint);
    }
}
