package org.log;

import android.util.Log;

/**
 * Stand-in for the outside logging library's second entry point (org.log, not served by any
 * registry), called by the content directory callbacks: each level writes to logcat.
 */
public class LogUtil {
    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
