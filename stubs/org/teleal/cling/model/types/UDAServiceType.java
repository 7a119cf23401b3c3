/* Stand-in for Cling's UDAServiceType, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.types;

/** A UPnP service type by name, such as "AVTransport", matching "urn:...:service:AVTransport:1". */
public class UDAServiceType {
    private final String type;

    public UDAServiceType(String type) {
        this.type = type;
    }

    /** Whether a full service type URN names this type. */
    public boolean matches(String urn) {
        return urn != null && (urn.equals(type) || urn.contains(":service:" + type + ":"));
    }

    @Override
    public String toString() {
        // Bare name here; Cling's ServiceType.toString gives the full URN.
        return type;
    }
}
