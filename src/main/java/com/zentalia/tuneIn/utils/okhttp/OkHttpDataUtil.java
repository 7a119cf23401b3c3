/*
 * Holds the client timeouts in seconds and builds a new default header list on each call: a JSON
 * Accept header, the device-language Accept-Language, and one more fixed entry.
 */
package com.zentalia.tuneIn.utils.okhttp;

import java.util.ArrayList;
import java.util.List;

public class OkHttpDataUtil {
    public static final int ReadTimeOut = 30;
    public static final int WriteTimeOut = 10;
    public static final int ConnectTimeOut = 15;

    public static List<HttpRequestUtils.Param> getHeaders() {
        List<HttpRequestUtils.Param> headers = new ArrayList<>();
        headers.add(new HttpRequestUtils.Param("http.protocol.allow-circular-redirects", "false"));
        headers.add(new HttpRequestUtils.Param("Accept", "application/json"));
        headers.add(new HttpRequestUtils.Param("Accept-Language", HttpHeaderUtil.makeAcceptLanguage()));

        return headers;
    }
}
