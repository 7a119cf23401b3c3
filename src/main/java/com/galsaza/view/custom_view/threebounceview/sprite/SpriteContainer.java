/*
 * Groups child sprites made by createChildren in the constructor. Colour, drawing, start, stop and
 * the running check are passed to each child in turn. The container has no animation or shape of
 * its own, and its draw skips its own scale, so each child draws in its own bounds.
 */
package com.galsaza.view.custom_view.threebounceview.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

/**
 * A sprite made of child sprites, drawn and animated together.
 */
public abstract class SpriteContainer extends Sprite {

    private Sprite[] sprites;

    public SpriteContainer() {
        // createChildren runs here, before a subclass's own field initialisers, so it must not
        // depend on them.
        setChildren(createChildren());
    }

    /** The child sprites, made once. */
    public abstract Sprite[] createChildren();

    public void setChildren(Sprite... children) {
        sprites = children;
        for (Sprite s : sprites) {
            // With this container as callback, a child's invalidateSelf reaches invalidateDrawable
            // and redraws the container.
            s.setCallback(this);
        }
    }

    public int getChildCount() {
        return sprites == null ? 0 : sprites.length;
    }

    public Sprite getChildAt(int index) {
        return sprites[index];
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        for (int i = 0; i < getChildCount(); i++) {
            sprites[i].setColor(color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            sprites[i].draw(canvas);
        }
    }

    @Override
    protected void drawSelf(Canvas canvas) {
    }

    @Override
    public ValueAnimator createAnimation() {
        return null;
    }

    @Override
    public void start() {
        for (int i = 0; i < getChildCount(); i++) {
            sprites[i].start();
        }
    }

    @Override
    public void stop() {
        for (int i = 0; i < getChildCount(); i++) {
            sprites[i].stop();
        }
    }

    @Override
    public boolean isRunning() {
        for (int i = 0; i < getChildCount(); i++) {
            // True while any one child runs.
            if (sprites[i].isRunning()) {
                return true;
            }
        }
        return false;
    }
}
