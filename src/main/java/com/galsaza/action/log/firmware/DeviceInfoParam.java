/*
 * Mutable bean that FirmwareLogClient reads to build its URLs. All string fields start empty, so
 * the getters return null only if a setter was given null. For a master, the request and the
 * download both use masterDevIP. For a slave, the request still goes to masterDevIP, while the
 * download is fetched from slaveDevIP directly.
 */
package com.galsaza.action.log.firmware;

/**
 * A speaker whose system log the feedback upload fetches: a master, or a slave of a group with its
 * master's values (router is then the master's uuid).
 */
public class DeviceInfoParam {
    private boolean bMasterDev;
    private String masterName = "";
    private String masterDevIP = "";
    private String slaveName = "";
    private String slaveDevIP = "";
    /**
     * Passed to HttpClient.schemePrefix and HttpClient.forUrl, which choose the URL scheme and the
     * client for every call made for this speaker.
     */
    private String security = "";
    private String uuid = "";
    private String router = "";

    public boolean isbMasterDev() {
        return bMasterDev;
    }

    public void setbMasterDev(boolean bMasterDev) {
        this.bMasterDev = bMasterDev;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterDevIP() {
        return masterDevIP;
    }

    public void setMasterDevIP(String masterDevIP) {
        this.masterDevIP = masterDevIP;
    }

    public String getSlaveName() {
        return slaveName;
    }

    public void setSlaveName(String slaveName) {
        this.slaveName = slaveName;
    }

    public String getSlaveDevIP() {
        return slaveDevIP;
    }

    public void setSlaveDevIP(String slaveDevIP) {
        this.slaveDevIP = slaveDevIP;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }
}
