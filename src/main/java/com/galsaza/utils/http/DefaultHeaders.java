/*
 * Returns a new list on each call with three pairs to pass as headers to HttpClient's
 * header-taking methods; Accept-Language reflects the locale at call time.
 */
package com.galsaza.utils.http;

import com.galsaza.utils.LocaleResolver;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaders {
    static public List<HttpClient.NameValue> defaultHeaders() {
        List<HttpClient.NameValue> headers = new ArrayList<HttpClient.NameValue>();

        headers.add(new HttpClient.NameValue("http.protocol.allow-circular-redirects", "false"));
        headers.add(new HttpClient.NameValue("Accept", "application/json"));
        headers.add(new HttpClient.NameValue("Accept-Language", LocaleResolver.getLocaleTag()));

        return headers;
    }
}
