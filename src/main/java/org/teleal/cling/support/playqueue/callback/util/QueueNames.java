/*
 * Builds queue names from titles.
 */
package org.teleal.cling.support.playqueue.callback.util;

/** Queue names. */
public class QueueNames {
    /** A queue name made from a title: characters the speaker's queue names can't hold become "_". */
    public static String fromTitle(String title) {
        if (title == null) {
            return "";
        }
        // Trims, then replaces each listed character, so "AC/DC: Live" gives "AC_DC_ Live".
        return title.trim().replaceAll("[<>&\"'/\\\\:*?|]", "_");
    }
}
