/*
 * Holds the repeat days in a sorted set and converts them to and from the comma text. setDays
 * replaces the whole set, and getDays and getSpecialDays give the same text.
 */
package com.galsaza.view.alarm.bean;

import java.util.TreeSet;

/**
 * The weekdays an alarm repeats on, as day indexes 0 (Monday) to 6 (Sunday). It is kept and sent
 * to the speaker as the indexes joined by commas, e.g. "0,2,6"; no day means the alarm rings once.
 */
public class AlarmDays {
    /**
     * A TreeSet keeps the days unique and ascending, so setDays("6, 0,0") followed by getDays()
     * gives "0,6".
     */
    private final TreeSet<Integer> days = new TreeSet<>();

    public void reset() {
        days.clear();
    }

    public void setDays(String text) {
        days.clear();
        if (text == null) {
            return;
        }
        for (String part : text.split(",")) {
            part = part.trim();
            // Only a single digit from 0 to 6 is kept; "7", "-1", "06" and empty parts are dropped
            // without error.
            if (part.matches("[0-6]")) {
                days.add(Integer.parseInt(part));
            }
        }
    }

    public String getDays() {
        StringBuilder sb = new StringBuilder();
        for (int day : days) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(day);
        }
        return sb.toString();
    }

    /**
     * The days as the speaker's DaysSpecial field takes them.
     */
    public String getSpecialDays() {
        return getDays();
    }

    public void addDay(int day) {
        // Out-of-range days are ignored, not reported as an error.
        if (day >= 0 && day <= 6) {
            days.add(day);
        }
    }

    public void removeDay(int day) {
        days.remove(day);
    }

    public boolean containsDay(int day) {
        return days.contains(day);
    }

    public boolean isDaySelected(int day) {
        return containsDay(day);
    }

    public boolean hasDays() {
        return !days.isEmpty();
    }

    public boolean isEveryday() {
        return days.size() == 7;
    }

    public boolean isOnce() {
        return days.isEmpty();
    }

    /**
     * Once means no weekday: setting it clears the days.
     */
    public void setOnce(boolean once) {
        // setOnce(false) leaves the days as they are.
        if (once) {
            days.clear();
        }
    }
}
