/*
 * Delivers a BTSpeakerApi outcome: a result object, or a status plus exception.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

public interface BTSpeakerCallback {
    void onResult(Object obj);
    void onError(Object obj, Exception e);
}
