/*
 * Account reply holder; the two constants give the msg values to compare against, every other
 * string starts empty, and isSuspended starts false.
 */
package com.galsaza.model.rhapsody;

/**
 * What the speaker reports about its Napster (Rhapsody) account. msg is "Auto_Define" when a
 * user is logged in, "not login" when none is, and "action timeout" when the speaker timed out.
 */
public class RhapsodyGetUserInfoItem {
    public static final String Auto_Define = "Auto_Define";
    public static final String Not_Login = "not login";

    public String msg = "";
    public String username = "";
    public String passwd = "";
    public String access_token = "";
    public String refresh_token = "";
    public String guid = "";
    public String catalog = "";
    public String state = "";
    public boolean isSuspended = false;

    @Override
    public String toString() {
        // Leaves out passwd, access_token and refresh_token, so printing or logging this object
        // never shows the password or the tokens.
        return "RhapsodyGetUserInfoItem{msg='" + msg + "', username='" + username + "', guid='" + guid
                + "', catalog='" + catalog + "', state='" + state + "', isSuspended=" + isSuspended + '}';
    }
}
