/* Stand-in for Cling's DeviceIdentity, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

/** What identifies a device: its unique name. */
public class DeviceIdentity {
    private final UDN udn;

    public DeviceIdentity(UDN udn) {
        this.udn = udn;
    }

    public UDN getUdn() {
        return udn;
    }
}
