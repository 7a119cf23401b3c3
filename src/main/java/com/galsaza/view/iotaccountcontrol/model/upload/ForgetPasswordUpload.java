/*
 * A mutable request body holding only the user name, set before the reset-code request is sent.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body asking for a password-reset code.
 */
public class ForgetPasswordUpload {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
