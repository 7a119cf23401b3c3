/*
 * Status listener that also receives a name paired with a text message.
 */
package com.zentalia.ble.manager;

/**
 * 消息监听接口
 */
public interface MessageListener extends StatusListener {
    void onMessage(String name, String message);
}
