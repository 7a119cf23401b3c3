/* Stand-in for Cling's Device, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDAServiceType;

import java.util.ArrayList;
import java.util.List;

/** A UPnP device: its identity, type, details and services. */
public abstract class Device {
    private final DeviceIdentity identity;
    private final String type;
    private final DeviceDetails details;
    protected final List<Service> services = new ArrayList<Service>();

    protected Device(DeviceIdentity identity, String type, DeviceDetails details) {
        this.identity = identity;
        this.type = type;
        this.details = details;
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    /** The device type URN, such as urn:schemas-upnp-org:device:MediaRenderer:1. */
    public String getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The first service of the given type, or null. */
    public Service findService(UDAServiceType serviceType) {
        // Cling also searches embedded devices; this looks only at this device's own services.
        for (Service s : services) {
            if (serviceType.matches(s.getServiceType())) {
                return s;
            }
        }
        return null;
    }

    /** A name to show: the friendly name, else the unique name. */
    public String getDisplayString() {
        // Cling builds this from manufacturer and model details, not the friendly name.
        return details != null && details.getFriendlyName() != null ? details.getFriendlyName() : identity.getUdn().toString();
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
