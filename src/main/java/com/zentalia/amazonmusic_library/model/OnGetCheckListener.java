/*
 * Callback interface with separate methods for onCancle, onOption and a failure carrying an
 * Exception.
 */
package com.zentalia.amazonmusic_library.model;

public interface OnGetCheckListener {

    void onCancle();
    void onOption();
    void onError(Exception error);

}
