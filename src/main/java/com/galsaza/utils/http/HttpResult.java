/*
 * Carries one response's status, text, raw bytes and headers; status stays 200 and text stays
 * empty until parseResponse fills them.
 */
package com.galsaza.utils.http;

import okhttp3.Headers;

public class HttpResult {
    public int statusCode;
    public String message;
    public byte[] body;
    public Headers headers;

    public HttpResult() {
        message = "";
        statusCode = 200;
    }
}
