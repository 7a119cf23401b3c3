/*
 * Turns volume-key presses into a level from 0 to 100 in steps of 5, which is reported to a
 * listener and shown in a PopupWindow until two seconds after the last press. handleKeyEvent steps
 * currentVolume through setCurrentVolume, which also pushes the level to the ring; it then asks
 * the listener and calls show. initLayout must run first to build the pop-up; until then presses
 * still change the level, but nothing is shown.
 */
package com.views.view.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The volume pop-up of the hardware volume keys: each key press steps the volume, tells the
 * listener and shows the level as a ring around an icon for two seconds.
 */
public class VolumeProgressView {

    /** Told the new volume; returns whether the key was handled. */
    public interface VolumeProgressListener {
        boolean onIncrease(int currentVolume, int limit);

        boolean onDecrease(int currentVolume, int limit);
    }

    /** An icon with the volume drawn as an arc around it. */
    public static class ProgressView extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private int startAngle = 270;
        private int progress;
        private int max = 100;

        public ProgressView(Context context) {
            this(context, null);
        }

        public ProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            setScaleType(ScaleType.CENTER);
        }

        public void setProgressColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        /** Where the arc starts, in degrees (0 is three o'clock, 270 is the top). */
        public void setStartAngel(int angle) {
            startAngle = angle;
            invalidate();
        }

        public void setProgress(int progress, int max) {
            this.progress = progress;
            // max is kept at least 1, so the sweep below never divides by zero.
            this.max = Math.max(1, max);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Insetting by the full stroke width keeps the stroke, which straddles the oval's
            // edge, inside the view.
            float inset = paint.getStrokeWidth();
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // The sweep grows clockwise from startAngle: progress 35 of 100 gives 126 degrees.
            canvas.drawArc(oval, startAngle, 360f * progress / max, false, paint);
        }
    }

    private static final int LIMIT = 100;
    private static final int STEP = 5;

    private final Activity activity;
    /**
     * Posts to the main looper, so the hide runnable dismisses the pop-up on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View contentView;
    private ProgressView progressView;
    private PopupWindow popup;
    private VolumeProgressListener listener;
    private int currentVolume;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };

    public VolumeProgressView(Activity activity) {
        this.activity = activity;
        // A ring exists before initLayout, so setCurrentVolume can be called early.
        progressView = new ProgressView(activity);
    }

    /** Inflates the pop-up's layout and puts the ring in the view with id {@code progressId}. */
    public void initLayout(int layoutRes, int progressId) {
        contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        View holder = contentView.findViewById(progressId);
        // A ProgressView in the layout replaces the default ring, and a ViewGroup gets the default
        // ring filling it; any other view or a missing id leaves the ring out of the pop-up.
        if (holder instanceof ProgressView) {
            progressView = (ProgressView) holder;
        } else if (holder instanceof ViewGroup) {
            ((ViewGroup) holder).addView(progressView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ProgressView getProgressView() {
        return progressView;
    }

    public void setVolumeListener(VolumeProgressListener listener) {
        this.listener = listener;
    }

    public void setCurrentVolume(int volume) {
        // Clamped to 0..100: at 98, a press up gives 100.
        currentVolume = Math.max(0, Math.min(volume, LIMIT));
        progressView.setProgress(currentVolume, LIMIT);
    }

    /** Steps the volume for the volume keys; other keys are left alone (false). */
    public boolean handleKeyEvent(int keyCode, int repeatCount, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setCurrentVolume(currentVolume + STEP);
            // The level is stepped before the listener runs, so the listener sees the new value;
            // with no listener, the key counts as handled.
            handled = listener == null || listener.onIncrease(currentVolume, LIMIT);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setCurrentVolume(currentVolume - STEP);
            handled = listener == null || listener.onDecrease(currentVolume, LIMIT);
        } else {
            return false;
        }
        show();
        return handled;
    }

    private void show() {
        if (popup == null || activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        // The pop-up is shown only once the decor view has a window token it can attach to; a
        // pop-up already showing just stays.
        if (!popup.isShowing() && anchor.getWindowToken() != null) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
        // Removing the pending hide before posting a new one restarts the two seconds on every
        // press.
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 2000);
    }
}
