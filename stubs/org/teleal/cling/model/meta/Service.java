/* Stand-in for Cling's Service, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

import java.net.URL;

/** A service of a device: its type, and the absolute URL it is controlled at. */
public class Service {
    private final String serviceType;
    private final String serviceId;
    private final URL controlURL;
    private Device device;

    public Service(String serviceType, String serviceId, URL controlURL) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlURL = controlURL;
    }

    /** The service type URN, such as urn:schemas-upnp-org:service:AVTransport:1. */
    public String getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public URL getControlURL() {
        return controlURL;
    }

    /**
     * The action of that name. The service's action list is not fetched, so any name is taken;
     * the device answers an unknown one with a fault.
     */
    public Action getAction(String name) {
        // Any name gives a new Action here; Cling's Service gives null for a name it does not
        // describe.
        return new Action(name, this);
    }

    /** The device that holds this service. */
    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }
}
