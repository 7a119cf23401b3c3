package com.galsaza.action.tuneIn;

/**
 * The speaker's reply to refreshTuneinToken: the login name and the tokens, encrypted with the
 * first 16 characters of the speaker's serial.
 */
public class DeviceTokenInfo {

    private String username;
    private String token;
    private String refresh_token;
    private int expires_in;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
