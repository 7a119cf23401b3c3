/*
 * A mutable request body holding only the user name to look up.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body of a member lookup by user name.
 */
public class LookUpMemberUsernameUpload {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
