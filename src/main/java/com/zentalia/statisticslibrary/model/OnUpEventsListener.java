/*
 * Batch-report outcome: a parsed reply, error text, or the original batch handed back when
 * credentials expire.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

import java.util.List;

public interface OnUpEventsListener {

    void onSuccess(EventBackData mData);

    void onError(String message);

    void onExpire(List<String> jsons);

}
