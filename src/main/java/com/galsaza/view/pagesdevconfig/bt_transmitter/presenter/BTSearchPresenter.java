/*
 * Lists the search page's Bluetooth operations: scanning, server start, pairing and stopping the
 * scan.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

/**
 * What the pair-a-new-speaker page asks of the speaker's Bluetooth transmitter.
 */
public interface BTSearchPresenter {
    void startDiscovery(DeviceItem device, BTDeviceItem item);

    void getConnectStatus(DeviceItem device, BTDeviceItem item);

    void connect(DeviceItem device, BTDeviceItem item);

    void stopDiscovery(boolean clearResults);
}
