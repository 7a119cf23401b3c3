/*
 * A mutable request body filled through setters before the reset is sent. Every field is null
 * until it is set.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body setting a new, encrypted password with the emailed code.
 */
public class ForgetPasswordVerificationUpload {

    private String username;
    /**
     * Holds the already encrypted password text, not the password as typed.
     */
    private String newPassword;
    /**
     * The code from the reset email, unrelated to the reply code of NormalCallBack.
     */
    private String code;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
