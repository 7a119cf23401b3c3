/*
 * Holds either a device's login state or the fields of a token exchange, as one Serializable
 * object.
 */
package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * A device's Alexa login state ("login" or "not login"; callers read it as loginStatus,
 * loginState or msg, all set together), or the state of a token exchange.
 */
public class AlexaStatus implements Serializable {
    public String loginStatus;
    public String loginState;
    public String msg;
    public String code;
    public String tokenType;
    public String accessToken;
    public String refreshToken;

    /** Sets the login state under each of its names. */
    public void setLoginStatus(String status) {
        // Writing all three names at once keeps them equal, whichever one a caller reads.
        loginStatus = status;
        loginState = status;
        msg = status;
    }
}
