/*
 * Plain holder; accessToken starts as an empty string.
 */
package com.galsaza.model.qingting;

/**
 * The access token the Qingting FM open API takes on every request.
 */
public class AuthToken {
    public String accessToken = "";
}
