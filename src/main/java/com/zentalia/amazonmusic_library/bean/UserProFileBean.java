/*
 * Read-only holder of a profile's user id and name.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * Amazon user profile answer.
 */
public class UserProFileBean {
    private String user_id;
    private String name;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }
}
