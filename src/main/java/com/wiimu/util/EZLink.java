package com.wiimu.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends a network name and password to a speaker that is not on any network yet. The speaker
 * listens to Wi-Fi traffic without joining it and can only see how long each frame is, so every
 * byte is sent as the length of a UDP broadcast: a guide of four lengths opens each round, then
 * each byte goes as a position length and a value length.
 * <p>
 * The data is: SSID length, SSID, password length, password, the phone's IPv4 address (so the
 * speaker can answer on port 5789) and a checksum byte (sum of the others).
 */
public class EZLink {

    /** Port the lengths are broadcast to. */
    public static final int SEND_PORT = 5790;
    /** Lengths of the guide packets that open a round. */
    static final int[] GUIDE = {1003, 1002, 1001, 1000};
    /** A byte at position i goes as a packet of POSITION_BASE + i, then VALUE_BASE + byte. */
    static final int POSITION_BASE = 512;
    static final int VALUE_BASE = 256;
    private static final long PACKET_GAP_MS = 8;

    public interface RoundListener {
        void onRoundSent();
    }

    private static volatile Thread sender;

    /** The bytes one round carries. */
    static byte[] encode(String ssid, String password, byte[] phoneIp) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[s.length + p.length + 7];
        int i = 0;
        out[i++] = (byte) s.length;
        System.arraycopy(s, 0, out, i, s.length);
        i += s.length;
        out[i++] = (byte) p.length;
        System.arraycopy(p, 0, out, i, p.length);
        i += p.length;
        System.arraycopy(phoneIp, 0, out, i, 4);
        i += 4;
        int sum = 0;
        for (int k = 0; k < i; k++) {
            sum += out[k] & 0xff;
        }
        out[i] = (byte) sum;
        return out;
    }

    /** The packet lengths of one round. */
    static int[] lengths(byte[] data) {
        int[] out = new int[GUIDE.length + data.length * 2];
        System.arraycopy(GUIDE, 0, out, 0, GUIDE.length);
        for (int i = 0; i < data.length; i++) {
            out[GUIDE.length + i * 2] = POSITION_BASE + i;
            out[GUIDE.length + i * 2 + 1] = VALUE_BASE + (data[i] & 0xff);
        }
        return out;
    }

    /**
     * Starts sending rounds to the broadcast address until {@link #stop()}; the listener is told
     * after each round.
     */
    public static synchronized void start(final String ssid, final String password, final byte[] phoneIp,
                                          final InetAddress broadcast, final RoundListener listener) {
        stop();
        final int[] lengths = lengths(encode(ssid, password, phoneIp));
        sender = new Thread("EZLink") {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    byte[] buffer = new byte[GUIDE[0]];
                    while (sender == this) {
                        for (int length : lengths) {
                            if (sender != this) {
                                break;
                            }
                            socket.send(new DatagramPacket(buffer, length, broadcast, SEND_PORT));
                            Thread.sleep(PACKET_GAP_MS);
                        }
                        if (listener != null && sender == this) {
                            listener.onRoundSent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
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

    public static boolean isRunning() {
        return sender != null;
    }
}
