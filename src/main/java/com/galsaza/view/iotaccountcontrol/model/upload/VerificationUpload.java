/*
 * A mutable request body pairing the user name with the emailed confirmation code, both null until
 * set.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body confirming a new account with the emailed code.
 */
public class VerificationUpload {

    private String username;
    private String code;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
