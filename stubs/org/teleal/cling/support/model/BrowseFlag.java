/* Stand-in for Cling's BrowseFlag, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

/** What a Browse returns: the children of the object. */
public enum BrowseFlag {
    /**
     * Cling also has METADATA, for BrowseMetadata.
     */
    DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString;

    BrowseFlag(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }
}
