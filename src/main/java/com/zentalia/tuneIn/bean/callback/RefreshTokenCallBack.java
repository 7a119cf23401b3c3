/*
 * Plain data holder that Gson fills by field name, so auth, access_token, refresh_token and
 * expires must keep the reply's exact JSON key spellings.
 */
package com.zentalia.tuneIn.bean.callback;

/**
 * Gson model of the account refresh reply, also the token record kept on the phone: the auth part
 * holds the access token, the refresh token and their lifetime in seconds.
 */
public class RefreshTokenCallBack {

    /**
     * Null when the reply carried no auth object, so callers must check it before reading the
     * tokens.
     */
    private AuthBean auth;

    public AuthBean getAuth() {
        return auth;
    }

    public void setAuth(AuthBean auth) {
        this.auth = auth;
    }

    public static class AuthBean {

        private String access_token;
        private String refresh_token;
        /**
         * Holds a lifetime, not a moment, so the time of receipt is needed to know when the token
         * lapses. It stays 0 when the key is missing.
         */
        private int expires;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public int getExpires() {
            return expires;
        }

        public void setExpires(int expires) {
            this.expires = expires;
        }
    }
}
