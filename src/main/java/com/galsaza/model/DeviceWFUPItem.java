/*
 * Copies a found device's fields into a new item that also records how the device was found.
 */
package com.galsaza.model;

/**
 * A device just set up on Wi-Fi, as handed to the rename page: a copy of the found device's
 * values, with the way it was found ("upnp").
 */
public class DeviceWFUPItem extends DeviceItem {
    public String type;

    public DeviceWFUPItem(String type, DeviceItem device) {
        this.type = type;
        // With a null device only type is set, and the inherited fields keep their defaults.
        if (device == null) {
            return;
        }
        devStatus = device.devStatus;
        expired = device.expired;
        IP = device.IP;
        Name = device.Name;
        pendMask = device.pendMask;
        Router = device.Router;
        RouterAlias = device.RouterAlias;
        ssidName = device.ssidName;
        uuid = device.uuid;
        Version = device.Version;
        pendSlave = device.pendSlave;
        devInfoExt = device.devInfoExt;
        mBtnOpenGroupStatus = device.mBtnOpenGroupStatus;
    }
}
