/*
 * Creates the app, crash and firmware log folders at LogUtils's paths, and only when the caller
 * passes true.
 */
package com.galsaza.utils;

import com.galsaza.action.log.LogUtils;

import java.io.File;

/**
 * Work for the app's first run, done once storage may be written: the log folders that the
 * logger and the feedback upload use are made.
 */
public class FirstRunUtils {

    public static void onFirstRun(boolean enabled) {
        if (!enabled) {
            return;
        }
        // mkdirs also creates any missing parent folders, and it returns false when the folder
        // already exists; that result is ignored here.
        new File(LogUtils.appLogDir).mkdirs();
        new File(LogUtils.crashLogDir).mkdirs();
        new File(LogUtils.firmwareLogDir).mkdirs();
    }
}
