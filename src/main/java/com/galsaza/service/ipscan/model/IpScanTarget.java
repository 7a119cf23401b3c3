/*
 * Holds one scanned address together with identifiers that the setters may fill in later; the ip
 * is fixed when the target is built.
 */
package com.galsaza.service.ipscan.model;

/** A speaker address found outside SSDP, with what is known of it: UPnP uuid, device uuid, MAC. */
public class IpScanTarget {
    private String ip;
    private String uuid;
    private String deviceUuid;
    private String mac;

    /**
     * A target built without a MAC gets "", not null.
     */
    public IpScanTarget(String ip, String uuid, String deviceUuid) {
        this(ip, uuid, deviceUuid, "");
    }

    /**
     * No value is checked, and any of them may be null.
     */
    public IpScanTarget(String ip, String uuid, String deviceUuid, String mac) {
        this.ip = ip;
        this.uuid = uuid;
        this.deviceUuid = deviceUuid;
        this.mac = mac;
    }

    public String getIp() { return ip; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public void setDeviceUuid(String deviceUuid) { this.deviceUuid = deviceUuid; }

    public String getMac() { return mac; }

    public void setMac(String mac) { this.mac = mac; }
}
