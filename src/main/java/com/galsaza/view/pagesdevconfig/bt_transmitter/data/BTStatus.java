/*
 * Holds the Bluetooth server's state code and its server-mode bits from one reply.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * The speaker's Bluetooth server state (BTDeviceUtils.BT_Status values) and its server modes (the
 * BT_ bits); stopped with no mode until a reply says otherwise.
 */
public class BTStatus extends BTDataInfoBase {
    public int mStatus = 0;
    public int mServer = 0;
}
