/*
 * Swallows every touch it receives and notifies a listener once a gesture ends, whether the finger
 * lifts or the gesture is cancelled.
 */
package com.sytetix.menuviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MenuNoneTouchView extends View {
    public MenuNoneTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuNoneTouchView(Context context) {
        super(context);
    }

    /**
     * Stays null until set, in which case touches are still consumed but nothing is notified.
     */
    OnNoneTouchListener onNoneTouchListener;

    public interface OnNoneTouchListener {
        void onNoneTouch(View v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) && onNoneTouchListener != null) {
            onNoneTouchListener.onNoneTouch(this);
        }
        // Returning true even for ACTION_DOWN keeps the rest of the gesture coming here, so the UP
        // or CANCEL arrives and views underneath get none of it.
        return true;
    }

    public void setOnNoneTouchListener(OnNoneTouchListener onNoneTouchListener) {
        this.onNoneTouchListener = onNoneTouchListener;
    }
}
