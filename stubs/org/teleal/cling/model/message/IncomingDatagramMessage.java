/* Stand-in for Cling's IncomingDatagramMessage, the members this app calls. Not the Cling library. */
package org.teleal.cling.model.message;

import java.net.InetAddress;
import java.util.Map;

/** An SSDP datagram as received: its start line, its headers (upper-case names) and its sender. */
public class IncomingDatagramMessage {
    private final String startLine;
    private final Map<String, String> headers;
    private final InetAddress sender;

    public IncomingDatagramMessage(String startLine, Map<String, String> headers, InetAddress sender) {
        this.startLine = startLine;
        this.headers = headers;
        this.sender = sender;
    }

    public String getStartLine() {
        return startLine;
    }

    public String getHeader(String name) {
        return headers.get(name.toUpperCase());
    }

    public InetAddress getSender() {
        return sender;
    }
}
