/*
 * A mutable request body, filled through its setters and then serialized as JSON for the
 * registration call. Every field starts as null and stays null unless it is set, so whatever the
 * caller skips is left out or sent as null, depending on the serializer. The speaker's own info
 * reply is nested in it unchanged.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack;

import java.util.List;

/**
 * Request body registering a speaker with the account: its names, ids and the endpoint
 * description the speaker reported.
 */
public class AddDeviceUpload {

    private String deviceName;
    private String deviceGroupName;
    private String deviceUid;
    private String activationCode;
    private String macAddress;
    private String deviceTypeId;
    private String deviceVersion;
    /**
     * The speaker's own info reply, embedded as is, so its fields go into the request exactly as
     * they were parsed from the speaker.
     */
    private GetPDADeviceInfoCallBack deviceEndpoint;
    /**
     * Null unless set. ChildDevicesBean has no fields, so any entry serializes as an empty object.
     */
    private List<ChildDevicesBean> childDevices;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceGroupName(String deviceGroupName) {
        this.deviceGroupName = deviceGroupName;
    }

    public String getDeviceGroupName() {
        return deviceGroupName;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceEndpoint(GetPDADeviceInfoCallBack deviceEndpoint) {
        this.deviceEndpoint = deviceEndpoint;
    }

    public GetPDADeviceInfoCallBack getDeviceEndpoint() {
        return deviceEndpoint;
    }

    public void setChildDevices(List<ChildDevicesBean> childDevices) {
        this.childDevices = childDevices;
    }

    public List<ChildDevicesBean> getChildDevices() {
        return childDevices;
    }

    /**
     * A device behind the registered one; none is sent by the app.
     */
    public static class ChildDevicesBean {
    }
}
