/*
 * A plain serializable holder. Every field is a public string and stays null until assigned.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import java.io.Serializable;

/**
 * The DuerOS profile a device gives for signing in: its client credentials, product and the
 * redirect the authorization page returns to.
 */
public class DuerosLoginResult implements Serializable {
    public String uuid;
    public String name;
    public String clientId;
    public String clientSecret;
    public String productId;
    public String deviceId;
    public String redirectUri;
}
