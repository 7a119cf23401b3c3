/* Stand-in for Cling's Router, the members this app calls. Not the Cling library. */
package org.teleal.cling.transport;

import org.teleal.cling.model.message.IncomingDatagramMessage;

/** Takes SSDP datagrams in, as if received from the network. */
public interface Router {
    void received(IncomingDatagramMessage message);
}
