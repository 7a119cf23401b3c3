package com.zentalia.ble.manager;

/**
 * 行为通知监听器
 */
public interface NotifyListener {

    /**
     * 通知回调
     * @param status          状态码
     * @param infoType        响应类型
     * @param bytes           响应内容
     */
    void onNotify(int status, int infoType, byte[] bytes);


    /**
     * 异常响应
     * @param exception 异常对象
     */
    void onError(Exception exception);
}
