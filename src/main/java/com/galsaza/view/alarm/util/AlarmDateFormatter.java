/*
 * Static helpers that read the phone's default zone and clock. formatTime uses that zone too, and
 * the offsets come out as fractional hours.
 */
package com.galsaza.view.alarm.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The phone's time as the speaker's time commands take it: the clock as yyyyMMddHHmmss, and the
 * zone as hours from UTC.
 */
public class AlarmDateFormatter {
    /**
     * A float divisor keeps half-hour zones: a +5:30 raw offset gives 5.5.
     */
    public static final float MILLIS_PER_HOUR = 3600000f;

    public static String formatTime(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
    }

    /**
     * Hours the phone's clock is ahead of UTC now, daylight saving included.
     */
    public static float getPhoneTimeZone() {
        return getTimeZone(true);
    }

    /**
     * Hours the phone's zone is ahead of UTC, with or without the daylight saving now in effect.
     */
    public static float getTimeZone(boolean withDaylight) {
        float raw = TimeZone.getDefault().getRawOffset() / MILLIS_PER_HOUR;
        // In a +1 zone with a one-hour summer shift in effect, true gives 2.0 and false gives 1.0.
        return withDaylight ? raw + getDstOffset() : raw;
    }

    /**
     * Hours of daylight saving in effect now in the phone's zone; 0 outside it.
     */
    public static float getDstOffset() {
        TimeZone zone = TimeZone.getDefault();
        // Daylight saving is tested against the current moment, not against any alarm time.
        return zone.inDaylightTime(new Date()) ? zone.getDSTSavings() / MILLIS_PER_HOUR : 0f;
    }
}
