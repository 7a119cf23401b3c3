/*
 * Adds nothing to AppLogger; its static methods are reached under this name.
 */
package com.galsaza.action.log.debug;

import com.galsaza.action.log.AppLogger;

/**
 * {@link AppLogger} under the name the bass and treble page uses.
 */
public class DebugLogger extends AppLogger {
    protected DebugLogger() {
    }
}
