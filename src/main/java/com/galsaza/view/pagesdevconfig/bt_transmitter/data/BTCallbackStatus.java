/*
 * Holds the reply status string and the URL template of one Bluetooth command.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

/**
 * Outcome of a Bluetooth command: "OK" or "FAILED", with the command's URL template.
 */
public class BTCallbackStatus extends BTDataInfoBase {
    public String mStatus = "";
    public String mRequestUrl = "";
}
