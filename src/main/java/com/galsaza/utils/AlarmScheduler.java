/*
 * Builds one PendingIntent per action and request code and hands it to AlarmManager, either to
 * repeat or to cancel. The intent's action, package and request code are what link a cancel to its
 * schedule.
 */
package com.galsaza.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A repeating alarm that broadcasts an action, and its cancel.
 */
public class AlarmScheduler {

    /**
     * Limiting the intent to this app's package keeps other apps' receivers out.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and newer Android versions require a
     * mutability flag such as FLAG_IMMUTABLE.
     */
    private static PendingIntent broadcast(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcasts action first at startMs (wall clock) and then every intervalMs.
     */
    public static void schedule(Context context, long startMs, long intervalMs, String action, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // RTC_WAKEUP wakes the phone at wall-clock time. Scheduling again with the same action
            // and request code replaces the earlier alarm.
            am.setRepeating(AlarmManager.RTC_WAKEUP, startMs, intervalMs, broadcast(context, action, requestCode));
        }
    }

    /**
     * Cancels the alarm scheduled for action with request code 0.
     */
    public static void cancel(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(broadcast(context, action, 0));
        }
    }
}
