/*
 * A mutable request body pairing the account's user name with the refresh token that an earlier
 * LoginCallBack returned.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body exchanging the refresh token for a new access token.
 */
public class RefreshTokenUpload {

    private String username;
    private String refreshToken;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
