/*
 * EventBus payload with a device's status code, address string and uuid; OnlineTestFragment
 * subscribes to it, acts on status 4 and 5, and reduces the address to a host.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import java.io.Serializable;

public class EventDevOnlineMessage implements Serializable {
    private int status;
    private String devIP = "";
    private String uuid = "";

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setDevIP(String devIP) {
        this.devIP = devIP;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDevIP() {
        return devIP;
    }

    public String getUuid() {
        return uuid;
    }
}
