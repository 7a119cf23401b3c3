/*
 * Cycles drawable resource ids through an ImageView by reposting one Runnable on a Handler tied to
 * the main looper. setFrames stores the view and a copy of the ids, start resets to the first
 * frame and posts the chain, and stop removes any pending step.
 */
package com.galsaza.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of drawables in an ImageView one after another, once or over and over.
 */
public class ImageFrameAnimator {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView view;
    private List<Integer> frames = new ArrayList<Integer>();
    private int index;
    private boolean repeat;
    private long intervalMs;

    public void setFrames(ImageView view, List<Integer> frames) {
        this.view = view;
        // The list is copied, so later changes to the caller's list do not reach a running
        // animation; null becomes an empty list.
        this.frames = frames == null ? new ArrayList<Integer>() : new ArrayList<Integer>(frames);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (view == null || frames.isEmpty()) {
                return;
            }
            view.setImageResource(frames.get(index));
            index++;
            // Example with 3 frames and repeat off: frames 0, 1 and 2 appear at 0, intervalMs and
            // twice intervalMs, then nothing more is posted, so frame 2 stays on screen.
            if (index >= frames.size()) {
                if (!repeat) {
                    return;
                }
                index = 0;
            }
            handler.postDelayed(this, intervalMs);
        }
    };

    /**
     * Starts from the first frame, each frame shown for intervalMs.
     */
    public void start(boolean repeat, long intervalMs) {
        // Removing any pending step first keeps at most one chain running.
        stop();
        this.repeat = repeat;
        this.intervalMs = intervalMs;
        index = 0;
        handler.post(step);
    }

    public void stop() {
        handler.removeCallbacks(step);
    }
}
