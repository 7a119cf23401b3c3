/*
 * Holds one pair-status reply as an int code.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Pairing state as a BTDeviceUtils.BT_PairStatus value; not paired until a reply says otherwise.
 */
public class BTPairStatus extends BTDataInfoBase {
    public int mPairStatus = 0;
}
