/*
 * Connect listener that is also told about each raw platform BluetoothDevice found.
 */
package com.zentalia.ble.manager;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到设备接口
 */
public interface DeviceFoundListener extends ConnectListener {
    void onDeviceFound(BluetoothDevice bluetoothDevice);
}
