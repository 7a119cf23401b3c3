/* Stand-in for Cling's Device, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.u;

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

    public DeviceIdentity a() {
        return identity;
    }

    /** The device type URN, such as urn:schemas-upnp-org:device:MediaRenderer:1. */
    public String b() {
        return type;
    }

    public DeviceDetails d() {
        return details;
    }

    /** The first service of the given type, or null. */
    public Service a(u serviceType) {
        for (Service s : services) {
            if (serviceType.a(s.a())) {
                return s;
            }
        }
        return null;
    }

    /** A name to show: the friendly name, else the unique name. */
    public String p() {
        return details != null && details.b() != null ? details.b() : identity.a().toString();
    }

    @Override
    public String toString() {
        return p();
    }
}
