/*
 * Draws a hue disk and picks colours from it by touch. onSizeChanged builds two shaders centred on
 * the view: a sweep of hues round the centre, and a white glow that fades out toward the rim.
 * onDraw paints them as two stacked circles of radius(). A touch inside the disk moves the marker,
 * redraws, and passes colorAt of that point to the listener. colorAt rebuilds hue and saturation
 * from the point's angle and distance, so the reported colour follows the drawn one.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: hue round the disk, white at its centre. Touching or dragging on it picks the
 * colour under the finger and tells the listener.
 */
public class ColorFullDiskView extends View {

    /** Told each colour picked. */
    public interface ImageTouchListener {
        void onColorChanged(int color);
    }

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means there is no marker yet; onDraw draws the ring only once a touch has set markX to 0
     * or more.
     */
    private float markX = -1;
    private float markY = -1;
    private ImageTouchListener listener;

    public ColorFullDiskView(Context context) {
        this(context, null);
    }

    public ColorFullDiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, turned into pixels by the screen density.
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.BLACK);
    }

    public void setImageTouchListener(ImageTouchListener listener) {
        this.listener = listener;
    }

    private float radius() {
        // Half the shorter side, so the disk fits the view whichever way the view is longer.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        // RadialGradient needs a radius above zero, so the floor of 1 keeps a view with a zero
        // side from failing here.
        whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(1f, Math.min(w, h) / 2f),
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), huePaint);
        canvas.drawCircle(cx, cy, radius(), whitePaint);
        if (markX >= 0) {
            canvas.drawCircle(markX, markY, 8 * getResources().getDisplayMetrics().density, markPaint);
        }
    }

    /** The colour at (x, y): its angle gives the hue, its distance from the centre the saturation. */
    public int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // atan2 gives -180 to 180 degrees, and with y growing downward the angles run clockwise
        // from the right, as the sweep gradient's colours do. Adding 360 and taking the remainder
        // maps this to 0 to 360: straight up, -90 becomes 270, between blue and magenta.
        // Saturation is distance over radius, capped at 1. At half the radius to the right, hue 0
        // and sat 0.5 give a light red.
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float sat = Math.min(1f, (float) Math.hypot(dx, dy) / Math.max(1f, radius()));
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // Points outside the disk are ignored, so a drag that leaves the disk keeps the last
            // colour until it comes back in.
            if (Math.hypot(dx, dy) <= radius()) {
                markX = event.getX();
                markY = event.getY();
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colorAt(markX, markY));
                }
            }
            // Returning true for the down event, even outside the disk, keeps the following move
            // and up events coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
