/*
 * Plain holder of a token answer whose getters and setters only copy values.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * OAuth token answer of the Amazon token endpoint, also kept locally as JSON.
 */
public class AMTokenBean {
    private String access_token;
    private String refresh_token;
    /**
     * access_token and refresh_token stay null, and expires_in stays 0, until set.
     */
    private int expires_in;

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

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
