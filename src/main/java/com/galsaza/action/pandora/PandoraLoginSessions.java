/*
 * Keeps the Pandora user name, password and proxy in a private preferences file named
 * "pandora_login"; mode 0 is private.
 */
package com.galsaza.action.pandora;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The Pandora login last reported by the speaker: user name, password and HTTP proxy.
 */
public class PandoraLoginSessions {

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("pandora_login", 0);
    }

    public static void saveLoginInfo(String username, String password, String proxy) {
        prefs().edit().putString("username", username).putString("password", password)
                .putString("proxy", proxy).apply();
    }

    public static String getUsername() {
        // Returns "" when nothing has been saved or after logout.
        return prefs().getString("username", "");
    }

    public static void logout() {
        // Removes all three values together.
        prefs().edit().clear().apply();
    }
}
