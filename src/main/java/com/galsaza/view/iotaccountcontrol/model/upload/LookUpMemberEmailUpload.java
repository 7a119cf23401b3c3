/*
 * A mutable request body holding only the email to look up.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

/**
 * Request body of a member lookup by email.
 */
public class LookUpMemberEmailUpload {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
