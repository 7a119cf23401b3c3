/*
 * Lazy singleton over HttpRequestUtils, so every caller shares one instance and one OkHttpClient;
 * getInstance is synchronized so that concurrent first calls create only one.
 */
package com.zentalia.tuneIn.utils.okhttp;

/**
 * Okhttp 工具类
 */
public class OkHttpUtils extends HttpRequestUtils {
    private static OkHttpUtils mInstance;

    private OkHttpUtils() {
        super();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }


}
