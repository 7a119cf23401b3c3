/*
 * Runs one Wi-Fi set-up session for a speaker. start reads the phone's current connection and
 * works out the phone's address and the subnet broadcast address. It registers this client with
 * the shared EasyLinkNotifier, opens the two UDP listeners if they are not open yet, and has
 * EZLink send the network name and password in rounds. update records each announcing speaker and
 * stops the sending once a speaker confirms, and after every round a copy of the recorded speakers
 * goes to the listener. stop, closeSockets and reset each undo a separate part, so a full teardown
 * calls all three.
 */
package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.Listener18983;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.bravevan.library.smartlinkver2.udp.EasyLinkNotifier;
import com.bravevan.library.smartlinkver2.udp.Listener5789;
import com.wiimu.util.EZLink;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * One EasyLink session: sends the phone's current network name and the given password to a
 * speaker with {@link EZLink}, listens on port 5789 for the speaker's "got it" and on port 18983
 * for its announcement once it is on the network (both reported through {@link EasyLinkNotifier}).
 */
public class SmartLinkClient implements Observer {

    private final Context context;
    private SmartLinkListener listener;
    private Listener5789 listener5789;
    private Listener18983 listener18983;
    /**
     * IP to UUID of the speakers that announced themselves. update writes it on the notifier's
     * thread while the round callback reads it, so every access locks the map itself.
     */
    private final Map<String, String> announced = new HashMap<>();

    public SmartLinkClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setProductType(ProductType type) {
        // This is a static setting, so it applies to every client in the process, not just to this
        // one.
        SdkConfig.productType = type;
    }

    public void setListener(SmartLinkListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /** Starts sending the current network's name with this password. */
    public void start(String password) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Without a connection, or with no IPv4 address (0), the call returns quietly: nothing is
        // sent, no socket opens and the listener hears nothing.
        if (info == null || info.getIpAddress() == 0) {
            return;
        }
        String ssid = info.getSSID();
        // Android wraps a named network's SSID in double quotes, and they are cut off here, so a
        // name reported with quotes around Home becomes Home.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        int ip = info.getIpAddress();
        DhcpInfo dhcp = wm.getDhcpInfo();
        // Android packs addresses with the first octet in the lowest byte, so the fallback
        // 0x00ffffff stands for the mask 255.255.255.0.
        int mask = dhcp == null || dhcp.netmask == 0 ? 0x00ffffff : dhcp.netmask;
        try {
            InetAddress phone = InetAddress.getByAddress(bytes(ip));
            InetAddress broadcast = InetAddress.getByAddress(bytes((ip & mask) | ~mask));
            // Observable adds the same observer only once, so repeated start calls do not double
            // the updates.
            EasyLinkNotifier.getInstance().addObserver(this);
            // The listeners survive stop and are reused by the next start; only closeSockets
            // clears them.
            if (listener5789 == null) {
                listener5789 = new Listener5789(context);
                listener5789.openSocket(phone);
            }
            if (listener18983 == null) {
                listener18983 = new Listener18983(context);
                listener18983.openSocket(phone);
            }
            EZLink.start(ssid, password, bytes(ip), broadcast, new EZLink.RoundListener() {
                @Override
                public void onRoundSent() {
                    // The field is read once into a local, so clearListener on another thread
                    // cannot null it between the check and the call.
                    SmartLinkListener l = listener;
                    if (l != null) {
                        Map<String, String> ips;
                        synchronized (announced) {
                            // The listener gets a snapshot, which it can keep or iterate without
                            // holding the lock.
                            ips = new HashMap<>(announced);
                        }
                        l.onCodeSent(ips);
                    }
                }
            });
        } catch (Exception e) {
            // Failures here are only printed; the listener is not told.
            e.printStackTrace();
        }
    }

    private static byte[] bytes(int ip) {
        // Lowest byte first: 0x1701A8C0 yields C0 A8 01 17, which is 192.168.1.23.
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }

    /** Stops sending. */
    public void stop() {
        EZLink.stop();
        // Sockets stay open and the announced speakers stay recorded; closeSockets and reset
        // handle those.
        EasyLinkNotifier.getInstance().deleteObserver(this);
    }

    public void closeSockets() {
        if (listener5789 != null && listener5789.getDatagramIo() != null) {
            listener5789.closeSocket();
        }
        if (listener18983 != null && listener18983.getDatagramIo() != null) {
            listener18983.closeSocket();
        }
        // Both fields are cleared in any case, so the next start opens fresh listeners.
        listener5789 = null;
        listener18983 = null;
    }

    /** Forgets the speakers announced so far. */
    public void reset() {
        synchronized (announced) {
            announced.clear();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof EasyLinkNotifier.Message)) {
            return;
        }
        EasyLinkNotifier.Message message = (EasyLinkNotifier.Message) data;
        // A later announcement from the same IP replaces the earlier UUID. A missing UUID is
        // stored as the text "null".
        if (message.getType() == NotifyType.DEVICE_ON_LINE && message.getData() instanceof Map) {
            Map<?, ?> device = (Map<?, ?>) message.getData();
            Object ip = device.get("IP");
            if (ip != null) {
                synchronized (announced) {
                    announced.put(ip.toString(), String.valueOf(device.get("UUID")));
                }
            }
        } else if (message.getType() == NotifyType.STOP_EASY_LINK) {
            // Only the sending stops. This client stays registered and the sockets stay open, so
            // announcements still arrive.
            EZLink.stop();
        }
    }
}
