/*
 * Outcome callbacks for Bluetooth readiness; onConnectFailed receives the numeric status from
 * BleManager.checkBleState.
 */
package com.zentalia.ble.manager;

/**
 * 蓝牙连接接口
 */
public interface ConnectListener {
    void onConnected();

    void onConnectFailed(int status);
}
