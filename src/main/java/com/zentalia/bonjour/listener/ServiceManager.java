/*
 * Discovers DNS-SD services of one type through the dnssd library and turns the library's
 * callbacks into calls on the registered listeners. A found service is resolved to host, port and
 * TXT uuid, then its host's address record is queried for an IPv4 string, and only then is it put
 * in ServiceRegistry and announced. With database caching, a stored record can skip both lookups,
 * and with keep-alive, announcing waits until a UartClient connects. Browsing is started and
 * stopped by start/stop, by foreground/background and by Wi-Fi connect/disconnect. On each resume,
 * services registered earlier must be found again within five seconds or are reported lost. The
 * running flag, browseService, the two name-keyed maps and the static Options flags are shared by
 * all of these paths.
 */
package com.zentalia.bonjour.listener;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;
import com.zentalia.bonjour.cache.ServiceList;
import com.zentalia.bonjour.cache.ServiceRegistry;
import com.zentalia.bonjour.cache.TaskRegistry;
import com.zentalia.bonjour.db.ServiceDatabase;
import com.zentalia.bonjour.logging.Logger2;
import com.zentalia.bonjour.model.ZentaLiaService;
import com.zentalia.bonjour.options.Options;
import com.zentalia.bonjour.wifi.WifiReceiver;
import com.zentalia.bonjour.wifi.WifiStateListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main class for searching Bonjour (DNS-SD) services in networks. It catches callbacks
 * from network and translates them into user's callbacks.
 *
 * @see ServiceEventListener
 * @see ServiceFoundListener
 */

public class ServiceManager implements WifiStateListener {

    /** Service event listener */
    private ServiceEventListener serviceListener;

    /** Service lost listener */
    private ServiceLostListener lostListener;

    /**
     * Maps a service name to the uuid from its TXT record, or to "" when there was none, so a
     * later serviceLost, whose callback carries no TXT data, can still report the uuid.
     */
    private Map<String, String> serviceUuids;

    /**
     * Services seen by the current browse, keyed by service name; filled on serviceFound, pruned
     * on loss and emptied whenever browsing stops.
     */
    private Map<String, ZentaLiaService> services;

    /**
     * Set once in the constructor; every browse, resolve, query and reconfirm call goes through
     * it.
     */
    private DNSSD dnssd;

    private Application application;

    /**
     * Handle of the active browse, or null when none is open; start, onForeground and
     * startOnWifiConnected require null, so a second browse is never opened on top of the first.
     */
    private DNSSDService browseService;

    /**
     * Gates every library callback: found and lost events, resolves and address queries do nothing
     * while this is false, so answers that arrive after stopBrowse are dropped.
     */
    private boolean running;

    /**
     * Defaults to "_zentalia._tcp" and is replaced by start; found and lost events whose regType
     * does not contain it are ignored.
     */
    private String serviceType;
    /**
     * Delayed loss handling is posted here and runs on the thread that built this manager.
     */
    private Handler handler;

    private ServiceFoundListener serviceCallback;

    /**
     * Snapshot of the registry taken on resume; services remove themselves from it when they are
     * found again, and whatever is still in it when its timer fires is reported lost.
     */
    private ServiceList lostChecker;

    /**
     * Exists only while database caching is on; handleFound reads from it and queryAddress writes
     * every fully resolved service to it.
     */
    private ServiceDatabase database;

    /**
     * 1 while the app is in the foreground, 0 in the background; Wi-Fi events are ignored while it
     * is 0, because browsing is already stopped then.
     */
    private int foreground;

    /**
     * 1 while Wi-Fi is taken as connected; it starts at 1, so a connected report is acted on only
     * after a disconnect, and losses are held back while it is 0.
     */
    private int wifiConnected;

