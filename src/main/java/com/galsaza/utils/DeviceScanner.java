/*
 * Runs one wait at a time. startScan records the target device and a deadline, registers a
 * receiver for scan results and supplicant state, and posts a main-thread tick that checks the
 * connection, enforces the deadline and requests a new scan every few seconds. When joining is
 * set, the receiver joins the network once per wait; it also reports a password rejection and
 * triggers an immediate tick when the phone finishes connecting. Every outcome first calls
 * stopScan, which clears target and quiets both tick and receiver, and only then calls the
 * listener.
 */
package com.galsaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.util.List;

/**
 * Watches the phone's Wi-Fi while set-up waits for the phone to join a network (a speaker's own
 * network or the home network, named by the device's ssidName or Name). It scans until the phone
 * is on that network, the network refuses the phone's password, or the wait runs out, and tells
 * the listener which; connectToDevice also joins the network when it shows up.
 */
public class DeviceScanner {
    /**
     * How long one wait lasts.
     */
    static final long TIMEOUT_MS = 30000;
    /**
     * How often the scan repeats during a wait.
     */
    static final long SCAN_INTERVAL_MS = 3000;

    /**
     * Set-up pages implement the callbacks they need under the names they use. Each outcome calls
     * one method; the ones a page does not implement hand on down their chain: found, to
     * onConnected; refused, to onConnectRejected and then as a failure; timed out, to
     * onSearchFailed, onFailed, onConnectFailed and onDisconnected in turn.
     */
    public interface DeviceScanListener {
        default void onDeviceFound(DeviceItem device) {
            onConnected(device);
        }

        default void onConnected(DeviceItem device) {
        }

        default void onRejected(DeviceItem device) {
            onConnectRejected(device);
        }

        default void onConnectRejected(DeviceItem device) {
            onSearchFailed(device);
        }

        default void onSearchTimeout(DeviceItem device) {
            onSearchFailed(device);
        }

        default void onSearchFailed(DeviceItem device) {
            onFailed(device);
        }

        default void onFailed(DeviceItem device) {
            onConnectFailed(device);
        }

        default void onConnectFailed(DeviceItem device) {
            onDisconnected(device);
        }

        default void onDisconnected(DeviceItem device) {
        }
    }

    private final Context context;
    private final WifiManager wifi;
    /**
     * Ticks run on the main thread. The receiver is registered without a handler, so it also runs
     * there, and the two never run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceScanListener listener;
    /**
     * Kept across waits; startScan does not reset it.
     */
    private boolean continuous = false;
    /**
     * Non-null exactly while a wait runs; tick, receiver and stopScan all test it.
     */
    private DeviceItem target;
    /**
     * Whether this wait should try to join the network when a scan finds it.
     */
    private boolean joining;
    /**
     * Set by the first join attempt, so later scan results in the same wait do not retry.
     */
    private boolean joinTried;
    /**
     * Wall-clock time after which a non-continuous wait ends.
     */
    private long deadline;

