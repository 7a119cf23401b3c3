/*
 * Two-step listener that first signals a start and then reports each device that has become ready.
 */
package com.zentalia.ble.callback;

import com.zentalia.ble.device.BleDevice2;

public interface ReadyListener {

    /**
     * 开始
     */
    void onStart();


    /**
     * 设备就绪
     *
     * @param device 设备
     */
    void onDeviceReady(BleDevice2 device);
}
