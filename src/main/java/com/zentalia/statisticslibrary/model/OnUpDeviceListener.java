/*
 * Receives either the parsed registration reply or an error text.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.DeviceBackData;

/**
 * Result of registering the app with the statistics service.
 */
public interface OnUpDeviceListener {

    void onSuccess(DeviceBackData deviceBackData);

    void onError(String error);

}
