/*
 * Stand-in for the dnssd library (com.github.druk.dnssd), which no registry serves: only the
 * members this app calls. Browsing, resolving and address queries are handed on to JmDNS
 * (org.jmdns:jmdns), bound to the phone's Wi-Fi address; without Wi-Fi every call reports a failure.
 */
package com.github.druk.dnssd;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/** DNS-SD calls; callbacks come on a worker thread. */
public abstract class DNSSD {

    /** Error code for an operation that found nothing. */
    public static final int ERR_NO_SUCH_RECORD = -65554;
    /** Error code when there is no Wi-Fi to run DNS-SD on. */
    public static final int ERR_SERVICE_NOT_RUNNING = -65563;
    private static final int RESOLVE_TIMEOUT_MS = 6000;
    private static final int A_RECORD_TTL = 120;

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** IPv4 addresses of the hosts resolved so far, by host name. */
    private final Map<String, Inet4Address> hosts = new ConcurrentHashMap<>();
    private JmDNS jmdns;
    private WifiManager.MulticastLock lock;

    protected DNSSD(Context context) {
        this.context = context.getApplicationContext();
    }

    /** "_x._tcp" with its domain as JmDNS writes a type: "_x._tcp.local.". */
    static String fullType(String regType, String domain) {
        String type = regType.endsWith(".") ? regType : regType + ".";
        if (type.endsWith(".local.")) {
            return type;
        }
        String d = domain == null || domain.length() == 0 ? "local." : domain;
        return type + (d.endsWith(".") ? d : d + ".");
    }

    /** The responder, bound to the phone's Wi-Fi address; made on first use, off the main thread. */
    private synchronized JmDNS jmdns() throws IOException {
        if (jmdns == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ip = wm == null || wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip == 0) {
                throw new IOException("no Wi-Fi address");
            }
            lock = wm.createMulticastLock("dnssd");
            lock.setReferenceCounted(false);
            lock.acquire();
            InetAddress address = InetAddress.getByAddress(
                    new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            jmdns = JmDNS.create(address);
        }
        return jmdns;
    }

    /** Reports services of the type as they appear and go, until the returned service is stopped. */
    public DNSSDService browse(final String regType, final BrowseListener listener) throws DNSSDException {
        final String type = fullType(regType, "local.");
        final DNSSDService[] self = new DNSSDService[1];
        final ServiceListener sl = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // flags and ifIndex are always 0 here and the domain is always "local.", whereas
                // the library passes on the values that mDNSResponder reports.
                listener.serviceFound(self[0], 0, 0, event.getName(), regType + ".", "local.");
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                listener.serviceLost(self[0], 0, 0, event.getName(), regType + ".", "local.");
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
            }
        };
        self[0] = new DNSSDService() {
            @Override
            public void stop() {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (jmdns != null) {
                            jmdns.removeServiceListener(type, sl);
                        }
                    }
                });
            }

            @Override
            public String toString() {
                return "browse " + type;
            }
        };
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    jmdns().addServiceListener(type, sl);
                } catch (IOException e) {
                    listener.operationFailed(self[0], ERR_SERVICE_NOT_RUNNING);
                }
            }
        });
        return self[0];
    }

    /** Looks up the host, port and TXT record of a found service. */
    public DNSSDService resolve(final int flags, final int ifIndex, final String serviceName, final String regType,
                                final String domain, final ResolveListener listener) throws DNSSDException {
        // The stop method of the returned service does nothing, so a resolve under way cannot be
        // cancelled; in the library, stop ends the operation.
        final DNSSDService self = idle("resolve " + serviceName);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JmDNS mdns;
                try {
                    mdns = jmdns();
                } catch (IOException e) {
                    listener.operationFailed(self, ERR_SERVICE_NOT_RUNNING);
                    return;
                }
                // This stub gives up and reports ERR_NO_SUCH_RECORD once RESOLVE_TIMEOUT_MS has
                // passed, whereas a resolve in the library keeps waiting until it is stopped.
                long deadline = System.currentTimeMillis() + RESOLVE_TIMEOUT_MS;
                ServiceInfo info = mdns.getServiceInfo(fullType(regType, domain), serviceName, RESOLVE_TIMEOUT_MS);
                // JmDNS gives the service once its host and address are known; a resolve also waits
                // for the TXT record, which may come a moment later.
                while (info != null && !info.getPropertyNames().hasMoreElements() && System.currentTimeMillis() < deadline) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    info = mdns.getServiceInfo(fullType(regType, domain), serviceName, 200);
                }
                if (info == null || info.getServer() == null) {
                    listener.operationFailed(self, ERR_NO_SUCH_RECORD);
                    return;
                }
                Inet4Address[] addresses = info.getInet4Addresses();
                if (addresses.length > 0) {
                    hosts.put(info.getServer(), addresses[0]);
                }
                Map<String, String> txt = new HashMap<>();
                for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
                    String name = names.nextElement();
                    txt.put(name, info.getPropertyString(name));
                }
                listener.serviceResolved(self, flags, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(), txt);
            }
        });
        return self;
    }

    /** Answers an address (A, class IN) query for a host seen by a resolve. */
    public DNSSDService queryRecord(final int flags, final int ifIndex, final String fullName, final int rrtype,
                                    final int rrclass, final QueryListener listener) throws DNSSDException {
        final DNSSDService self = idle("query " + fullName);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Inet4Address address = fullName == null ? null : hosts.get(fullName);
                // Only A queries (rrtype 1) are answered, only for hosts that a resolve has
                // cached, and rrclass is ignored; the library sends a real query for any record
                // type.
                if (rrtype != 1 || address == null) {
                    listener.operationFailed(self, ERR_NO_SUCH_RECORD);
                    return;
                }
                // The TTL is always A_RECORD_TTL, not the TTL of the record itself.
                listener.queryAnswered(self, flags, ifIndex, fullName, rrtype, rrclass, address.getAddress(), A_RECORD_TTL);
            }
        });
        return self;
    }

    /** Drops the cached record, so the next query asks the network again. */
    public void reconfirmRecord(int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata) {
        // Only the cached address is dropped and nothing is sent on the network; the library asks
        // the daemon to verify the record.
        if (fullName != null) {
            hosts.remove(fullName);
        }
    }

    private static DNSSDService idle(final String name) {
        return new DNSSDService() {
            @Override
            public void stop() {
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
