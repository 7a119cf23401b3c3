/*
 * Connect listener that also receives each scanned device wrapped as a BleDevice2.
 */
package com.zentalia.ble.manager;

import com.zentalia.ble.device.BleDevice2;

/**
 * 扫描到设备接口
 */
public interface ScanResultListener extends ConnectListener {
    void onScanResult2(BleDevice2 device2);
}
