/*
 * Holds one parsed response: the body as a string, the raw bytes, the headers and the status code,
 * which defaults to 200.
 */
package com.zentalia.tuneIn.utils.okhttp;

import okhttp3.Headers;

/**
 * okhttp返回对象
 */
public class OkHttpResponseItem {
    /**
     * 整个请求返回的response信息
     */
    public String body = "";
    /**
     * 响应code码
     */
    public int code = 200;
    /**
     * 返回头
     */
    public Headers headers;

    public byte[] bytes;
}
