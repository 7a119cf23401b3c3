/*
 * Receives the parsed upload message, or the exception that stopped the request.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.UpLoadMessage;

public interface OnGetUpLoadMessageListener {

    void onSuccess(UpLoadMessage message);

    void onFaile(Exception e);

}
