/*
 * Callback that receives a device list together with an integer result.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.model.DeviceItem;

import java.util.List;

public interface DevicesCallback {
    void onDevicesUpdated(List<DeviceItem> devices, int result);
}
