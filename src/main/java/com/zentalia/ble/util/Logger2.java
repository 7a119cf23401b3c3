/*
 * Sends log lines to a printer supplied by the app when one is set, and to android.util.Log
 * otherwise. The printer is one static field shared by every caller, and info and error both go
 * through the same print method, so a custom printer cannot tell the two levels apart.
 */
package com.zentalia.ble.util;

import android.util.Log;

/**
 * 日志打印类
 */
public class Logger2 {

    private static LogPrinter printer;

    public static void setPrinter(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static void logInfo(String TAG, String message) {
        if (printer != null) {
            printer.print(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    public static void logError(String TAG, String message) {
        if (printer != null) {
            printer.print(TAG, message);
        } else {
            Log.e(TAG, message);
        }
    }

    public interface LogPrinter {
        void print(String TAG, String message);
    }
}
