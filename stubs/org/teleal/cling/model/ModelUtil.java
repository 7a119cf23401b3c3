/* Stand-in for Cling's ModelUtil, the members this app calls. Not the Cling library. */
package org.teleal.cling.model;

/** Small conversions of UPnP values. */
public class ModelUtil {
    /** Seconds as "H:MM:SS", such as 3725 to "1:02:05". */
    public static String toTimeString(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** "H:MM:SS" (fractions dropped) to seconds; 0 when it can't be read. */
    public static long fromTimeString(String s) {
        try {
            String[] p = s.split("\\.")[0].split(":");
            long total = 0;
            for (String part : p) {
                total = total * 60 + Long.parseLong(part.trim());
            }
            return total;
        } catch (Exception ex) {
            // Cling throws IllegalArgumentException on an unreadable string; this stub returns 0
            // instead.
            return 0;
        }
    }
}
