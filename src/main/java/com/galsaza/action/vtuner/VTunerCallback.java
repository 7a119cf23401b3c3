/*
 * Receives the result of VTunerRequest.requestList: the parsed Dir and Station items, or the
 * failure.
 */
package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;

import java.util.List;

/**
 * Answer of a vTuner directory request.
 */
public interface VTunerCallback {
    void onDataLoaded(List<VTunerBaseItem> items);

    void onError(Throwable throwable);
}
