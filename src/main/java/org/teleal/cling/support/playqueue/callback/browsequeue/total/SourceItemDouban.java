/*
 * Adds Douban account fields to a queue source; isLoginOK only checks that both name and password
 * are non-empty.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** A Douban queue source, with its account and search mark. */
public class SourceItemDouban extends SourceItemBase {
    public String MarkSearch = "";
    public String Icon = "";
    public String Login_username = "";
    public String Login_password = "";

    /** Logged in when both user name and password are given. */
    public boolean isLoginOK() {
        // Whitespace counts as given, so a password of one space passes.
        return Login_username != null && Login_username.length() > 0 && Login_password != null && Login_password.length() > 0;
    }
}
