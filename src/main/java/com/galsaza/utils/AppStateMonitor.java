/*
 * Singleton lifecycle listener that, once registered on the Application, counts started activities
 * and logs only when that count moves between zero and one. It ignores every other callback.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galsaza.action.log.AppLogger;

/**
 * Counts the app's started activities, so it knows and logs when the app goes to the foreground
 * or the background.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    /**
     * Number of activities started and not yet stopped.
     */
    private int started = 0;

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application app) {
        app.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment, so the log runs only when the count was 0. Example: A starts (0 to 1,
        // foreground), B starts (1 to 2), A stops (2 to 1), B stops (1 to 0, background).
        if (started++ == 0) {
            AppLogger.log("MUZO-UI", "app to foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop has no matching counted
        // start, such as for an activity started before register.
        if (started > 0 && --started == 0) {
            AppLogger.log("MUZO-UI", "app to background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
