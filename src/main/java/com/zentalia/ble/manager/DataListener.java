/*
 * Status listener that also receives raw byte payloads through onData.
 */
package com.zentalia.ble.manager;

/**
 * 数据监听接口
 */
public interface DataListener extends StatusListener {
    void onData(byte[] data);
}
