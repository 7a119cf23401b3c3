/*
 * One callback that delivers an operation type, its result text and the record bytes rendered as a
 * string.
 */
package com.zentalia.ble.info;

public interface InfoListener {

    /**
     * 信息回调
     */
    void onInfo(String operationType, String result, String recordBytesStr);
}
