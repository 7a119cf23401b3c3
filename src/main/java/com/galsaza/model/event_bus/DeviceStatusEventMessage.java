/*
 * Carries one device's uuid and a status event code as a serializable message object.
 */
package com.galsaza.model.event_bus;

import java.io.Serializable;

/**
 * 发送消息事件类.
 */
public class DeviceStatusEventMessage implements Serializable
{
    // 设备不在线的事件.
    public static final int EVENT_DEVICE_OFFLINE = 1;

    /**
     * Starts at 1, the value of EVENT_DEVICE_OFFLINE, so a message whose status is never set
     * reports the offline event.
     */
    private int event_dev_status = 1;

    public int getEvent_dev_status()
    {
        return event_dev_status;
    }

    public void setEvent_dev_status(int event_dev_status)
    {
        this.event_dev_status = event_dev_status;
    }

    // 设备的uuid.
    private String uuid = "";

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    @Override
    public String toString()
    {
        // Only the uuid goes into the text form; the status code is left out.
        StringBuffer jsBuffer = new StringBuffer();
        jsBuffer.append("{");
        jsBuffer.append("uuid=" + uuid);
        jsBuffer.append("}");
        return jsBuffer.toString();
    }
}
