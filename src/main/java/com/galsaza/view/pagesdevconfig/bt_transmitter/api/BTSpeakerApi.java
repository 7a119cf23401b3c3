/*
 * Declares the asynchronous command set for a networked player's Bluetooth transmitter: status,
 * history and pair-status queries, server start and stop, history deletion, discovery start, read
 * and clear, and A2DP connect and disconnect. Every method targets a DeviceItem and reports
 * through a BTSpeakerCallback instead of returning a value. Nothing here imposes an order between
 * calls, so each one stands alone.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

public interface BTSpeakerApi {
    void getBtStatus(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);
    void getBtHistory(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);

    /**
     * Server start and stop take a BTStatus instead of a BTDeviceItem, because the HTTP
     * implementation reads its mServer number for the command argument.
     */
    void startBtServer(DeviceItem deviceItem, BTStatus btStatus, BTSpeakerCallback callback);
    void stopBtServer(DeviceItem deviceItem, BTStatus btStatus, BTSpeakerCallback callback);

    void deleteBtHistory(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);

    void startBtDiscovery(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);
    void getBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);
    void clearBtDiscoveryResult(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);

    void connectBtA2dpSync(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);
    void disconnectBtA2dpSync(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);
    void getBtPairStatus(DeviceItem deviceItem, BTDeviceItem btDeviceItem, BTSpeakerCallback callback);
}
