/*
 * Writes every message to logcat at the priority its method picks and, once init has opened a
 * dated file, appends a timestamped copy of it. The file writer is static and is only touched
 * under the class lock, so init, close and writes from any thread do not interleave. A failed file
 * write turns file logging off until init runs again.
 */
package com.galsaza.action.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Every line goes to logcat; once init has run, it is also appended to a file
 * under {@link LogUtils#appLogDir}, which the feedback upload sends with the rest of
 * {@link LogUtils#logsDir}. The level names the callers use map onto logcat priorities.
 */
public class AppLogger {
    /**
     * Callers that hold the logger as an object (INSTANCE, instance, logger) reach the static
     * methods through it.
     */
    public static final AppLogger INSTANCE = new AppLogger();
    /**
     * Both names point to the same object as INSTANCE.
     */
    public static final AppLogger instance = INSTANCE;
    public static final AppLogger logger = INSTANCE;

    private static final String DEFAULT_TAG = "APP";
    private static Writer writer;

    /**
     * Protected so that DebugLogger can extend it while callers use the shared INSTANCE.
     */
    protected AppLogger() {
    }

    /**
     * Opens the day's log file; a second call keeps the file already open.
     */
    public static synchronized void init() {
        if (writer != null) {
            return;
        }
        try {
            File dir = new File(LogUtils.appLogDir);
            // If the folder cannot be made, file logging stays off and no error is raised.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Gives one file per day, named "app-" plus yyyyMMdd plus ".log". Opening in append
            // mode keeps earlier lines when init runs again on the same day.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            writer = new FileWriter(new File(dir, "app-" + day + ".log"), true);
        } catch (Exception e) {
            writer = null;
        }
    }

    /**
     * The context is ignored.
     */
    public static void init(Context context) {
        init();
    }

    /**
     * Flushes and closes the file; lines after this go to logcat only, until init runs again.
     */
    public static synchronized void close(Context context) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer = null;
    }

    private static void write(int priority, String tag, String msg) {
        String text = msg == null ? "null" : msg;
        // Goes to logcat before taking the lock, so logcat output never waits on file I/O.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
        synchronized (AppLogger.class) {
            if (writer == null) {
                return;
            }
            try {
                String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + tag + ": " + text + "\n");
                // Flushed after every line, so the file holds all lines written so far even if the
                // process dies.
                writer.flush();
            } catch (IOException e) {
                // After an I/O error the writer is dropped, and later lines go to logcat only.
                writer = null;
            }
        }
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void setLog(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void event(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void printTagged(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void print(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg);
    }

    /**
     * trace and verbose both log at VERBOSE; d and debug log at DEBUG.
     */
    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }
}
