/*
 * Reports whether a favorite add or delete finished, without any payload.
 */
package com.zentalia.tuneIn.model.callback;

public interface OnAddorDeleteFavoritesListener {
    void onSuccess();

    void onError();
}
