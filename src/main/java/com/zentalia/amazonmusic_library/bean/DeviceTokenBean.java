/*
 * Read-only holder of a speaker's login; with no setters, the shown code only reads its fields.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * Login the speaker reports for a service: user name and the tokens it holds, encrypted with the
 * first 16 characters of its uuid.
 */
public class DeviceTokenBean {
    private String username;
    private String token;
    private String refresh_token;
    /**
     * expires_in reads 0 when it was never filled.
     */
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