    /**
     * Construct the ServiceManager instance specifying a context (use ApplicationContext).
     *
     * @param context a context
     * @param listener Event Listener.
     */
    public ServiceManager(Context context, ServiceEventListener listener) {
        serviceUuids = new HashMap<>();
        services = new HashMap<>();
        running = false;
        serviceType = "_zentalia._tcp";
        // new Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one.
        handler = new Handler();
        // Both flags start at 1, treating the app as foreground and connected until an event says
        // otherwise.
        foreground = 1;
        wifiConnected = 1;

        // Only an Application is accepted, because it is later used to register and unregister the
        // Wi-Fi receiver; any other context, including null, throws IllegalArgumentException.
        if (context != null && context instanceof Application) {
            this.application = (Application) context;
            this.serviceListener = listener;

            // One specific device brand and model gets the embedded implementation and all other
            // devices get the bindable one; both are used only through the DNSSD type.
            if (Build.BRAND.equals("samsung") && Build.MODEL.equals("SM-C7100")) {
                dnssd = new DNSSDEmbedded(context, 0);
            } else {
                dnssd = new DNSSDBindable(context);
            }

            // The database is created here if caching is on; setConfig creates it when caching
            // is turned on later.
            if (Options.databaseCache) {
                database = new ServiceDatabase(context);
            }
        } else {
            throw new IllegalArgumentException("Context must be your ApplicationContext");
        }
    }

    /**
     * 设置日志监听器.
     */
    public void setLogListener(final Logger2.LogSink logListener) {
        // The sink is handed to Logger2 through a static call and is not kept on this manager.
        Logger2.setSink(logListener);
    }

    /**
     * 启动服务搜索.
     */
    public void start(final String type) {
        // Only acts when nothing is browsing, so a repeated start is ignored and cannot change the
        // type mid-browse. Its tag "start " matches neither " foreground " nor " wificonnected ",
        // so first-time finds never consult lostChecker.
        if (dnssd != null && browseService == null && !running) {
            this.serviceType = type;
            Logger2.log("LPServiceManager", logPrefix() + "start...");
            startBrowse("start ");
            // The receiver is registered even when the browse call failed and running was reset.
            registerWifiReceiver();
        }
    }

    /**
     * 停止服务搜索.
     */
    public void stop() {
        if (dnssd != null) {
            Logger2.log("LPServiceManager", logPrefix() + "stop...");
            if (browseService != null) {
                stopBrowse();
            }
            // Both maps and the shared registry are emptied, so a later resume has no earlier
            // services to check and reports none lost.
            services.clear();
            ServiceRegistry.clear();
            serviceUuids.clear();
            if (Options.keepAlive) {
                // Keep-alive clients are held in TaskRegistry only when keep-alive is on.
                TaskRegistry.stopAll();
            }
            unregisterWifiReceiver();
        }
    }

    /**
     * 停止服务搜索.
     */
    private synchronized void stopBrowse() {
        // Cleared first, so callbacks delivered while or after the browse stops are discarded by
        // the running checks.
        running = false;
        try {
            browseService.stop();
            // Reset only when stop succeeds; if stop throws, browseService keeps its value and the
            // start guards stay closed.
            browseService = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.log("LPServiceManager", logPrefix() + "stop Exception:" + ex.getLocalizedMessage());
        }
    }

