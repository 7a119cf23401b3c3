/*
 * Reports how one event send ended: sent, failed, or refused because the credentials had expired.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

/**
 * Result of sending one event; onExpire gets back the event's JSON when the credentials expired.
 */
public interface OnUpEventListener {

    void onSuccess(EventBackData mData);

    void onError(String message);

    void onExpire(String json);

}
