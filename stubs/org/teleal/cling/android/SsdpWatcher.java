/* Stand-in for the Cling Android add-on's SSDP watcher, the members this app calls. Not the Cling library. */
package org.teleal.cling.android;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.RouterImpl;

/**
 * Watches for speakers that a Wi-Fi set-up announced: watchAndSearch(Map) takes their IPs and
 * searches each directly; the first SSDP message from a watched IP is told to observers as a
 * {@link NotifyEvent} of type DEVICE_ON_LINE with its UUID, IP and SECURITY_MODE (from the SERVER
 * header).
 */
public class SsdpWatcher extends Observable {
    private static final SsdpWatcher INSTANCE = new SsdpWatcher();

    private final Map<String, Object> watched = new ConcurrentHashMap<String, Object>();
    private RouterImpl router;

    public static SsdpWatcher getInstance() {
        return INSTANCE;
    }

    public void setRouter(RouterImpl router) {
        this.router = router;
    }

    /** Watches the IPs (IP to UUID) and sends each an M-SEARCH. */
    public void watchAndSearch(Map ssdpIps) {
        if (ssdpIps == null) {
            return;
        }
        for (Object ip : ssdpIps.keySet()) {
            Object uuid = ssdpIps.get(ip);
            watched.put(ip.toString(), uuid == null ? "" : uuid);
            if (router != null) {
                router.search("ssdp:all", ip.toString());
            }
        }
    }

    /** Called by the router for each SSDP message. */
    public void onSsdpMessage(UDN udn, IncomingDatagramMessage message) {
        if (message.getSender() == null || message.getHeader("LOCATION") == null) {
            return;
        }
        String ip = message.getSender().getHostAddress();
        if (watched.remove(ip) == null) {
            return;
        }
        String server = message.getHeader("SERVER");
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("UUID", udn.getIdentifierString());
        extra.put("IP", ip);
        extra.put("SECURITY_MODE", server == null ? "HTTP"
                : server.contains("HTTPS 2.0") ? "HTTPS 2.0" : server.contains("HTTPS") ? "HTTPS" : "HTTP");
        setChanged();
        notifyObservers(new NotifyEvent(NotifyType.DEVICE_ON_LINE, extra));
    }

    /** One notification: its type and its values. */
    public static class NotifyEvent {
        private final NotifyType type;
        private final Map<String, String> extra;

        public NotifyEvent(NotifyType type, Map<String, String> extra) {
            this.type = type;
            this.extra = extra;
        }

        public NotifyType getType() {
            return type;
        }

        public Map<String, String> getExtra() {
            return extra;
        }
    }
}
