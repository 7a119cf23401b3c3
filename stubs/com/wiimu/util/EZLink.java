/* Stand-in for the EasyLink sender of the speaker maker's Wi-Fi set-up library, which no registry serves: the members SmartLinkClient and Listener5789 call. */
package com.wiimu.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Hands a network's name and password to a speaker that looks for a network: one UDP broadcast
 * holds the name, the password and the phone's address (each on a line of its own), sent once a
 * second until {@link #stop()}. The speaker answers on the same port, 5789.
 */
public class EZLink {

    private static final int PORT = 5789;
    private static final long ROUND_GAP_MS = 1000;

    /** Told after each broadcast. */
    public interface RoundListener {
        void onRoundSent();
    }

    private static volatile Thread sender;

    /** Starts broadcasting to {@code broadcast}; {@code phoneIp} is the phone's IPv4 address. */
    public static synchronized void start(final String ssid, final String password, final byte[] phoneIp,
                                          final InetAddress broadcast, final RoundListener listener) {
        stop();
        sender = new Thread("EZLink") {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    String phone = InetAddress.getByAddress(phoneIp).getHostAddress();
                    byte[] data = (ssid + "\n" + password + "\n" + phone).getBytes(StandardCharsets.UTF_8);
                    while (sender == this) {
                        socket.send(new DatagramPacket(data, data.length, broadcast, PORT));
                        listener.onRoundSent();
                        Thread.sleep(ROUND_GAP_MS);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sender.start();
    }

    /** Stops sending. */
    public static synchronized void stop() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
