package org.log;

import android.util.Log;

/**
 * Stand-in for the small outside logging library the media server code calls (org.log, not served
 * by any registry): each level writes to logcat.
 */
public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