    /**
     * 搜索服务.
     */
    private synchronized void startBrowse(final String tag) {
        // Set before browsing, because the library may call back before browse returns; the catch
        // below resets it when browse throws.
        running = true;
        try {
            browseService = dnssd.browse(serviceType,
                    new BrowseListener() {
                        @Override
                        public void serviceFound(DNSSDService browser, int flags, int ifIndex, final String serviceName, String regType, String domain) {
                            // The check is a substring match, so a regType such as
                            // "_zentalia._tcp." passes for the default type.
                            if (running && regType.contains(serviceType)) {
                                ZentaLiaService service = new ZentaLiaService.Builder(flags, ifIndex, serviceName, regType, domain).build();
                                // Inside the anonymous listener hashCode() is the listener's own,
                                // which tells log lines from different browse sessions apart.
                                Logger2.log("LPServiceManager", logPrefix() + tag + hashCode() + " serviceFound: " + serviceName);
                                services.put(serviceName, service);
                                // With caching, a stored record may be reused; without it, every
                                // find is resolved over the network.
                                if (Options.databaseCache) {
                                    handleFound(tag, service);
                                } else {
                                    resolveService(tag, service);
                                }
                            }
                        }

                        @Override
                        public void serviceLost(DNSSDService browser, int flags, int ifIndex, final String serviceName, String regType, String domain) {
                            if (running && regType.contains(serviceType)) {
                                // Loss handling runs 500 ms later on the handler's thread; the
                                // uuid and Wi-Fi state are read when it runs, not when the loss
                                // arrived.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Yields null when the service was never resolved in this
                                        // session, and the lost service then carries a null uuid.
                                        String uuid = serviceUuids.get(serviceName);
                                        ZentaLiaService service = new ZentaLiaService.Builder(flags, ifIndex, serviceName, regType, domain).setUuid(uuid).build();
                                        // While Wi-Fi is monitored and down, losses are not
                                        // reported, so the entries stay in the registry for the
                                        // lost check on reconnect to judge.
                                        if (Options.wifiMonitor && wifiConnected == 0) {
                                            Logger2.log("LPServiceManager", logPrefix() + "wifi disconnected, return... (serviceLost: " + serviceName + "   uuid:" + service.getUuid() + ")");
                                        } else {
                                            Logger2.log("LPServiceManager", logPrefix() + "serviceLost: " + serviceName + "   uuid:" + service.getUuid());
                                            // Listeners are told before the registry and map
                                            // entries are removed.
                                            if (serviceListener != null) serviceListener.onServiceRemoved(service);
                                            if (lostListener != null) lostListener.onServiceLost(service);
                                            if (Options.keepAlive) {
                                                TaskRegistry.stop(serviceName);
                                            }
                                            ServiceRegistry.unregister(serviceName);
                                            services.remove(serviceName);
                                        }
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void operationFailed(DNSSDService service, int errorCode) {
                            // A browse failure is only logged; running and browseService are left
                            // unchanged.
                            Logger2.log("LPServiceManager", logPrefix() + "operationFailed errorCode:" + errorCode + "  " + service.toString());
                        }
                    });
        } catch (DNSSDException ex) {
            ex.printStackTrace();
            Logger2.log("LPServiceManager", logPrefix() + "browse DNSSDException: " + ex.getLocalizedMessage());
            running = false;
        }
    }

    private void handleFound(String tag, ZentaLiaService service) {
        // Looks up a stored record for the found service; when one exists and isFresh accepts its
        // time, it is reused without resolving or querying again.
        ZentaLiaService existed = database.findService(service);
        if (existed != null && isFresh(existed.getTime())) {
            Logger2.log("LPServiceManager", logPrefix() + "service from database: "  + existed.toString());
            // The stored uuid is remembered so a later loss of this name can report it.
            serviceUuids.put(existed.getServiceName(), existed.getUuid());
            if (Options.keepAlive) {
                connectService(tag, existed);
            } else {
                // The tags are compared exactly, spaces included, so only resume-driven finds take
                // part in the lost check.
                if (" foreground ".equals(tag) || " wificonnected ".equals(tag)) {
                    // remove runs before the listener check, so a refound service always leaves
                    // the snapshot and is not reported lost; onServiceResolved fires only for
                    // services that were in that snapshot.
                    if (lostChecker != null && lostChecker.remove(existed) != null && serviceListener != null) {
                        serviceListener.onServiceResolved(existed);
                    }
                }
                ServiceRegistry.register(existed.getServiceName(), existed);
                if (serviceListener != null) serviceListener.onServiceAdded(existed);
                if (serviceCallback != null) serviceCallback.onServiceFound(existed);
            }
        } else {
            resolveService(tag, service);
        }
    }

    /**
     * 解析服务.
     */
    private synchronized void resolveService(final String tag, final ZentaLiaService service) {
        // Skipped when browsing stopped, so a find that raced with stopBrowse never starts a
        // resolve.
        if (dnssd != null && running) {
            try {
                dnssd.resolve(service.getFlags(), service.getIfIndex(), service.getServiceName(), service.getRegType(), service.getDomain(),
                        new ResolveListener() {

                            // Shared by both callbacks of this one resolve, so only the first
                            // success or failure is handled.
                            private AtomicBoolean resolved = new AtomicBoolean(false);

                            @Override
                            public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord) {
                                // The resolver is stopped on every success callback, so one answer
                                // ends the resolve.
                                resolver.stop();
                                if (resolved.compareAndSet(false, true)) {
                                    // Defaults to "", so a TXT record that is missing or has no
                                    // uuid key stores "" rather than null.
                                    String uuid = "";
                                    if (txtRecord != null && txtRecord.containsKey("uuid")) {
                                        uuid = txtRecord.get("uuid");
                                    }
                                    serviceUuids.put(service.getServiceName(), uuid);
                                    ZentaLiaService response = new ZentaLiaService.Builder(service).setFullName(fullName).setHostName(hostName).setPort(port).setTxtRecord(txtRecord).setUuid(uuid).build();
                                    Logger2.log("LPServiceManager", logPrefix() + tag + hashCode() + " serviceResolved: " + response.getServiceName() + " " + response.getPort() + " uuid:" + response.getUuid());
                                    // Resolving gives only the host name and port; the address
                                    // query completes the chain.
                                    queryAddress(tag, response);
                                }
                            }

                            @Override
                            public void operationFailed(DNSSDService service, int errorCode) {
                                // A failure also uses up the guard, so a later success on this
                                // resolver is ignored.
                                if (resolved.compareAndSet(false, true)) {
                                    Logger2.log("LPServiceManager", logPrefix() + "resolve operationFailed errorCode:" + errorCode + "  " + service.toString());
                                }
                            }
                        });
            } catch (DNSSDException ex) {
                ex.printStackTrace();
                Logger2.log("LPServiceManager", logPrefix() + "resolve Exception:" + ex.getLocalizedMessage());
            }
        }
    }

    /** Query address */
    private synchronized void queryAddress(final String tag, final ZentaLiaService service) {
        // Same gate as resolveService: nothing is queried once browsing stopped.
        if (dnssd != null && running) {
            int flags = service.getFlags();
            int rrtype = service.getRrtype();
            int rrclass = service.getRrclass();
            try {
                // Query the host's A record (type 1) in class IN (1)
                dnssd.queryRecord(0, service.getIfIndex(), service.getHostName(), 1, 1,
                        new QueryListener() {
                            // Only the first answer or failure of this query is handled.
                            private AtomicBoolean resolved = new AtomicBoolean(false);
                            @Override
                            public void queryAnswered(DNSSDService querier, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {
                                querier.stop();
                                if (resolved.compareAndSet(false, true)) {
                                    String url = "";
                                    try {
                                        InetAddress byAddress = InetAddress.getByAddress(rdata);
                                        url = byAddress.getHostAddress();
                                    } catch (UnknownHostException ex) {
                                        ex.printStackTrace();
                                        Logger2.log("LPServiceManager", logPrefix() + tag + hashCode() + " getByAddress Exception: " + ex.getLocalizedMessage());
                                    }
                                    // The record fields and the current time are kept on the
                                    // service, since reconfirmService later sends rrtype, rrclass
                                    // and rdata back to the daemon.
                                    ZentaLiaService detailService = new ZentaLiaService.Builder(service).setFullName(fullName).setRrtype(rrtype).setRrclass(rrclass).setRdata(rdata).setTtl(ttl).setIp(url).setTime(new Date()).build();
                                    Logger2.log("LPServiceManager", logPrefix() + tag + hashCode() + " queryAnswered: " + detailService.getServiceName() + " " + detailService.getPort() + " uuid:" + detailService.getUuid() + " ip:" + detailService.getIp());
                                    // Every resolved service is saved, so a later find of the same
                                    // service can be served by handleFound.
                                    if (Options.databaseCache) {
                                        database.saveService(detailService);
                                    }
                                    // With keep-alive, registering and announcing wait for the
                                    // socket in connectService.
                                    if (Options.keepAlive) {
                                        connectService(tag, detailService);
                                    } else {
                                        if (" foreground ".equals(tag) || " wificonnected ".equals(tag)) {
                                            if (lostChecker != null && lostChecker.remove(detailService) != null && serviceListener != null) {
                                                serviceListener.onServiceResolved(detailService);
                                            }
                                        }
                                        ServiceRegistry.register(detailService.getServiceName(), detailService);
                                        if (serviceListener != null) serviceListener.onServiceAdded(detailService);
                                        if (serviceCallback != null) serviceCallback.onServiceFound(detailService);
                                    }
                                }
                            }

                            @Override
                            public void operationFailed(DNSSDService service, int errorCode) {
                                if (resolved.compareAndSet(false, true)) {
                                    Logger2.log("LPServiceManager", logPrefix() + "queryRecord operationFailed errorCode: " + errorCode + "  " + service.toString());
                                }
                            }
                        });
            } catch (DNSSDException ex) {
                ex.printStackTrace();
                Logger2.log("LPServiceManager", logPrefix() + "queryRecord Exception: " + ex.getLocalizedMessage());
            }
        }
    }

    /** Connect socket */
    private void connectService(final String tag, final ZentaLiaService service) {
        final String url = service.getIp();
        final int port = service.getPort();
        final String address = url + ":" + port;
        UartClient client = new UartClient(url, port, new ServiceCallback() {
            @Override
            public void onError(Exception ex, int cause) {
                Logger2.log("LPServiceManager", logPrefix() + service.getUuid() + " | " + address + " | uuid:" + service.getUuid() + " | error:" + cause + " | " + ex.getLocalizedMessage());
            }

            @Override
            public void onConnected(UartClient client) {
                Logger2.log("LPServiceManager", logPrefix() + address + " connectionSuccessful");
                // The connected client is kept in TaskRegistry under the service name, which is
                // how stop, background and loss paths find it to shut it down.
                if (Options.keepAlive) {
                    TaskRegistry.replace(service.getServiceName(), client);
                }
                // In keep-alive mode this is the only place a service becomes registered and
                // announced.
                ServiceRegistry.register(service.getServiceName(), service);
                if (serviceListener != null) serviceListener.onServiceAdded(service);
                if (serviceCallback != null) serviceCallback.onServiceFound(service);
            }

            @Override
            public void onMessage(String text) {
                String current = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
            }

            @Override
            public void onStart() {
                // This callback is logged as a heartbeat timeout and asks the daemon to check the
                // service's record again.
                Logger2.log("LPServiceManager", logPrefix() + address + " heartbeatTimeout");
                reconfirmService(service);
            }
        });
        client.start();
    }

    /**
     * This method is useful if we suspect that the service is not available
     * any longer. For example, if we try to connect to the service and it is
     * not responding for a long time.
     */
    private synchronized void reconfirmService(final ZentaLiaService service) {
        // Sends the record data stored on the service; a service that never passed queryAddress
        // carries whatever its builder left in those fields.
        if (dnssd != null) {
            dnssd.reconfirmRecord(service.getFlags(), service.getIfIndex(), service.getFullName(), service.getRrtype(), service.getRrclass(), service.getRdata());
        }
    }

    public void reconfirmAll() {
        // This local list hides the services field; it is a snapshot of the registry, not of the
        // current browse.
        List<ZentaLiaService> services = ServiceRegistry.getAll();
        if (services != null && services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                ZentaLiaService service = services.get(i);
                Logger2.log("LPServiceManager", logPrefix() + "reconfirmRecord: " + service.getServiceName());
                reconfirmService(service);
            }
        }
    }

    private String logPrefix() {
        // The thread id shows which thread each library callback and posted task ran on.
        return "(Thread ID:" + Thread.currentThread().getId() + ") ";
    }

    public void onForeground() {
        // The flag is set even when browsing is already running, so Wi-Fi events are handled again
        // from now on.
        foreground = 1;
        if (dnssd != null && browseService == null && !running) {
            Logger2.log("LPServiceManager", logPrefix() + "runningForeGround...");
            // With keep-alive, each cached service is probed by a direct connection; otherwise the
            // lost check is scheduled before browsing restarts, so services found by the new
            // browse can remove themselves from its snapshot in time.
            if (Options.keepAlive) {
                resolveCachedServices(" foreground ");
            } else {
                scheduleLostCheck(" foreground ");
                reconfirmAll();
            }
            startBrowse(" foreground ");
        }
    }

    public void onBackground() {
        // Set before the guard, so Wi-Fi events are ignored from here on even if browsing was not
        // running.
        foreground = 0;
        if (dnssd != null && browseService != null && running) {
            Logger2.log("LPServiceManager", logPrefix() + "runningBackGround...");
            stopBrowse();
            // Only the browse map is cleared; the registry is kept so the next resume can compare
            // against it.
            services.clear();
            if (Options.keepAlive) {
                TaskRegistry.stopAll();
            }
        }
    }

    private void scheduleLostCheck(final String tag) {
        // A pending check from an earlier resume is cancelled, so only one timer reports losses at
        // a time.
        if (lostChecker != null) {
            lostChecker.cancel();
            lostChecker = null;
        }
        final List<ZentaLiaService> services = ServiceRegistry.getAll();
        if (services != null && services.size() > 0) {
            // With an empty registry no check is scheduled and nothing can be reported lost.
            lostChecker = new ServiceList(services);
            lostChecker.schedule(new TimerTask() {
                @Override
                public void run() {
                    // For example, if the snapshot held A and B and only B was found again within
                    // five seconds, A alone is left here and is reported lost.
                    List<ZentaLiaService> leftovers = lostChecker.getServices();
                    if (leftovers != null && leftovers.size() > 0) {
                        for (ZentaLiaService service : leftovers) {
                            Logger2.log("LPServiceManager", logPrefix() + service.getServiceName() + " lost before" + tag + "...");
                            if (serviceListener != null) serviceListener.onServiceRemoved(service);
                            if (lostListener != null) lostListener.onServiceLost(service);
                            ServiceRegistry.unregister(service.getServiceName());
                            // The qualified name reaches the field, which the local snapshot list
                            // hides.
                            ServiceManager.this.services.remove(service.getServiceName());
                        }
                    } else {
                        Logger2.log("LPServiceManager", logPrefix() + "No service lost before" + tag + "...");
                    }
                }
            }, 5000);
        }
    }

    private void resolveCachedServices(final String tag) {
        final List<ZentaLiaService> services = ServiceRegistry.getAll();
        // A null list returns at once and an empty one does nothing, and browsing then restarts
        // with no earlier services.
        if (services == null) return;
        for (int i = 0; i < services.size(); i++) {
            final ZentaLiaService service = services.get(i);
            final String address = service.getIp() + ":" + service.getPort();
            // Each cached service gets its own LinkTestClient probe, all started without waiting
            // for each other.
            new LinkTestClient(service.getIp(), service.getPort(), new SearchCallback() {
                @Override
                public void onResult(LinkTestClient transceiver) {
                    Logger2.log("LPServiceManager", logPrefix() + address + " " + tag + " service ready");
                    // A reachable service is taken out of any pending lost-check snapshot and
                    // reported as resolved again.
                    if (" foreground ".equals(tag) || " wificonnected ".equals(tag)) {
                        if (lostChecker != null && lostChecker.remove(service) != null && serviceListener != null) {
                            serviceListener.onServiceResolved(service);
                        }
                    }
                }
                @Override
                public void onError(Exception ex, int cause) {
                    String name = service.getServiceName();
                    Logger2.log("LPServiceManager", logPrefix() + " " + tag + " serviceLost: " + name + " | " + address + " | uuid:" + service.getUuid() + " | error:" + cause + " | " + ex.getLocalizedMessage());
                    // A failed probe counts as a loss at once, with no five-second wait, and the
                    // service is dropped from the registry, the task list and the browse map.
                    if (serviceListener != null) serviceListener.onServiceRemoved(service);
                    if (lostListener != null) lostListener.onServiceLost(service);
                    if (Options.keepAlive) {
                        TaskRegistry.stop(name);
                    }
                    ServiceRegistry.unregister(name);
                    ServiceManager.this.services.remove(name);
                }
            }).start();
        }
    }

    private void registerWifiReceiver() {
        // Both Wi-Fi state and network state changes are watched; the receiver reports them back
        // through onConnected and onDisconnected on this manager.
        if (Options.wifiMonitor) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // A receiver is created when none is held, so the same instance can be unregistered later.
            if (wifiReceiver == null) {
                wifiReceiver = new WifiReceiver(this);
            }
            application.registerReceiver(wifiReceiver, intentFilter);
        }
    }

