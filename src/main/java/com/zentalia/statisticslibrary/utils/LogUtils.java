/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null",
 * so Log is never handed a null message.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

/**
 * The statistics library's log calls.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
