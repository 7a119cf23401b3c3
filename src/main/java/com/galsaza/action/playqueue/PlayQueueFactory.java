/*
 * Returns the application-wide context of the app object, not an activity's, so it outlives any
 * one screen.
 */
package com.galsaza.action.playqueue;

import android.content.Context;

import com.galsaza.app.WAApplication;

/** Gives the play queue library the context it works in. */
public class PlayQueueFactory {
    public static Context create(WAApplication app) {
        return app.getApplicationContext();
    }
}
