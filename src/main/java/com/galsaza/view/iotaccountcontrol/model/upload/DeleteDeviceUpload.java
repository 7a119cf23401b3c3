/*
 * Carries a device uid and an activation code as a mutable bean; each field has a plain getter and
 * setter, and nothing is checked or defaulted.
 */
package com.galsaza.view.iotaccountcontrol.model.upload;

public class DeleteDeviceUpload {

    private String deviceUid;
    private String activationCode;

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
