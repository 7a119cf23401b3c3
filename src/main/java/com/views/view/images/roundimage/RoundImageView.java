/*
 * Clips the ImageView's own drawing to a shape rebuilt on every onDraw from the current size. Type
 * 0 gives a centred circle; any other type gives a rectangle with a 10dp corner radius.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView cut to a circle (type 0) or to a rectangle with rounded corners (type 1).
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int type = TYPE_CIRCLE;
    private float cornerRadius;
    /**
     * The path and rect are reused so that onDraw allocates nothing.
     */
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        cornerRadius = 10 * getResources().getDisplayMetrics().density;
        // Center crop fills the whole view, so the clip shape has no empty corners.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** {@link #TYPE_CIRCLE} or {@link #TYPE_ROUND}. */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        clip.reset();
        if (type == TYPE_CIRCLE) {
            // The radius is half the shorter side, so a 200x120 view gets a 60-pixel circle in its
            // middle.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, w, h);
            clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restore keep the clip to the image's drawing alone.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
