/*
 * Static string checks and conversions: empty and blank tests, number and address patterns,
 * metadata clean-up and a fixed-format date. Each method depends only on its arguments and the
 * Android Patterns it matches against.
 */
package com.galsaza.utils;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * String checks and small conversions used across the app. StringUtils and StringUtil are the same
 * helpers under their callers' names.
 */
public class StringUtils2 {

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Same as isEmpty, for callers that check strings read from device replies.
     */
    public static boolean isStrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence str) {
        // trim removes every character up to and including space, so text of only tabs and
        // newlines counts as blank.
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * Trims a text read from track metadata and decodes the XML entities left in it; null gives "".
     */
    public static String normalizeText(String str) {
        if (str == null) {
            return "";
        }
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim();
    }

    /**
     * True for a web address with a scheme, host and optional port and path.
     */
    public static boolean isValidUrl(String url) {
        if (isBlank(url)) {
            return false;
        }
        String u = url.trim();
        // Patterns.WEB_URL on its own accepts a bare host such as example.com, so "://" is checked
        // as well to require a scheme.
        return u.contains("://") && Patterns.WEB_URL.matcher(u).matches();
    }

    /**
     * True when every character is a digit (and there is at least one).
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic ones.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a whole number, a leading minus allowed.
     */
    public static boolean isNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // Only one leading minus is removed: "-" leaves "" and "--5" leaves "-5", and both give
        // false.
        return isNumeric(str.startsWith("-") ? str.substring(1) : str);
    }

    public static boolean isEmailAddress(String str) {
        return !isBlank(str) && Patterns.EMAIL_ADDRESS.matcher(str.trim()).matches();
    }

    /**
     * The calendar's date and time as "yyyy-MM-dd HH:mm", in the calendar's own time zone.
     */
    public static String formatCalendar(Calendar calendar) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
