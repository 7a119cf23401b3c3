/* Stand-in for a time-format helper of the Cling-based control API, the members this app calls. Not the Cling library. */
package org.teleal.cling.model;

/** Formats track durations for lists. */
public class DurationUtil {
    /** Seconds as "MM:SS", or "H:MM:SS" from an hour on; for example 215 gives "03:35". */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
