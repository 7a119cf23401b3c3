/*
 * A mutable request body for sign-up. It holds the user name, the encrypted password and the
 * email, each null until its setter is called.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body of a sign-up; the password is encrypted.
 */
public class SignUpUpload {

    private String username;
    private String password;
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
