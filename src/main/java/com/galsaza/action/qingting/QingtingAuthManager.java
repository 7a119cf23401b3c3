/*
 * Stores the Qingting access token in a private SharedPreferences file through a lazily created
 * singleton that delegates to the nested TokenStorage. Only accessToken is written, and loadToken
 * always builds a fresh AuthToken that holds an empty string when nothing was saved.
 */
package com.galsaza.action.qingting;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.AuthToken;

public class QingtingAuthManager {
    private static QingtingAuthManager instance;

    private QingtingAuthManager() {
    }

    public static QingtingAuthManager getInstance() {
        if (instance == null) {
            instance = new QingtingAuthManager();
        }
        return instance;
    }

    public void saveToken(AuthToken token) {
        TokenStorage.saveToken(token);
    }

    public AuthToken loadToken() {
        return TokenStorage.loadToken();
    }

    private static class TokenStorage {
        /**
         * Opened when TokenStorage is first used; mode 0 is Context.MODE_PRIVATE.
         */
        static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("qingting_shared", 0);

        public static void saveToken(AuthToken token) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("EXT_Access_Token", token.accessToken);
            // commit blocks until the file is written and returns whether it succeeded; that
            // result is not checked here.
            editor.commit();
        }

        public static AuthToken loadToken() {
            AuthToken token = new AuthToken();
            token.accessToken = prefs.getString("EXT_Access_Token", "");
            return token;
        }
    }
}
