/*
 * Passes each tag and message to whatever sink setSink last installed, or to Android's info-level
 * log while no sink is set.
 */
package com.zentalia.bonjour.logging;

import android.util.Log;

public class Logger2 {

    private static LogSink sink = null;

    public interface LogSink {
        void log(String tag, String msg);
    }

    public static void setSink(LogSink sink) {
        Logger2.sink = sink;
    }

    public static void log(String tag, String msg) {
        if (sink != null) {
            sink.log(tag, msg);
            return;
        }
        Log.i(tag, msg);
    }

}
