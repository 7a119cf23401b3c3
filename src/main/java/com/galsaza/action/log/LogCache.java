/*
 * Keeps one draft feedback report (its subject, email and description) in a private
 * SharedPreferences file so it survives a restart. LogCache is a singleton that forwards every
 * call to the static PrefsStore, which looks up the preferences file again on each call.
 */
package com.galsaza.action.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * 可以缓存日志
 */
public class LogCache {
    private static final LogCache INSTANCE = new LogCache();

    private LogCache() {

    }

    public static LogCache getInstance() {
        return INSTANCE;
    }

    synchronized public void save(LogInfoItem log) {
        PrefsStore.save(log);
    }

    synchronized public boolean hasSavedLog() {
        return PrefsStore.hasSavedLog();
    }

    public void clearSaved() {
        PrefsStore.clearSaved();
    }

    public LogInfoItem loadSaved() {
       return PrefsStore.loadSaved();
    }


    public static class PrefsStore{
        private static SharedPreferences prefs;
        public static void save(LogInfoItem item){
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing the editor first leaves only the flag and the three strings in the file
            // after each save.
            editor.clear();
            editor.putBoolean("exist_heep", true);
            editor.putString("subject", item.subject);
            editor.putString("email", item.email);
            editor.putString("desc", item.desc);
            editor.commit();
        }

        public static boolean hasSavedLog(){
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            return prefs.getBoolean("exist_heep", false);
        }

        public static void clearSaved(){
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Writes false and empty strings instead of removing the keys, so loadSaved afterwards
            // returns an item with empty fields.
            editor.putBoolean("exist_heep", false);
            editor.putString("subject", "");
            editor.putString("email", "");
            editor.putString("desc", "");
            editor.commit();
        }

        /**
         * The flag is not consulted; with nothing saved this returns empty strings, so hasSavedLog
         * is what tells a saved draft from none. Other LogInfoItem fields keep their defaults.
         */
        public static LogInfoItem loadSaved(){
            prefs = WAApplication.instance.getSharedPreferences("heap name", Context.MODE_PRIVATE);
            LogInfoItem log = new LogInfoItem();
            log.subject = prefs.getString("subject", "");
            log.email = prefs.getString("email", "");
            log.desc = prefs.getString("desc", "");
            return log;
        }
    }

}
