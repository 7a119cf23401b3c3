/*
 * A mutable request body for sign-in. It holds the user name and the password text after
 * encryption, both null until set.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body of a sign-in; the password is encrypted.
 */
public class SignInUpload {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
