/*
 * Base callback that pairs a numeric status with an error message; several other listeners extend
 * it.
 */
package com.zentalia.ble.manager;

/**
 * 蓝牙状态监听接口
 */
public interface StatusListener {
    void onStatus(int status, String errorMessage);
}
