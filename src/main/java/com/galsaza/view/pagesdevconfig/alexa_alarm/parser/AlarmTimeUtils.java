/*
 * Holds static alarm defaults and converts a timestamp string in one fixed pattern into the text
 * StringUtils2.formatCalendar produces for that instant.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.parser;

import android.net.ParseException;

import com.galsaza.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class AlarmTimeUtils {
    /**
     * This array is public, static and mutable: any caller may change its seven entries, and every
     * reader sees the change.
     */
    public static int[] toneCodes = new int[]{-5,-6,-7,-8,-70
                ,-9,-10};
    /**
     * A single instance created when the class loads and shared by every caller.
     */
    public static SourceItemBase defaultSourceItem = new SourceItemBase();

    /**
     * Returns null for empty input or when parsing fails; the parse error is only printed.
     * Otherwise the parsed Date is turned into epoch milliseconds and formatted again, and the
     * calendar that formatting leaves behind is passed to StringUtils2.formatCalendar.
     */
    public static String formatTime(String dateString) {
        if(StringUtils2.isEmpty(dateString))
            return null;
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
        Date date = null;
        try {
            date = utcDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        if(date == null)
            return null;

        String timestamp = date.getTime()+"";
        if(StringUtils2.isEmpty(timestamp))
            return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting sets the formatter's calendar to this instant in the default time zone; only
        // that side effect is used below.
        String stringDate = simpleDateFormat.format(Long.parseLong(timestamp));//调用format
        Calendar calendarDate = simpleDateFormat.getCalendar();
        if(calendarDate == null)
            return null;
        String time = StringUtils2.formatCalendar(calendarDate);

        return time;
    }
}
