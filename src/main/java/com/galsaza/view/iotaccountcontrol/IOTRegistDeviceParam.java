/*
 * Bundles the context, dialog flag and device handed to device registration.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Context;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

public class IOTRegistDeviceParam implements Serializable {
    public Context cxt;
    public boolean bShowDlg;
    public DeviceItem deviceItem;
}
