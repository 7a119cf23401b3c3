/*
 * A plain serializable holder with public string fields that are null until assigned. expires_in
 * is kept as text, not as a number.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import java.io.Serializable;

/**
 * A DuerOS account reply: the login state the device reports in msg ("login" or "not login"),
 * or the tokens of an access-token request.
 */
public class DuerosLoginInfo implements Serializable {
    public String msg;
    public String requestType;
    public String access_token;
    public String refresh_token;
    public String token_type;
    public String expires_in;
}
