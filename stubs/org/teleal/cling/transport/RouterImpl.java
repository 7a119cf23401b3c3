/* Stand-in for Cling's router and SSDP discovery, the members this app calls. Not the Cling library. */
package org.teleal.cling.transport;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.android.SsdpWatcher;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;

/**
 * SSDP over UDP: sends M-SEARCH to the multicast group, listens for replies and NOTIFY messages,
 * reads the description of each new device and adds it to the registry; ssdp:byebye removes it.
 * The group and port are settings (system properties ssdp.group and ssdp.port, or these fields),
 * so a run on this machine can point them at loopback.
 */
public class RouterImpl implements Router {
    public static String group = System.getProperty("ssdp.group", "239.255.255.250");
    public static int port = Integer.getInteger("ssdp.port", 1900);

    private final Registry registry;
    private final ExecutorService readers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ssdp-description-reader");
        t.setDaemon(true);
        return t;
    });
    private MulticastSocket socket;
    private Thread receiver;

    /**
     * Takes only the registry and hands itself to SsdpWatcher, unlike Cling's RouterImpl, which is
     * built from a UpnpServiceConfiguration and a ProtocolFactory.
     */
    public RouterImpl(Registry registry) {
        this.registry = registry;
        SsdpWatcher.getInstance().setRouter(this);
    }

    /** Opens the socket and starts listening; errors leave the router closed. */
    public synchronized void enable() {
        if (socket != null) {
            return;
        }
        try {
            socket = new MulticastSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(0));
            final MulticastSocket s = socket;
            receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[2048];
                    DatagramProcessorImpl processor = new DatagramProcessorImpl();
                    while (!s.isClosed()) {
                        try {
                            DatagramPacket p = new DatagramPacket(buf, buf.length);
                            s.receive(p);
                            received(processor.read(p.getAddress(), p));
                        } catch (Exception ex) {
                            if (s.isClosed()) {
                                return;
                            }
                        }
                    }
                }
            }, "ssdp-receiver");
            receiver.setDaemon(true);
            receiver.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            socket = null;
        }
    }

    public synchronized void shutdown() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Sends one M-SEARCH for the target to the multicast group. */
    public void search(String target) {
        search(target, group);
    }

    /** Sends one M-SEARCH for the target to the given address, opening the socket first if needed. */
    public void search(String target, String host) {
        enable();
        MulticastSocket s = socket;
        if (s == null) {
            return;
        }
        String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + group + ":" + port + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
                + target + "\r\n\r\n";
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        try {
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Handles a search reply or a NOTIFY, from the network or handed in by the app. */
    @Override
    public void received(final IncomingDatagramMessage message) {
        String start = message.getStartLine();
        // Incoming searches are dropped here, while Cling passes a received M-SEARCH to its
        // protocol factory, which answers it for local devices.
        if (start.startsWith("M-SEARCH")) {
            return;
        }
        String usn = message.getHeader("USN");
        if (usn == null) {
            return;
        }
        final UDN udn = new UDN(usn.split("::")[0]);
        SsdpWatcher.getInstance().onSsdpMessage(udn, message);
        if ("ssdp:byebye".equals(message.getHeader("NTS"))) {
            registry.removeDevice(udn);
            return;
        }
        final String location = message.getHeader("LOCATION");
        if (location == null || registry.getRemoteDevice(udn) != null) {
            return;
        }
        readers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (registry.getRemoteDevice(udn) == null) {
                        registry.addDevice(RemoteDevice.read(new URL(location)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
