/*
 * Spins the round cover with one ObjectAnimator on the view's rotation property. roatateStart
 * builds a new animator or resumes a paused one, and roatatePause holds it. roatateCancel drops
 * it, so the next start begins from the current angle. resetRoatate also sets the view upright.
 */
package com.views.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.views.view.images.roundimage.RoundImageView;

/**
 * A round cover that can spin like a record while music plays: started, paused where it is,
 * stopped where it is, or reset to upright.
 */
public class CircleImageView extends RoundImageView {

    /**
     * Null when not spinning; set by roatateStart and cleared only by roatateCancel.
     */
    private ObjectAnimator rotation;
    private int secondsPerTurn = 20;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many seconds one full turn takes; more is slower. */
    public void setSmoothness(int secondsPerTurn) {
        // Clamped to at least one second; a live animator is given the new period too.
        this.secondsPerTurn = Math.max(1, secondsPerTurn);
        if (rotation != null) {
            rotation.setDuration(this.secondsPerTurn * 1000L);
        }
    }

    /** Starts spinning, or goes on after a pause. */
    public void roatateStart() {
        if (rotation != null && rotation.isPaused()) {
            rotation.resume();
            return;
        }
        if (rotation != null && rotation.isRunning()) {
            return;
        }
        // Starting from the current angle mod 360 keeps a cancelled cover from jumping: at 450
        // degrees the turn runs from 90 to 450.
        float from = getRotation() % 360f;
        rotation = ObjectAnimator.ofFloat(this, "rotation", from, from + 360f);
        rotation.setDuration(secondsPerTurn * 1000L);
        // Linear timing keeps the speed even, so the endless repeats join without a visible
        // slowdown.
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
    }

    /** Holds the cover where it is; {@link #roatateStart()} goes on from there. */
    public void roatatePause() {
        if (rotation != null && rotation.isRunning()) {
            rotation.pause();
        }
    }

    /** Stops spinning, leaving the cover at its angle. */
    public void roatateCancel() {
        if (rotation != null) {
            // cancel leaves the rotation property at its last value; dropping the animator makes
            // the next start begin there.
            rotation.cancel();
            rotation = null;
        }
    }

    /** Stops spinning and turns the cover upright. */
    public void resetRoatate() {
        // Cancel first, or the running animator would set the angle again on its next frame and
        // undo the reset.
        roatateCancel();
        setRotation(0f);
    }
}
