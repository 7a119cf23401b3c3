/*
 * Serializable EventBus payload with a device address, a status code and a UPnP uuid; the
 * constructor sets the address and status, and the uuid is set separately. RebootTestFragment
 * subscribes to it and acts only on status 4.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import java.io.Serializable;

public class EventRebootMessage implements Serializable {
    private int mStatue;
    private String mDeviceIP = "";

    private String upnp_uuid = "";
    public EventRebootMessage(String ip, int status) {
        mDeviceIP = ip;
        mStatue = status;
    }
    public void setUpnp_uuid(String uuid) {
        upnp_uuid = uuid;
    }
    public String getUpnp_uuid() {
        return upnp_uuid;
    }
    public void setStatus(int status) {
        mStatue = status;
    }

    public int getStatus() {
        return mStatue;
    }
    public void setIp(String ip) {
        mDeviceIP = ip;
    }

    public String getIP() {
        return mDeviceIP;
    }
}
