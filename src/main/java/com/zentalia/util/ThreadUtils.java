/*
 * Sleeps the current thread; an interrupt is printed and swallowed, not rethrown.
 */
package com.zentalia.util;

public class ThreadUtils {
    public static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
