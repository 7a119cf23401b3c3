/* Stand-in for Cling's Res, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

/** A resource of a DIDL entry: its URI and protocol info. */
public class Res {
    private final String value;
    private final String protocolInfo;

    public Res(String protocolInfo, String value) {
        this.protocolInfo = protocolInfo;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getProtocolInfo() {
        // Text here; Cling's Res gives a ProtocolInfo object.
        return protocolInfo;
    }
}
