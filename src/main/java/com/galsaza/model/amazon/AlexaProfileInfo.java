/*
 * Holds the sign-in profile fields a device returns. It is Serializable, so the whole profile can
 * be written out as one object.
 */
package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * The Alexa profile a device gives for signing in: product name, client credentials, the
 * redirect url of the authorization page and the device serial number (dsn).
 */
public class AlexaProfileInfo implements Serializable {
    public String name;
    public String client_id;
    public String client_secert;
    public String url;
    public String dsn;
}
