/*
 * Builds small JSON strings with org.json, one holding only a timestamp and one adding an error
 * code. When a JSONException occurs, each builder prints the trace and returns its initial value
 * instead of throwing.
 */
package com.zentalia.ble.info;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 时间戳
     * @param timestamp 时间戳
     * @return 字符串
     */
    public static String buildTimestampJson(long timestamp ) {
        JSONObject json = new JSONObject();
        String result = "";

        try {
            // For example, buildTimestampJson(1000) returns {"timestamp":1000}.
            json.put("timestamp", timestamp);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 时间戳加错误码
     * @param timestamp 时间戳
     * @param errorCode 错误码
     * @return 字符串
     */
    public static String buildErrorJson(long timestamp, int errorCode) {
        JSONObject json = new JSONObject();
        String result = "";

        try {
            json.put("timestamp", timestamp);
            // Both keys are put before toString, so a successful call always carries timestamp and
            // errorCode together.
            json.put("errorCode", errorCode);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
