/*
 * A mutable request body holding only the user name whose code is to be resent.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body asking for the confirmation code again.
 */
public class ResendConfirmCodeUpload {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