    public DeviceScanner(Context context) {
        this.context = context.getApplicationContext();
        this.wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setScanListener(DeviceScanListener listener) {
        this.listener = listener;
    }

    /**
     * With continuous set, a wait does not run out: it lasts until the phone is on the network,
     * the network refuses it, or stopScan.
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * Same as setContinuous.
     */
    public void setScanEnabled(boolean enabled) {
        setContinuous(enabled);
    }

    /**
     * Same as setContinuous.
     */
    public void setScanning(boolean enabled) {
        setContinuous(enabled);
    }

    /**
     * Same as setScanListener.
     */
    public void setListener(DeviceScanListener listener) {
        setScanListener(listener);
    }

    /**
     * Waits, as startScan does, for the phone to be on the device's network, and joins that
     * network when it shows up in a scan (a network the phone knows, or an open one).
     */
    public void connectToDevice(DeviceItem device) {
        // Set after startScan, because startScan resets joining to false. The tick is only posted
        // there, not run, so the flag is already set when it runs.
        startScan(device);
        joining = true;
    }

    private static String ssidOf(DeviceItem device) {
        if (device == null) {
            return "";
        }
        // Uses ssidName when it is non-empty, else Name, passed through WAApplication.trimQuotes
        // like every SSID compared here.
        return WAApplication.trimQuotes(device.ssidName != null && device.ssidName.length() > 0 ? device.ssidName : device.Name);
    }

    public synchronized void startScan(DeviceItem device) {
        // Ends any earlier wait and unregisters its receiver, so at most one registration is live.
        stopScan();
        target = device;
        joining = false;
        joinTried = false;
        // With a 30 000 ms wait and a tick every 3 000 ms, about ten scan rounds fit before the
        // timeout.
        deadline = System.currentTimeMillis() + TIMEOUT_MS;
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // The first check is posted rather than run here, so it happens after this synchronized
        // method returns.
        handler.post(tick);
    }

    public synchronized void stopScan() {
        // Returns early when no wait is running, which also makes a second stopScan harmless.
        if (target == null) {
            return;
        }
        target = null;
        handler.removeCallbacks(tick);
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Read once per tick. Once stopScan has set target to null, the next run of this tick
            // returns here.
            DeviceItem device = target;
            if (device == null) {
                return;
            }
            // Checked before the deadline, so a phone that joins by the last tick still counts as
            // found.
            if (isConnectedTo(context, ssidOf(device))) {
                finish(device);
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                if (continuous) {
                    // A continuous scanner keeps looking; it reports only what it finds.
                    deadline = System.currentTimeMillis() + TIMEOUT_MS;
                } else {
                    DeviceScanListener l = listener;
                    // State is cleared before the callback, so the listener may start a new wait
                    // from inside it.
                    stopScan();
                    if (l != null) {
                        l.onSearchTimeout(device);
                    }
                    return;
                }
            }
            // Without a WifiManager no scan is requested, but ticks keep checking the connection
            // and the deadline.
            if (wifi != null) {
                wifi.startScan();
            }
            // Each tick schedules the next one; removeCallbacks in stopScan breaks the chain.
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            DeviceItem device = target;
            if (device == null) {
                return;
            }
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                ScanResult found = findScanResult(ssidOf(device));
                // Only one join per wait: joinTried stays true until the next startScan, even when
                // the join does not succeed.
                if (found != null && joining && !joinTried) {
                    joinTried = true;
                    join(found);
                }
            } else if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                DeviceScanListener l = listener;
                stopScan();
                if (l != null) {
                    l.onRejected(device);
                }
            } else if (intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE) == SupplicantState.COMPLETED) {
                // Checks at once instead of at the next scan; the one pending check is replaced.
                handler.removeCallbacks(tick);
                handler.post(tick);
            }
        }
    };

    private void finish(DeviceItem device) {
        // Same order as on timeout: stop first, then report, so the listener sees a stopped
        // scanner.
        DeviceScanListener l = listener;
        stopScan();
        if (l != null) {
            l.onDeviceFound(device);
        }
    }

    /**
     * Joins the network: the phone's saved profile for it, else a new one when it is open.
     */
    private void join(ScanResult network) {
        if (wifi == null) {
            return;
        }
        // WifiConfiguration keeps SSIDs in double quotes, so the name is trimmed and quoted again
        // before it is compared with saved profiles.
        String quoted = "\"" + WAApplication.trimQuotes(network.SSID) + "\"";
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration c : saved) {
                if (quoted.equals(c.SSID)) {
                    // Passing true asks the system to disable other networks so the phone moves to
                    // this one.
                    wifi.enableNetwork(c.networkId, true);
                    return;
                }
            }
        }
        String caps = network.capabilities == null ? "" : network.capabilities;
        // Any of these markers means the network needs a key that is not available here. No
        // profile is added, and the wait runs to its normal end.
        if (caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP") || caps.contains("SAE")) {
            return;
        }
        WifiConfiguration open = new WifiConfiguration();
        open.SSID = quoted;
        // KeyMgmt.NONE makes the new profile an open network.
        open.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int id = wifi.addNetwork(open);
        // addNetwork returns -1 when the system refuses the profile, and then nothing is enabled.
        if (id != -1) {
            wifi.enableNetwork(id, true);
        }
    }

    /**
     * The network of that name among the last scan's results, or null.
     */
    public ScanResult findScanResult(String ssid) {
        // Reads the results the system already holds; this does not start a scan.
        if (wifi == null || ssid == null) {
            return null;
        }
        List<ScanResult> results = wifi.getScanResults();
        if (results == null) {
            return null;
        }
        String name = WAApplication.trimQuotes(ssid);
        for (ScanResult r : results) {
            // The first match wins when several access points share one name.
            if (name.equals(WAApplication.trimQuotes(r.SSID))) {
                return r;
            }
        }
        return null;
    }

    /**
     * True when the phone is on the Wi-Fi network of that name.
     */
    public static boolean isConnectedTo(Context context, String ssid) {
        if (context == null || ssid == null) {
            return false;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // COMPLETED means association and authentication have finished. Any earlier state counts
        // as not connected, even when the name already matches.
        if (info == null || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return false;
        }
        // getSSID can return the name in quotes, so both sides go through trimQuotes.
        return WAApplication.trimQuotes(ssid).equals(WAApplication.trimQuotes(info.getSSID()));
    }

    /**
     * Same as isConnectedTo.
     */
    public static boolean isConnectedToSsid(Context context, String ssid) {
        return isConnectedTo(context, ssid);
    }
}
