/*
 * Animates a five-dot row. A runnable posted every 300 ms moves the lit index on by one, wrapping
 * from 4 to 0, and onDraw paints that dot opaque and the rest faint. The loop runs only while the
 * view is attached to a window.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots lit one after another, over and over, while a set-up step is under way.
 */
public class RaceLamp extends View {

    private static final int DOTS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private int lit;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % DOTS;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public RaceLamp(Context context) {
        super(context);
    }

    public RaceLamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dropping any pending step first keeps repeated attaches from running two loops.
        removeCallbacks(step);
        postDelayed(step, 300);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        // A quarter of the smaller of cell width and height, so each dot fills half its cell: a
        // width of 200 and a height of 20 give cells of 40 and a radius of 5.
        float r = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(color);
            // Set after setColor, which would otherwise reset the alpha to the colour's own.
            paint.setAlpha(i == lit ? 255 : 70);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, r, paint);
        }
    }
}
