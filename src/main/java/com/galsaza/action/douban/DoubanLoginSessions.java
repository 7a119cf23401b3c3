/*
 * logout removes every entry of the "douban_login" preferences (mode 0, private), and apply writes
 * the change in the background.
 */
package com.galsaza.action.douban;

import com.galsaza.app.WAApplication;

/**
 * The Douban login kept on the phone.
 */
public class DoubanLoginSessions {

    public static void logout() {
        WAApplication.instance.getSharedPreferences("douban_login", 0).edit().clear().apply();
    }
}
