/*
 * Persists per-speaker user info as JSON, and the last login form entries, in one private
 * preferences file reached through a single shared instance. User info is keyed by device uuid
 * joined to service name, so one speaker keeps a separate entry for each service. Account entries
 * are keyed by service alone.
 */
package com.galsaza.action.rhapsody;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

/**
 * Keeps the user info each speaker reported, per device uuid and service ("Rhapsody" or
 * "AldiLife").
 */
public class RhapsodyLoginStore {
    private static final RhapsodyLoginStore instance = new RhapsodyLoginStore();

    private RhapsodyLoginStore() {
    }

    public static RhapsodyLoginStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The file is fetched on each call rather than cached.
        return WAApplication.instance.getSharedPreferences("rhapsody_user_info", 0);
    }

    public void saveUserInfo(RhapsodyGetUserInfoItem item, String uuid, String service) {
        // The key is a plain concatenation: uuid "abc" and service "Rhapsody" give "abcRhapsody".
        // apply() updates memory at once and writes to disk in the background.
        prefs().edit().putString(uuid + service, new Gson().toJson(item)).apply();
    }

    /** Never null: a device without stored info gives an empty item. */
    public RhapsodyGetUserInfoItem loadUserInfo(String uuid, String service) {
        String json = prefs().getString(uuid + service, "");
        RhapsodyGetUserInfoItem item = null;
        try {
            item = new Gson().fromJson(json, RhapsodyGetUserInfoItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item == null ? new RhapsodyGetUserInfoItem() : item;
    }

    /** The user name and password last typed in the login form of a service. */
    public void saveAccount(String username, String passwd, String service) {
        prefs().edit().putString("account_name_" + service, username)
                .putString("account_pwd_" + service, passwd).apply();
    }

    /**
     * Absent entries come back as empty strings, never null, because "" is the default for both
     * reads.
     */
    public RhapsodyGetUserInfoItem loadAccount(String service) {
        RhapsodyGetUserInfoItem item = new RhapsodyGetUserInfoItem();
        item.username = prefs().getString("account_name_" + service, "");
        item.passwd = prefs().getString("account_pwd_" + service, "");
        return item;
    }
}
