/*
 * Callback with no arguments that reports either success or an error.
 */
package com.galsaza.action.tuneIn;

public interface OnSendTokenListener {

    void onSuccess();

    void onError();
}
