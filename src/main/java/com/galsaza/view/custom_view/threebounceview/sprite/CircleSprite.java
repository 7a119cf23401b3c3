/*
 * Paints a circle that fills the smaller side of its draw bounds, centred there, in the sprite's
 * colour and alpha.
 */
package com.galsaza.view.custom_view.threebounceview.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A filled circle in its draw bounds.
 */
public abstract class CircleSprite extends Sprite {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawSelf(Canvas canvas) {
        Rect b = getDrawBounds();
        paint.setColor(getColor());
        // Alpha goes after setColor, which would otherwise reset it.
        paint.setAlpha(getAlpha());
        canvas.drawCircle(b.centerX(), b.centerY(), Math.min(b.width(), b.height()) / 2f, paint);
    }
}
