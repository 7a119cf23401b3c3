/*
 * Signals whether logout succeeded; neither path carries any payload.
 */
package com.zentalia.tuneIn.model.callback;

public interface OnLogoutListener {
    void onSuccess();

    void onFail();
}
