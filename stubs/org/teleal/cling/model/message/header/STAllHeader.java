/* Stand-in for Cling's STAllHeader, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.message.header;

/** The search target "ssdp:all": an M-SEARCH for every device. */
public class STAllHeader {
    @Override
    public String toString() {
        return "ssdp:all";
    }
}
