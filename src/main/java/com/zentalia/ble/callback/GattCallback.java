/*
 * Callback set for one scan-and-connect cycle: scan start and finish, the moment before
 * connecting, each device connected or disconnected, and a final signal once all information is
 * gathered.
 */
package com.zentalia.ble.callback;

import com.zentalia.ble.device.BleDevice2;

public interface GattCallback {

    /**
     * 开始扫描
     */
    void onScanStarted();


    /**
     * 连接上某设备后回调
     * @param bleDevice 设备
     */
    void onDeviceConnected(BleDevice2 bleDevice);


    /**
     * 扫描结束
     */
    void onScanFinished();


    /**
     * 断开了某个设备。
     * @param bleDevice 设备
     */
    void onDeviceDisconnected(BleDevice2 bleDevice);


    /**
     * 链接开始前
     */
    void onConnectStart();


    /**
     * 确定所有信息收集完毕
     */
    void onAllDone();
}
