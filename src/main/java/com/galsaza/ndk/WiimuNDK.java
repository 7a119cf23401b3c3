/*
 * Two stateless instance methods; each returns a fixed value, the same for every call and every
 * instance.
 */
package com.galsaza.ndk;

/**
 * Plain stand-in for the native library that hands the HTTPS clients their certificate
 * passwords. It gives no password: the clients then cannot open their key stores and go on
 * without a client certificate, as they do whenever the password does not fit.
 */
public class WiimuNDK {

    public String securityPwd() {
        return "";
    }

    public String securityPwd1() {
        return "";
    }
}
