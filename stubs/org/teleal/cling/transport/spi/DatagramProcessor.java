/* Stand-in for Cling's DatagramProcessor, the members this app calls. Not the Cling library. */
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;

/** Reads an SSDP datagram into a message. */
public interface DatagramProcessor {
    IncomingDatagramMessage read(InetAddress sender, DatagramPacket packet);
}
