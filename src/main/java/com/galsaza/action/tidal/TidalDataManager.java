/*
 * Stores each speaker's Tidal account and last login as Gson JSON in one preferences file, under
 * keys made of a prefix and the speaker's uuid. Every read goes back to the preferences, so the
 * singleton holds no state of its own, and a read right after a save sees the saved value.
 */
package com.galsaza.action.tidal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;

/**
 * Keeps, per speaker (by uuid), the Tidal account the speaker is signed in with and the form's
 * last login, in the app's preferences.
 */
public class TidalDataManager {

    private static final TidalDataManager instance = new TidalDataManager();

    public static TidalDataManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("tidal_accounts", Context.MODE_PRIVATE);
    }

    /** Never null: a speaker with no account gives an empty item. */
    public TiDalGetUserInfoItem getUserInfo(String deviceUuid) {
        TiDalGetUserInfoItem item = null;
        try {
            // With nothing stored, getString gives null and Gson turns null text into a null
            // object. The fallback below then turns that case, and JSON that fails to parse, into
            // an empty item.
            item = new Gson().fromJson(prefs().getString("userinfo_" + deviceUuid, null), TiDalGetUserInfoItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item == null ? new TiDalGetUserInfoItem() : item;
    }

    /** The account of the selected speaker. */
    public TiDalGetUserInfoItem getUserInfo() {
        // With no speaker selected the uuid is empty text, and the lookup uses that key like any
        // other.
        String uuid = WAApplication.instance.selectedDevice == null ? "" : WAApplication.instance.selectedDevice.uuid;
        return getUserInfo(uuid);
    }

    public void saveUserInfo(String deviceUuid, TiDalGetUserInfoItem item) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs().edit().putString("userinfo_" + deviceUuid, new Gson().toJson(item)).apply();
    }

    /** The last login made on this speaker, or null. */
    public TiDalLoginBaseItem getLoginItem(String deviceUuid) {
        try {
            // The stored JSON is read back as TiDalLoginItem. The result is null when nothing is
            // stored or the JSON fails to parse.
            return new Gson().fromJson(prefs().getString("login_" + deviceUuid, null), TiDalLoginItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveLoginItem(String deviceUuid, TiDalLoginBaseItem item) {
        prefs().edit().putString("login_" + deviceUuid, new Gson().toJson(item)).apply();
    }
}
