/*
 * Extends DirectResearchFragment with setters for the speaker's status and for the router it
 * joined.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.DirectResearchFragment;

/**
 * Shown once the speaker has joined the router: the phone goes back to the router and looks for
 * the speaker there, as DirectResearchFragment does.
 */
public class RouterConnectFragment extends DirectResearchFragment {

    private DeviceProperty deviceInfo;

    /** The speaker's status as read over its own access point. */
    public void setDeviceInfo(DeviceProperty deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /** The router the speaker joined. */
    public void setApItem(ApScanItem apItem) {
        // Written to a static field of LinkDeviceAddActivity rather than to this page, so every
        // page that reads that field sees this router.
        LinkDeviceAddActivity.currentDeviceModel = apItem;
    }
}
