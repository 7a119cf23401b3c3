/*
 * Holds the speaker's Deezer account answer; all fields start as empty strings.
 */
package com.galsaza.model.deezer;

/**
 * What the speaker reports about its Deezer account. msg is "Auto_Define" when a user is logged
 * in, "not login" when none is, and "action timeout" when the speaker timed out; list_url is the
 * entry list of the account's menu.
 */
public class DeezerUserInfoItem {
    /**
     * Compare msg with this to tell that no user is logged in.
     */
    public static final String Not_Login = "not login";

    public String msg = "";
    public String user_name = "";
    public String user_password = "";
    public String access_token = "";
    public String time = "";
    public String fw_cur_time = "";
    public String offset_time = "";
    public String list_url = "";
    public String deezer_secret = "";

    @Override
    public String toString() {
        // Prints only msg, user_name and list_url; the password, token and secret fields are left
        // out.
        return "DeezerUserInfoItem{msg='" + msg + "', user_name='" + user_name + "', list_url='" + list_url + "'}";
    }
}
