/* Stand-in for Cling's UDN (unique device name), the members this app calls. Not the Cling library. */
package org.teleal.cling.model.types;

/** A device's unique name; toString gives the "uuid:..." form. */
public class UDN {
    private final String identifier;

    public UDN(String identifier) {
        // Drops a leading uuid: here; in Cling only UDN.valueOf does that.
        this.identifier = identifier.startsWith("uuid:") ? identifier.substring(5) : identifier;
    }

    /** The identifier without the "uuid:" prefix. */
    public String getIdentifierString() {
        return identifier;
    }

    @Override
    public String toString() {
        return "uuid:" + identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && ((UDN) o).identifier.equalsIgnoreCase(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.toLowerCase().hashCode();
    }
}