    private void unregisterWifiReceiver() {
        if (Options.wifiMonitor) {
            // The field is cleared after unregistering, so a second stop does not unregister the
            // same receiver again.
            if (wifiReceiver != null) {
                application.unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            }
        }
    }

    private boolean isFresh(Date time) {
        return true;
    }

    /**
     * Non-null only between registerWifiReceiver and unregisterWifiReceiver.
     */
    BroadcastReceiver wifiReceiver;

    @Override
    public void onDisconnected() {
        if (foreground == 0) {
            Logger2.log("LPServiceManager", logPrefix() + "app background Wi-Fi disconnected, return...");
            return;
        }
        // Repeated disconnect reports are ignored, so browsing is stopped only once per outage.
        if (wifiConnected == 0) {
            Logger2.log("LPServiceManager", logPrefix() + "Wi-Fi already disconnected, return...");
            return;
        }
        wifiConnected = 0;
        Logger2.log("LPServiceManager", logPrefix() + "Wi-Fi disconnected...");
        stopOnWifiLost();
    }

    @Override
    public void onConnected(String bssid) {
        if (foreground == 0) {
            Logger2.log("LPServiceManager", logPrefix() + "app background Wi-Fi connected to " + bssid + ", return...");
            return;
        }
        // Repeated connect reports are ignored, and so is the first one while the initial value 1
        // still holds.
        if (wifiConnected == 1) {
            Logger2.log("LPServiceManager", logPrefix() + "Wi-Fi already connected to " + bssid + ", return...");
            return;
        }
        wifiConnected = 1;
        Logger2.log("LPServiceManager", logPrefix() + "Wi-Fi connected to " + bssid);
        startOnWifiConnected();
    }

