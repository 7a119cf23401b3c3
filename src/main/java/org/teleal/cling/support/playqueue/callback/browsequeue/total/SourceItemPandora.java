/*
 * Adds Pandora account and proxy fields; isLoginOK checks only that name and password are non-null
 * and non-empty, and needs no proxy.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** A Pandora queue source, with its account and proxy. */
public class SourceItemPandora extends SourceItemBase {
    public String Login_username = "";
    public String Login_password = "";
    public String Http_proxy = "";

    /** Logged in when both user name and password are given. */
    public boolean isLoginOK() {
        return Login_username != null && Login_username.length() > 0 && Login_password != null && Login_password.length() > 0;
    }
}
