package com.zentalia.amazonmusic_library.bean;

/**
 * Amazon user profile answer.
 */
public class UserProFileBean {
    private String user_id;
    private String name;
    private String email;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
