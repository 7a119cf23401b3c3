/*
 * Status listener that also receives a BleDevice2 wrapper through onDevice.
 */
package com.zentalia.ble.manager;

import com.zentalia.ble.device.BleDevice2;

/**
 * 设备监听接口
 */
public interface DeviceListener extends StatusListener {
    void onDevice(BleDevice2 device);
}
