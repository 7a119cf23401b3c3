/*
 * Stores the picked hour and minute as text and turns them into the next matching UTC moment,
 * counted from the speaker's reported local time.
 */
package com.galsaza.view.alarm.bean;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time picked for an alarm: hour and minute as text, and whether it is before noon.
 */
public class AlarmTimeBean {
    private String hour = "0";
    private String minute = "0";
    /**
     * Only stored: toUtcTime reads hour as 0 to 23 and never consults am.
     */
    private boolean am = true;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public boolean isAm() {
        return am;
    }

    public void setAm(boolean am) {
        this.am = am;
    }

    /**
     * The next moment at hour:minute (0-23) after the speaker's own local time "yyyy-MM-dd
     * HH:mm:ss", taken in this phone's zone, written in UTC as "yyyy-MM-dd HH:mm:ss". When the
     * speaker's time cannot be read, the phone's clock stands for it.
     */
    public String toUtcTime(Context context, String deviceTime) {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date now;
        try {
            // A null or malformed time makes parse throw, and the phone's clock is used instead.
            now = local.parse(deviceTime == null ? "" : deviceTime.trim());
        } catch (ParseException e) {
            now = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, parse(hour));
        cal.set(Calendar.MINUTE, parse(minute));
        cal.set(Calendar.SECOND, 0);
        // An alarm equal to or before the speaker's time moves to the next day: at 07:30:00, an
        // alarm set for 07:30 rings tomorrow. With the phone at UTC+2, 08:00 is written as 06:00
        // UTC.
        if (!cal.getTime().after(now)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(cal.getTime());
    }

    private static int parse(String text) {
        try {
            // Null or non-numeric text gives 0. Calendar's default leniency rolls values such as
            // 25 into the next day.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
