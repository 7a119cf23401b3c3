/*
 * A static field that stays null until the app assigns it.
 */
package org.teleal.cling.support.playqueue.callback.util;

import android.content.Context;

/** The application context the queue code works in; set once when the app starts. */
public class PlayQueueContext {
    public static Context appContext;
}
