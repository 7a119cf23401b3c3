/*
 * Keeps one process-wide list of open screens, oldest first, which screens join and leave. Removal
 * comes in two kinds: pop only forgets a screen, while finishActivity also finishes it, and popTo
 * and finishActivity(Class) both build on the latter. Changes to the list go through synchronized
 * methods of the single instance, so calls from several threads don't interleave.
 */
package com.galsaza.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens in the order they were opened, so a flow can close the screens it
 * opened on top of another one.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Null and screens already listed are ignored, so a screen appears at most once.
     */
    public synchronized void push(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * add and addActivity are aliases of push.
     */
    public void add(Activity activity) {
        push(activity);
    }

    public void addActivity(Activity activity) {
        push(activity);
    }

    /**
     * Takes the screen off the stack without finishing it.
     */
    public synchronized void pop(Activity activity) {
        activities.remove(activity);
    }

    /** Takes the screen off the stack and finishes it, as a screen does when it is done. */
    public void remove(Activity activity) {
        finishActivity(activity);
    }

    /**
     * Unlike remove, this only forgets the screen; the screen stays open.
     */
    public void removeActivity(Activity activity) {
        pop(activity);
    }

    /**
     * Takes the screen off the stack and finishes it.
     */
    public void finishActivity(Activity activity) {
        pop(activity);
        // A screen that is already finishing is only taken off the list, so finish is not
        // requested twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open screen of the class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from the list, and removing from the list
        // being iterated would throw ConcurrentModificationException. Classes must match exactly,
        // so subclasses are not finished.
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (a.getClass() == cls) {
                finishActivity(a);
            }
        }
    }

    /**
     * Finishes the screens above the last open screen of the class, which stays on top; with no
     * such screen nothing is closed.
     */
    public synchronized void popTo(Class<?> cls) {
        int index = -1;
        // Searches from the top, so the newest screen of the class is the one kept.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // Each finishActivity pops the top entry, shrinking the list until the match is on top.
        // With [A, B, C, D] and B's class, index is 1, so D and then C are finished.
        while (activities.size() > index + 1) {
            finishActivity(activities.get(activities.size() - 1));
        }
    }
}
