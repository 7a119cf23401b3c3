/*
 * Swaps the host part of a URL and keeps the scheme, port, path and query.
 */
package com.galsaza.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Rewrites links to this phone's media server when the phone's address has changed.
 */
public class UrlUtils {

    /**
     * The url with its host replaced by host, the port and path kept; a url without a host, or an
     * empty host, comes back unchanged.
     */
    public static String replaceHost(String host, String url) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String oldHost = uri.getHost();
        if (TextUtils.isEmpty(oldHost)) {
            return url;
        }
        String authority = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
