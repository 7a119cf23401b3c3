/*
 * Callback reporting either success with an untyped result object or failure with an Exception.
 */
package com.zentalia.amazonmusic_library.model;

public interface OnGetDataListener {
    void onSuccess(Object data);
    void onError(Exception error);
}
