/*
 * Holds one discovery reply: its scan state code and the list of speakers found.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A discovery poll's reply: the scan state and the speakers found so far.
 */
public class BTDiscoveryResultItem extends BTDataInfoBase {
    public int status_scan = 0;
    public List<BTDeviceItem> btDeviceItemList = new ArrayList<>();
}
