/*
 * Callback for PrimeModel requests: body text, need-to-buy payload, message text, or error with
 * status code.
 */
package com.zentalia.amazonmusic_library.model;

public interface OnGetResultListener {
    void onSuccess(String data);
    void onNeedBuy(String data);
    void onError(Exception error, int code);
    void onShowMsg(String data);
}
