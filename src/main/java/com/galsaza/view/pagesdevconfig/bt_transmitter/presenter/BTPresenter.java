/*
 * Lists the history page's Bluetooth operations, each for one device and one paired item.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

/**
 * What the paired-device history page asks of the speaker's Bluetooth transmitter.
 */
public interface BTPresenter {
    void queryStatus(DeviceItem device, BTDeviceItem item);

    void connect(DeviceItem device, BTDeviceItem item);

    void forget(DeviceItem device, BTDeviceItem item);

    void disconnect(DeviceItem device, BTDeviceItem item);
}
