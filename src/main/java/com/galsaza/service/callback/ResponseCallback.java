/*
 * Receives the outcome of an asynchronous UPnP action: the output map on success, or the cause on
 * failure.
 */
package com.galsaza.service.callback;

import java.util.Map;

public interface ResponseCallback {
    public void onSuccess(Map map);
    public void onFailure(Throwable cause);
}
