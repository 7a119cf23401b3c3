/*
 * Sleeps the calling thread, printing any interruption's stack trace instead of throwing it.
 */
package com.zentalia.bonjour.logging;

public class ThreadUtils {

    public static final void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
