/*
 * Turns a count of seconds into a clock-style duration, and a seconds-since-1970 string into a
 * long localized date.
 */
package com.galsaza.utils;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations and release dates as shown on the Qobuz album and playlist pages.
 */
public class TimeFormatter {

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        // Example: 3725 seconds splits into 1 hour, 2 minutes and 5 seconds, shown as "1:02:05";
        // 75 seconds gives "1:15".
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * A release time in seconds since 1970 as a date in the app's language; any other text is
     * shown as it is.
     */
    public static String formatDate(String releasedAt, Resources resources) {
        // Only all-digit text is read as a timestamp; null gives "", and anything else comes back
        // unchanged.
        if (!StringUtils2.isNumeric(releasedAt)) {
            return releasedAt == null ? "" : releasedAt;
        }
        Locale locale = resources == null ? Locale.getDefault() : resources.getConfiguration().locale;
        // Seconds are multiplied by 1000 because Date takes milliseconds; the month name follows
        // the resources' locale.
        return DateFormat.getDateInstance(DateFormat.LONG, locale).format(new Date(Long.parseLong(releasedAt) * 1000L));
    }
}
