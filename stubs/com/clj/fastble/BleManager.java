/*
 * Stand-in for FastBle (com.clj.fastble), a Bluetooth LE library no registry serves: only the
 * members this app calls, done over Android's own Bluetooth LE scanner and GATT client. Callbacks
 * come on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();
    private Application context;
    private BluetoothAdapter adapter;
    /**
     * Only the rule's scan time-out is used here. The name, MAC and service UUID filters that
     * FastBle applies to scan results are never checked, so every device found is reported.
     */
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private ScanCallback scanCallback;
    private BleScanCallback scanListener;
    private final List<BleDevice> found = new ArrayList<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm == null ? null : bm.getAdapter();
    }

    /** The Bluetooth adapter, or null before {@link #init} or without Bluetooth. */
    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public void initScanRule(BleScanRuleConfig config) {
        if (config != null) {
            scanRule = config;
        }
    }

    public BleDevice convertBleDevice(BluetoothDevice device) {
        return device == null ? null : new BleDevice(device);
    }

    /** Scans for the rule's time, telling the callback of each new device and of the whole list. */
    public synchronized void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        found.clear();
        scanListener = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleDevice d : found) {
                            if (d.getMac() != null && d.getMac().equals(device.getMac())) {
                                return;
                            }
                        }
                        found.add(device);
                        callback.onScanning(device);
                    }
                });
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        main.postDelayed(stopScan, scanRule.getScanTimeOut());
    }

    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    /** Stops a running scan and reports what it found. */
    public synchronized void cancelScan() {
        main.removeCallbacks(stopScan);
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        final BleScanCallback listener = scanListener;
        final List<BleDevice> list = new ArrayList<>(found);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanFinished(list);
            }
        });
    }

    /** Opens a GATT connection and discovers its services before reporting success. */
    public void connect(BleDevice device, BleGattCallback callback) {
        // No connect time-out is set here, unlike FastBle, so an attempt that never gets a state
        // change leaves the callback waiting.
        callback.onStartConnect();
        if (context == null || device == null || device.getDevice() == null) {
            callback.onConnectFail(device, new BleException(102, "not initialized or no device"));
            return;
        }
        disconnect(device);
        Link link = new Link(device, callback);
        links.put(device.getMac(), link);
        link.gatt = device.getDevice().connectGatt(context, false, link);
        if (link.gatt == null) {
            links.remove(device.getMac());
            callback.onConnectFail(device, new BleException(102, "connectGatt failed"));
        }
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null) {
            link.mtuCallback = callback;
        }
        // Here any MTU goes straight to requestMtu; FastBle itself rejects values above 512 or
        // below 23 with onSetMTUFailure before it asks.
        if (link == null || link.gatt == null || !link.gatt.requestMtu(mtu)) {
            callback.onSetMTUFailure(new BleException(101, "gatt requestMtu fail"));
        }
    }

    /** Turns notifications of the characteristic on, on the device and locally. */
    public void notify(BleDevice device, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic c = link == null ? null : link.find(serviceUuid, characteristicUuid);
        if (c == null || !link.gatt.setCharacteristicNotification(c, true)) {
            callback.onNotifyFailure(new BleException(101, "this characteristic not support notify"));
            return;
        }
        link.notifyCallbacks.put(c.getUuid(), callback);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(d);
        }
        // Success is reported at once here, even when the characteristic has no client
        // configuration descriptor. FastBle fails when that descriptor is missing, and it reports
        // success only after the descriptor write completes.
        callback.onNotifySuccess();
    }

    /** Writes the bytes to the characteristic in one piece. */
    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, boolean split,
                      BleWriteCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic c = link == null ? null : link.find(serviceUuid, characteristicUuid);
        if (c == null || data == null) {
            callback.onWriteFailure(new BleException(101, "this characteristic not support write"));
            return;
        }
        link.writeCallback = callback;
        // The split flag is ignored and the data goes out in one write whatever its length;
        // FastBle, with split set, sends data longer than 20 bytes in 20-byte packets.
        c.setValue(data);
        if (!link.gatt.writeCharacteristic(c)) {
            link.writeCallback = null;
            callback.onWriteFailure(new BleException(101, "gatt writeCharacteristic fail"));
        }
    }

    /** Disconnects the device on the app's own request. */
    public void disconnect(BleDevice device) {
        Link link = device == null ? null : links.remove(device.getMac());
        if (link != null && link.gatt != null) {
            link.active = true;
            link.gatt.disconnect();
            link.gatt.close();
        }
    }

    /** Stops scanning and closes every connection. */
    public void destroy() {
        cancelScan();
        for (Link link : new ArrayList<>(links.values())) {
            disconnect(link.device);
        }
    }

    /** One GATT connection and the callbacks waiting on it. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        BleMtuChangedCallback mtuCallback;
        BleWriteCallback writeCallback;
        boolean connected;
        boolean active;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            if (gatt == null || serviceUuid == null || characteristicUuid == null) {
                return null;
            }
            BluetoothGattService s = gatt.getService(UUID.fromString(serviceUuid));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            links.remove(device.getMac());
            g.close();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        callback.onDisConnected(active, device, g, status);
                    } else {
                        callback.onConnectFail(device, new BleException(status, "Gatt Exception Occurred! "));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            connected = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectSuccess(device, g, status);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            final BleMtuChangedCallback cb = mtuCallback;
            if (cb == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onMtuChanged(mtu);
                    } else {
                        cb.onSetMTUFailure(new BleException(status, "Gatt Exception Occurred! "));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            final BleWriteCallback cb = writeCallback;
            final byte[] value = c.getValue();
            writeCallback = null;
            if (cb == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Always reports packet 1 of 1, since nothing is split here.
                        cb.onWriteSuccess(1, 1, value);
                    } else {
                        cb.onWriteFailure(new BleException(status, "Gatt Exception Occurred! "));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final BleNotifyCallback cb = notifyCallbacks.get(c.getUuid());
            final byte[] value = c.getValue();
            if (cb == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onCharacteristicChanged(value);
                }
            });
        }
    }
}
