/* Stand-in for Cling's DatagramProcessorImpl, the members this app calls. Not the Cling library. */
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

/** Reads the HTTP-like text of an SSDP datagram: the start line, then "NAME: value" headers. */
public class DatagramProcessorImpl implements DatagramProcessor {
    @Override
    public IncomingDatagramMessage read(InetAddress sender, DatagramPacket packet) {
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        return new IncomingDatagramMessage(lines.length > 0 ? lines[0].trim() : "", headers, sender);
    }
}
