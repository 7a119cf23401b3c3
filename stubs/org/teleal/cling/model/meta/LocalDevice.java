/* Stand-in for Cling's LocalDevice, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

/** A device this app itself hosts. */
public class LocalDevice extends Device {
    public LocalDevice(DeviceIdentity identity, String type, DeviceDetails details) {
        super(identity, type, details);
    }
}
