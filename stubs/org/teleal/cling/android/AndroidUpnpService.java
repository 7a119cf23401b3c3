/* Stand-in for Cling's AndroidUpnpService, the members this app calls. Not the Cling library. */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** The app's handle on the UPnP stack. */
public class AndroidUpnpService {
    private final UpnpService upnpService;

    /**
     * Cling defines AndroidUpnpService as an interface; here it is a class wrapping the given
     * service.
     */
    public AndroidUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return upnpService.getControlPoint();
    }
}
