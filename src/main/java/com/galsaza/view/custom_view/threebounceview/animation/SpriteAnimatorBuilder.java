/*
 * Turns a sprite's scale keyframes into an endless ValueAnimator running from 0 to 1. Its update
 * listener maps the animated fraction through valueAt, which interpolates between the keyframe
 * values, and hands the result to the sprite. An optional easing table becomes the animator's time
 * interpolator. Duration and easing are read in build, so they must be set before it.
 */
package com.galsaza.view.custom_view.threebounceview.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.galsaza.view.custom_view.threebounceview.sprite.Sprite;

/**
 * Builds a repeating animation of a sprite's scale through keyframes: at each fraction of the
 * cycle the scale has the matching value, and it moves in straight lines between them.
 */
public class SpriteAnimatorBuilder {

    private final Sprite sprite;
    private float[] scaleFractions;
    private Float[] scaleValues;
    private long duration = 2000L;
    private TimeInterpolator interpolator;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * Fractions and values pair by index, so both need the same length, with the fractions rising
     * from 0 to 1.
     */
    public SpriteAnimatorBuilder scale(float[] fractions, Float... values) {
        scaleFractions = fractions;
        scaleValues = values;
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Time moves through the given points at an even pace: the cycle's i-th equal step covers
     * fractions[i] to fractions[i + 1].
     */
    public SpriteAnimatorBuilder easing(final float[] fractions) {
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                int steps = fractions.length - 1;
                if (steps < 1) {
                    return t;
                }
                // With points {0, 0.2, 1}, steps is 2: t 0.25 gives pos 0.5 and returns 0.1, and t
                // 0.75 gives pos 1.5 and returns 0.6. Clamping i to steps - 1 makes t 1 land on
                // the last point instead of reading past the end.
                float pos = t * steps;
                int i = Math.min((int) pos, steps - 1);
                return fractions[i] + (fractions[i + 1] - fractions[i]) * (pos - i);
            }
        };
        return this;
    }

    public ValueAnimator build() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            // A null interpolator makes the animator run linearly.
            animator.setInterpolator(null);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (scaleFractions != null) {
                    // ofFloat animates Float values, so the cast holds.
                    sprite.setScale(valueAt((Float) animation.getAnimatedValue()));
                }
            }
        });
        return animator;
    }

    private float valueAt(float f) {
        for (int i = 1; i < scaleFractions.length; i++) {
            if (f <= scaleFractions[i]) {
                float span = scaleFractions[i] - scaleFractions[i - 1];
                // A zero-width span jumps straight to the later value. With fractions {0, 0.5, 1}
                // and values {1, 0, 1}, f 0.25 picks i 1 and gives 0.5.
                float p = span <= 0 ? 1f : (f - scaleFractions[i - 1]) / span;
                return scaleValues[i - 1] + (scaleValues[i] - scaleValues[i - 1]) * p;
            }
        }
        // Past the last fraction, the last value holds.
        return scaleValues[scaleValues.length - 1];
    }
}
