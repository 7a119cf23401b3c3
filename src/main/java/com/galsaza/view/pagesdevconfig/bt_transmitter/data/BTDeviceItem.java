/*
 * Mutable record for one Bluetooth device entry, filled from name, ad and ct by the response
 * parser.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

public class BTDeviceItem extends BTDataInfoBase {
    public String name = "";
    public String ad = "";
    public int ct = 0;
    public boolean bItemMoreOption = false;
}
