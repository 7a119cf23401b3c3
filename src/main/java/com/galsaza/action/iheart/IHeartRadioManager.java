/*
 * Caches each speaker's iHeartRadio user info and login item in memory, keyed by uuid, and mirrors
 * them as Gson JSON in a private preferences file under "user_" + uuid and "login_" + uuid. Reads
 * fill the maps lazily from preferences on first use. Saves update the map first and then write
 * the preferences. The selected speaker is read from the application object, and every map access
 * runs under the instance lock.
 */
package com.galsaza.action.iheart;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHRExtraItem;
import com.galsaza.model.newiheartradio.IHeartRadioLoginItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the iHeartRadio user info and the last login of each speaker, keyed by the speaker's
 * uuid. Both are also saved in shared preferences, so they outlive the app.
 */
public class IHeartRadioManager {
    private static final String PREFS = "iheartradio_accounts";
    /**
     * Created on the first getInstance call, under the class lock, and then shared for the life of
     * the process.
     */
    private static IHeartRadioManager instance;

    /**
     * Holds an entry once a key has been read or saved. A missing key is cached as an empty item,
     * so preferences are read at most once per key until a save replaces the entry.
     */
    private final Map<String, NIHeartRadioGetUserInfoItem> users = new HashMap<>();
    private final Map<String, IHeartRadioLoginItem> logins = new HashMap<>();
    private IHeartRadioLoginItem loginItem = new IHeartRadioLoginItem();
    private final Gson gson = new Gson();

    public static synchronized IHeartRadioManager getInstance() {
        if (instance == null)
            instance = new IHeartRadioManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The user info of the selected speaker.
     */
    public NIHeartRadioGetUserInfoItem getUserInfo() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        // With no selected device the key is null, which gives a fresh empty item that is not
        // cached.
        return getUserInfo(device == null ? null : device.uuid);
    }

    /**
     * Never null: a speaker without saved info gets an empty item, which reads as not logged in.
     */
    public synchronized NIHeartRadioGetUserInfoItem getUserInfo(String key) {
        if (key == null)
            return new NIHeartRadioGetUserInfoItem();
        NIHeartRadioGetUserInfoItem item = users.get(key);
        if (item == null) {
            String json = prefs().getString("user_" + key, null);
            // Also caches the empty item built for a key with no saved JSON.
            item = json == null ? new NIHeartRadioGetUserInfoItem() : gson.fromJson(json, NIHeartRadioGetUserInfoItem.class);
            users.put(key, item);
        }
        return item;
    }

    /**
     * Returns exactly what getUserInfo(key) returns.
     */
    public NIHeartRadioGetUserInfoItem getAccount(String key) {
        return getUserInfo(key);
    }

    public synchronized void saveUserInfo(NIHeartRadioGetUserInfoItem item, String key) {
        if (item == null || key == null)
            return;
        users.put(key, item);
        // apply() writes in the background, but the map was already updated, so the next read sees
        // the new item at once.
        prefs().edit().putString("user_" + key, gson.toJson(item)).apply();
    }

    /**
     * Unlike getUserInfo, this returns null for a null key or a speaker with no saved login. A
     * miss is not cached, so a later save or a write to preferences is picked up.
     */
    public synchronized IHRExtraItem getLoginItem(String key) {
        if (key == null)
            return null;
        IHeartRadioLoginItem item = logins.get(key);
        if (item == null) {
            String json = prefs().getString("login_" + key, null);
            if (json == null)
                return null;
            item = gson.fromJson(json, IHeartRadioLoginItem.class);
            logins.put(key, item);
        }
        return item;
    }

    public synchronized void saveLoginItem(IHRExtraItem item, String key) {
        // Only IHeartRadioLoginItem instances are kept; any other IHRExtraItem, or a null key, is
        // ignored without notice.
        if (!(item instanceof IHeartRadioLoginItem) || key == null)
            return;
        loginItem = (IHeartRadioLoginItem) item;
        logins.put(key, loginItem);
        prefs().edit().putString("login_" + key, gson.toJson(loginItem)).apply();
    }

    /**
     * Sets the current login without saving it for a speaker; an empty item clears it.
     */
    public synchronized void setLoginItem(IHeartRadioLoginItem item) {
        loginItem = item;
    }
}