    public void stopOnWifiLost() {
        // Mirrors onBackground without touching the foreground flag; the registry is kept for the
        // lost check on reconnect.
        if (dnssd != null && browseService != null && running) {
            Logger2.log("LPServiceManager", logPrefix() + "runningWifiDisconnected...");
            stopBrowse();
            services.clear();
            if (Options.keepAlive) {
                TaskRegistry.stopAll();
            }
        }
    }

    public void startOnWifiConnected() {
        // Mirrors onForeground, tagged " wificonnected " so refound services count against the
        // lost check.
        if (dnssd != null && browseService == null && !running) {
            Logger2.log("LPServiceManager", logPrefix() + "runningWifiConnected...");
            if (Options.keepAlive) {
                resolveCachedServices(" wificonnected ");
            } else {
                scheduleLostCheck(" wificonnected ");
                reconfirmAll();
            }
            startBrowse(" wificonnected ");
        }
    }

    public void setConfig(Options options) {
        // A null argument changes nothing.
        if (options == null) return;
        // The Options flags are static and read at each callback, so new values apply to every
        // manager at once, including browses already running.
        Options.keepAlive = options.isKeepAlive();
        Options.wifiMonitor = options.isWifiMonitor();
        Options.databaseCache = options.isDatabaseCache();
        // application is always set here, since the constructor throws for anything that is not an
        // Application.
        if (Options.databaseCache && database == null) {
            database = new ServiceDatabase(application);
        }
    }
}
