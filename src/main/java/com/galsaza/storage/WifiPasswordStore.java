/*
 * Passwords are kept in a private SharedPreferences file, one string per normalized SSID. Writes
 * use apply, so they return before the file is saved.
 */
package com.galsaza.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.SsidUtils;

/**
 * Remembers the password typed for each Wi-Fi network, so a later set-up fills it in. Networks are
 * keyed by their decoded, unquoted SSID, so hex, quoted and plain forms of one name share an entry.
 */
public class WifiPasswordStore {

    private static final String PREFS = "wifi_passwords";

    private final SharedPreferences prefs;

    public WifiPasswordStore(Context context) {
        // Using the application context keeps the store from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String ssid) {
        return SsidUtils.normalize(ssid);
    }

    /** The saved password of the network, or "" when none was saved. */
    public String getPassword(String ssid) {
        // A null SSID reads as no password, and savePassword ignores it.
        if (ssid == null) {
            return "";
        }
        return prefs.getString(key(ssid), "");
    }

    /** Saves the password of the network; an empty password clears it. */
    public void savePassword(String ssid, String password) {
        if (ssid == null) {
            return;
        }
        // Saving "" or null removes the entry rather than storing an empty string.
        if (password == null || password.length() == 0) {
            prefs.edit().remove(key(ssid)).apply();
        } else {
            prefs.edit().putString(key(ssid), password).apply();
        }
    }

    /**
     * load and save only forward to getPassword and savePassword.
     */
    public String load(String ssid) {
        return getPassword(ssid);
    }

    public void save(String ssid, String password) {
        savePassword(ssid, password);
    }
}
