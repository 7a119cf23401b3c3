/*
 * Scans for BLE peripherals whose advertised name, or hex-encoded manufacturer data, matches
 * BleFilters, and hands each match to the registered listeners. It then connects to a chosen
 * device over GATT through FastBle and sends it Wi-Fi credentials as a text command. Scanning goes
 * through FastBle when ScanConfig.autoConnect is set, or otherwise through the platform scanner
 * chosen by API level. A work-thread Handler drives the scan timeout and the timed steps after
 * connecting, while the GATT connect itself is posted to the main thread. Discovery stores the
 * service and characteristic UUIDs in fields that the notify and write steps read later, and
 * notifications are parsed into an IP/UUID result or an error code.
 */
package com.zentalia.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.zentalia.config.DebugFlags;
import com.zentalia.config.ScanConfig;
import com.zentalia.ble.info.InfoListener;
import com.zentalia.ble.info.JsonUtils;
import com.zentalia.ble.callback.GattCallback;
import com.zentalia.ble.callback.ReadyListener;
import com.zentalia.ble.device.BleDevice2;
import com.zentalia.ble.util.BleFilters;
import com.zentalia.ble.util.Logger2;
import com.zentalia.ble.util.ProtocolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one scan state and one connectedDevice reference at a time. Each startSearch or connect
 * call replaces the listener it sets rather than adding to it. Configuration is read from static
 * ScanConfig and BleFilters fields, so it is shared with any other instance.
 */
public class BleServiceManager {
    /**
     * Also used as the name of the work HandlerThread created in initHandlers.
     */
    private static final String TAG = "LPBLEServiceManager";

    //子线程
    private Handler workHandler;
    //主线程
    private Handler mainHandler;

    /**
     * The scanner is used on API 21 and above, and leScanCallback below that level. stopScan nulls
     * the callback it stops, so the next startScan creates a fresh one.
     */
    private BluetoothLeScanner leScanner;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;

    /**
     * Set by connect. At runtime it is also tested for the DataListener, DeviceListener and
     * MessageListener subtypes, so one object can receive raw notification bytes or parsed
     * results.
     */
    private StatusListener errorListener;
    /**
     * Package-visible and not assigned in this class. It receives progress callbacks during
     * connection and Wi-Fi setup, plus the final connected or disconnected result.
     */
    GattCallback wifiListener;
    /**
     * Receives every matched device through onDeviceReady and the end of a scan through onStart.
     */
    ReadyListener callback;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Replaced on each startSearch. It is tested for DeviceFoundListener or ScanResultListener
     * when a device matches, and told through onConnected when a scan ends.
     */
    private ConnectListener resultListener;
    private Context context;
    private InfoListener eventLogger;
    
    /**
     * Assigned in connectGatt before the connection succeeds, so disconnect can reach the device
     * during an attempt as well as after one.
     */
    private BleDevice connectedDevice;
    /**
     * Guards startScan and stopScan so that repeated calls return early. It is cleared by stopScan
     * and by FastBle's onScanFinished.
     */
    private boolean scanning;
    /**
     * Stays empty until discoverCharacteristics finds a configured service. enableNotify and
     * writeCommandWithCallback return without action while this field or characteristicUuid is
     * empty.
     */
    private String serviceUuid = "";
    private String characteristicUuid = "";
    /**
     * Stored by connectDevice and read later by the delayed runnable that writes the Wi-Fi config
     * command.
     */
    private String ssid = "";
    private String password = "";
    /**
     * Supplies the address attached to the results that wifiListener receives after provisioning.
     */
    private BleDevice2 pendingRequest;
    private int mtuSize = 20;

    /**
     * The adapter is fetched here only in non-autoConnect mode; startScan fetches it lazily if
     * applyConfig later switches modes.
     */
    public BleServiceManager(Context context) {
        this.context = context;

        //初始化主线程和工作线程的handler
        initHandlers();
        //获取蓝牙适配器
        if (!ScanConfig.autoConnect) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        Logger2.logError(TAG, "[Thread ID:" + Thread.currentThread().getId() + "] FastBle API for BLE");
    }

    private void initHandlers() {
        mainHandler = new Handler(Looper.getMainLooper());
        // The work thread's looper runs for the life of the process. getLooper() waits until it
        // is prepared, so the handler is ready when the constructor returns.
        HandlerThread workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Writes static configuration, so the change applies to every instance and takes effect on the
     * next scan. A null config changes nothing, and an empty string leaves that filter as it was.
     */
    public void applyConfig(ScanConfig config) {
        if (config != null) {
            // The timeout is in seconds; both scan paths multiply it by 1000.
            ScanConfig.defaultTimeout = config.getTimeout();
            ScanConfig.autoConnect = config.isAutoConnect();
            // The retry count is stored in ScanConfig.counter, which createScanSettings passes to
            // the platform as the scan mode.
            ScanConfig.counter = config.getRetryCount();
            // The service and characteristic values feed the name filter and the write and notify
            // values feed the model filter; handleScanResult matches against these two filters.
            if (!TextUtils.isEmpty(config.getServiceUuid())) {
                BleFilters.setNameFilter(config.getServiceUuid());
            }
            if (!TextUtils.isEmpty(config.getCharacteristicUuid())) {
                BleFilters.addNameFilter(config.getCharacteristicUuid());
            }
            if (!TextUtils.isEmpty(config.getWriteUuid())) {
                BleFilters.setModelFilter(config.getWriteUuid());
            }
            if (!TextUtils.isEmpty(config.getNotifyUuid())) {
                BleFilters.addModelFilter(config.getNotifyUuid());
            }
        }
    }

    /**
     * The listener is replaced before scanning starts. In autoConnect mode the timeout comes from
     * FastBle's scan rule instead of the posted runnable.
     */
    public void startSearch(ConnectListener listener) {
        if (eventLogger != null) {
            eventLogger.onInfo("startSearch", "INFO",
                    JsonUtils.buildTimestampJson(System.currentTimeMillis()));
        }
        resultListener = listener;
        startScan();
        // The timeout is in seconds, e.g. defaultTimeout 10 posts scanTimeout after 10000 ms.
        if (!ScanConfig.autoConnect && workHandler != null) {
            // 使用工作线程执行延迟任务
            workHandler.postDelayed(scanTimeout, ScanConfig.defaultTimeout * 1000);
        }
    }

    /**
     * Removing the pending timeout first stops a stale timer from ending a later scan. When no
     * scan is running, stopScan returns early and only this removal has any effect.
     */
    public void stopSearch() {
        if (workHandler != null) {
            workHandler.removeCallbacks(scanTimeout);
        }
        stopScan();
    }

    /**
     * 工作线程的handler执行ScanTimeOut的stopScan方法
     */
    private Runnable scanTimeout = new Runnable() {
        // Runs on the work thread, so stopScan and the end-of-scan listener calls it triggers also
        // run there.
        @Override
        public void run() {
            Logger2.logInfo(TAG, logPrefix() + "stop after scanning for " + ScanConfig.defaultTimeout);
            stopSearch();
        }
    };

    /**
     * 开始扫描
     */
    private void startScan() {
        // A second start while scanning returns here, so no second platform or FastBle scan is
        // started.
        if (scanning) {
            return;
        }

        Logger2.logInfo(TAG, logPrefix() + "start BLE Scan");
        // Set before either branch so that a later stopScan takes the matching branch.
        scanning = true;
        //FastBle api：
        if (ScanConfig.autoConnect) {
            // FastBle enforces the timeout itself, e.g. defaultTimeout 10 gives a rule of 10000
            // ms, and reports the end through onScanFinished.
            BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(ScanConfig.defaultTimeout * 1000)// 扫描超时时间
                    .build();
            BleManager.getInstance().initScanRule(bleScanRuleConfig);

            BleManager.getInstance().scan(createDeviceScanListener());
            return;
        }

        // Lazily obtained for the case where the constructor ran in autoConnect mode and the mode
        // has since been turned off.
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();

            if (scanCallback == null) {
                scanCallback = createScanCallback();
            }
            Logger2.logInfo(TAG, logPrefix() + "BleScanConfig.SCAN_MODE " + ScanConfig.counter);
            // If the platform returns no scanner, no scan starts, but scanning stays true until
            // stopScan runs.
            if (leScanner != null) {
                // 针对api级别 >= 21
                leScanner.startScan(createScanFilters(), createScanSettings(), scanCallback);
            }
        } else {
            if (leScanCallback == null) {
                leScanCallback = createLeScanCallback();
            }
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        // Returns early unless a scan is marked running, so listeners are told the scan ended only
        // once per scan.
        if (!scanning) {
            return;
        }
        Logger2.logInfo(TAG, logPrefix() + "stop BLE Scan");
        // Cleared before the adapter check, so if Bluetooth is off the callbacks are kept, the
        // platform stop is skipped and neither listener is notified.
        scanning = false;
        //FastBle api：
        if (ScanConfig.autoConnect) {
            // In autoConnect mode the listeners are notified only from FastBle's onScanFinished,
            // not from this method.
            BleManager.getInstance().cancelScan();
            return;
        }

        if (!bluetoothAdapter.isEnabled() || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            Logger2.logInfo(TAG, "stopBleScan isEnabled:" + bluetoothAdapter.isEnabled() + "  State:" + bluetoothAdapter.getState());
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 针对api级别 >= 21
            if (leScanner != null && scanCallback != null) {
                // The callback is nulled after stopping so startScan builds a new one. Both
                // listeners are then told the scan has ended, through onConnected and onStart.
                leScanner.stopScan(scanCallback);
                scanCallback = null;
                if (resultListener != null) {
                    resultListener.onConnected();
                }
                if (callback != null) {
                    callback.onStart();
                }
            }
        } else {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                leScanCallback = null;
                if (resultListener != null) {
                    resultListener.onConnected();
                }
                if (callback != null) {
                    callback.onStart();
                }
            }
        }
    }

    /**
     * Matches a result in two stages. First, the device must have a non-empty name and the name
     * parsed from the scan record must pass the name filter. Otherwise each manufacturer-data
     * block is hex-encoded and checked against the model filter, and the first block that matches
     * is used. Results are not deduplicated, so a device seen repeatedly is reported repeatedly.
     */
    private void handleScanResult(String api, BluetoothDevice device, int rssi, byte[] scanRecord) {
        String bleBrandName = ProtocolUtils.parseDeviceName(scanRecord);
        // Both conditions are needed: the platform name must be non-empty, but the filter is
        // applied to the name parsed from the scan record.
        if (!TextUtils.isEmpty(device.getName()) && BleFilters.matchesName(bleBrandName)) {
            Logger2.logInfo(TAG, logPrefix() + api + ", bleBrandName: " + bleBrandName +
                    ", address: " + device.getAddress() + ", name: " + device.getName() + ", rssi: " + rssi);
            // If the listener implements both interfaces, DeviceFoundListener wins and
            // ScanResultListener is not called.
            if (resultListener != null && resultListener instanceof DeviceFoundListener) {
                ((DeviceFoundListener) resultListener).onDeviceFound(device);
            } else if (resultListener != null && resultListener instanceof ScanResultListener) {
                BleDevice2 bleDevice = new BleDevice2.Builder()
                        .setBluetoothDevice(device)
                        .setAddress(device.getAddress())
                        .build();
                ((ScanResultListener) resultListener).onScanResult2(bleDevice);
            }

            if (callback != null) {
                BleDevice2 bleDevice = new BleDevice2.Builder().setBluetoothDevice(device).setAddress(device.getAddress()).build();
                callback.onDeviceReady(bleDevice);
            }

        } else {
            // Reached when the name stage fails; each value in the array is one
            // manufacturer-specific data block.
            SparseArray<byte[]> manufacturerSpecificDataArray = ProtocolUtils.parseScanRecord(scanRecord);

            for (int i = 0; i < manufacturerSpecificDataArray.size(); i++) {
                byte[] manufacturerSpecificData = manufacturerSpecificDataArray.valueAt(i);
                String hexName = ProtocolUtils.toHexString(manufacturerSpecificData);
                if (!TextUtils.isEmpty(hexName) && BleFilters.matchesModel(hexName)) {
                    Logger2.logInfo(TAG, logPrefix() + api + ", hexName: " + hexName +
                            ", address: " + device.getAddress() + ", name: " + device.getName() + ", rssi: " + rssi);
                    if (resultListener != null && resultListener instanceof DeviceFoundListener) {
                        ((DeviceFoundListener) resultListener).onDeviceFound(device);
                    } else if (resultListener != null && resultListener instanceof ScanResultListener) {
                        // On this path the hex string, not the MAC, is stored as the address, so
                        // consumers receive the matched data as the address.
                        BleDevice2 bleDevice2 = new BleDevice2.Builder().
                                setBluetoothDevice(device)
                                .setAddress(hexName)
                                .build();
                        ((ScanResultListener) resultListener).onScanResult2(bleDevice2);
                    }

                    if (callback != null) {
                        BleDevice2 bleDevice2 = new BleDevice2.Builder().setBluetoothDevice(device).setAddress(hexName).build();
                        callback.onDeviceReady(bleDevice2);
                    }

                    // Stops after the first matching block, so one advertisement produces at most
                    // one report on this path.
                    break;
                }
            }

        }

    }

    //FastBle api:
    private BleScanCallback createDeviceScanListener() {
        // Used only in autoConnect mode. FastBle ends the scan on its own timeout, so
        // onScanFinished clears scanning and notifies the listeners itself.
        return new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> bleDeviceList) {
                scanning = false;
                Logger2.logInfo(TAG, logPrefix() + "onScanFinished");

                if (resultListener != null) {
                    resultListener.onConnected();
                }
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                Logger2.logInfo(TAG, logPrefix() + "onScanStarted: " + success);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Passes the FastBle result into the same matching path that the platform
                // callbacks use.
                BluetoothDevice device = bleDevice.getDevice();
                handleScanResult("onScanning", device, bleDevice.getRssi(), bleDevice.getScanRecord());
            }
        };
    }

    private BluetoothAdapter.LeScanCallback createLeScanCallback() {
        return new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                handleScanResult("onLeScan", device, rssi, scanRecord);
            }

        };
    }

    private ScanCallback createScanCallback() {
        // Used for API 21 and above. Batch results and failures are only logged; only single
        // results reach handleScanResult.
        return new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                Logger2.logInfo(TAG, logPrefix() + "onBatchScanResults");
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                byte[] scanRecord = result.getScanRecord().getBytes();
                handleScanResult("onScanResult", device, rssi, scanRecord);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Logger2.logError(TAG, logPrefix() + "onScanFailed:" + errorCode);
            }
        };
    }

    /**
     * An empty filter list lets the platform deliver every advertisement, and all filtering
     * happens in handleScanResult.
     */
    private List<ScanFilter> createScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        return scanFilters;
    }

    /**
     * ScanConfig.counter is used directly as the platform scan mode, so its value must be one that
     * ScanSettings accepts.
     */
    private ScanSettings createScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanConfig.counter);
        return builder.build();
    }

    /**
     * Clears only errorListener; resultListener, wifiListener and callback stay set.
     */
    public void clearListener() {
        errorListener = null;
    }

    public void setEventLogger(InfoListener eventLogger) {
        this.eventLogger = eventLogger;
    }

    /**
     * The request must be non-null because its device is read immediately. pendingRequest and the
     * listener are stored before any validation, so they stay set even if validation fails.
     */
    public void connect(BleDevice2 request, String ssid, String pwd, StatusListener listener) {
        this.pendingRequest = request;
        errorListener = listener;
        connectDevice(request.getBluetoothDevice(), ssid, pwd);
    }

    private void connectDevice(BluetoothDevice bluetoothDevice, String ssid, String pwd) {
        // The checks run in order, and the first one that fails reports its code to errorListener
        // and returns: 4102 for an uninitialized FastBle, 4097 for a null device, 4098 for an
        // empty SSID and 4103 for a failed conversion.
        if (BleManager.getInstance().getBluetoothAdapter() == null) {
            Logger2.logError(TAG, logPrefix() + "FastBle has not been initialized, return.");
            if (errorListener != null) {
                errorListener.onStatus(4102, "FastBle has not been initialized, return.");
            }
            return;
        }

        if (bluetoothDevice == null) {
            Logger2.logError(TAG, logPrefix() + "bluetoothDevice is null, return.");
            if (errorListener != null) {
                errorListener.onStatus(4097, "bluetoothDevice is null, return.");
            }
            return;
        }
        if (TextUtils.isEmpty(ssid)) {
            Logger2.logError(TAG, logPrefix() + "SSID is empty, return.");
            if (errorListener != null) {
                errorListener.onStatus(4098, "SSID is empty, return.");
            }
            return;
        }

        // The password is masked in the log; an empty or null password is logged as an empty
        // string.
        Logger2.logInfo(TAG, logPrefix()
                + "connectBLEDevice bluetoothDevice:" + bluetoothDevice.getName() + "  MAC:" + bluetoothDevice.getAddress()
                + "  SSID:" + ssid + "  pwd:" + (TextUtils.isEmpty(pwd) ? "" : "******"));

        // Normalizing to an empty string keeps the value passed later to buildWifiConfigString
        // non-null.
        if (pwd == null) {
            pwd = "";
        }

        // Stored before the conversion check, so a failed conversion still leaves these
        // credentials in place.
        this.ssid = ssid;
        this.password = pwd;

        final BleDevice bleDevice = BleManager.getInstance().convertBleDevice(bluetoothDevice);//将搜索到的 BluetoothDevice 转换成 BleDevice
        if (bleDevice == null) {
            Logger2.logError(TAG, logPrefix() + "convertBleDevice is null, return.");
            if (errorListener != null) {
                errorListener.onStatus(4103, "convertBleDevice is null, return.");
            }
            return;
        }
        if (eventLogger != null) {
            eventLogger.onInfo("startConnectBLE", "INFO",
                    JsonUtils.buildTimestampJson(System.currentTimeMillis()));
        }
        //在主线程中去连接GATT设备
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // bleDevice is final so that the posted runnable can capture it.
                connectGatt(bleDevice);
            }
        });
    }

    /**
     * Starts a FastBle connection whose callback retries on failure and, on success, runs the
     * timed provisioning sequence on the work thread.
     */
    private void connectGatt(final BleDevice bleDevice) {
        this.connectedDevice = bleDevice;
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            // Belongs to this callback instance and is shared across retries because each retry
            // reuses the same callback through self(). Failures 1, 2 and 3 each schedule a retry
            // and the fourth reports 4104, so there are at most four attempts.
            AtomicInteger retryCount = new AtomicInteger(0);

            @Override
            public void onStartConnect() {
                Logger2.logInfo(TAG, logPrefix() + "onStartConnect");
            }

            @Override
            public void onConnectFail(final BleDevice bleDevice, BleException exception) {
                Logger2.logError(TAG, logPrefix() + "onConnectFail:" + exception.getDescription());
                int count = retryCount.addAndGet(1);
                // 自动重连的次数不超过3次
                if (count <= 3) {
                    // 使用工作线程执行延迟任务，delay 500ms后重连
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.logError(TAG, logPrefix() + "onConnectFail recononect to remote device");
                            // self() returns the callback object itself; this here would refer to
                            // the Runnable.
                            BleManager.getInstance().connect(bleDevice, self());
                        }
                    }, 500);
                } else {
                    Logger2.logError(TAG, logPrefix() + "BLE connection failed");
                    if (errorListener != null) {
                        errorListener.onStatus(4104, "BLE connection failed");
                    }
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger2.logInfo(TAG, logPrefix() + "onConnectSuccess:" + status);

                // Both progress callbacks fire back to back here, with no scan between them.
                if (wifiListener != null) {
                    wifiListener.onScanStarted();
                }
                if (wifiListener != null) {
                    wifiListener.onScanFinished();
                }

                // 获取指定的service和characteristic
                discoverCharacteristics(gatt);
                // delay 500ms 请求mtu
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMtu(bleDevice);
                    }
                }, 500);
                // delay 1000ms 注册notify
                workHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableNotify(bleDevice);
                    }
                }, 1000);

                // Debug mode inserts an info write at 1500 ms and moves the Wi-Fi config write to
                // 2000 ms.
                if (DebugFlags.enabled) {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiListener != null) {
                                wifiListener.onAllDone();
                            }
                            // Written without a result listener, so only the log and a failure
                            // event record the outcome.
                            writeCommand(bleDevice, ProtocolUtils.buildInfoString(context));
                        }
                    }, 1500);

                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (eventLogger != null) {
                                eventLogger.onInfo("startConnectWiFi", "INFO",
                                        JsonUtils.buildTimestampJson(System.currentTimeMillis()));
                            }
                            writeCommand(bleDevice, ProtocolUtils.buildWifiConfigString(ssid, password));
                        }
                    }, 2000);
                } else {
                    workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiListener != null) {
                                wifiListener.onAllDone();
                            }
                            if (eventLogger != null) {
                                eventLogger.onInfo("startConnectWiFi", "INFO",
                                        JsonUtils.buildTimestampJson(System.currentTimeMillis()));
                            }
                            writeCommand(bleDevice, ProtocolUtils.buildWifiConfigString(ssid, password));
                        }
                    }, 1500);
                }

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Logger2.logError(TAG, logPrefix() + "onDisConnected isActiveDisConnected:" + isActiveDisConnected + "  status:" + status);
                // 移除所有任务
                workHandler.removeCallbacksAndMessages(null);
                if (!isActiveDisConnected) {
                    // Only a disconnect the app did not start, with status 8, is reported, as
                    // 4105; other statuses are only logged.
                    if (status == 8) {
                        if (errorListener != null) {
                            errorListener.onStatus(4105, "BLE connection abort!");
                        }
                    }

                }
            }

            // Gives inner runnables a reference to this callback so a retry keeps the same
            // retryCount.
            private BleGattCallback self() {
                return this;
            }
        });
    }

    /**
     * Used for logging when no configured service is found. It lists the expected UUIDs in
     * brackets, then the UUIDs the device offers, e.g. "[  a  ]  b  c  ". It returns null for a
     * null gatt.
     */
    private String describeGatt(final BluetoothGatt gatt) {
        if (gatt == null) {
            return null;
        }

        List<BluetoothGattService> gattServices = gatt.getServices();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[  ");
        for (String name : BleFilters.serviceUuids) {
            stringBuffer.append(name + "  ");
        }
        stringBuffer.append("]  ");

        if (gattServices != null && gattServices.size() > 0) {
            for (BluetoothGattService gattService : gattServices) {
                stringBuffer.append(gattService.getUuid() + "  ");
            }
        } else {
            stringBuffer.append("service is empty");
        }

        return stringBuffer.toString();
    }

    /**
     * Has the same layout as describeGatt, listing the expected characteristic UUIDs and then
     * those the matched service offers.
     */
    private String describeService(final BluetoothGattService service) {
        if (service == null) {
            return null;
        }

        List<BluetoothGattCharacteristic> gattCharacteristics =
                service.getCharacteristics();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[  ");
        for (String name : BleFilters.characteristicUuids) {
            stringBuffer.append(name + "  ");
        }
        stringBuffer.append("]  ");

        if (gattCharacteristics != null && gattCharacteristics.size() > 0) {
            for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                stringBuffer.append(characteristic.getUuid() + "  ");
            }
        } else {
            stringBuffer.append("characteristic is empty");
        }

        return stringBuffer.toString();
    }

    /**
     * The fields are reset first so that UUIDs from an earlier connection cannot be used with this
     * one. Services are tried in the configured list order and the first one present wins. The
     * characteristic is then searched only inside that service, and the same characteristic is
     * used for both notify and write.
     */
    private void discoverCharacteristics(BluetoothGatt gatt) {
        this.serviceUuid = "";
        this.characteristicUuid = "";
        BluetoothGattService service = null;
        BluetoothGattCharacteristic characteristic = null;

        for (int i = 0; i < BleFilters.serviceUuids.size(); i++) {
            String uuid = BleFilters.serviceUuids.get(i);
            // UUID.fromString throws IllegalArgumentException if a configured entry is not a valid
            // UUID string.
            service = gatt.getService(java.util.UUID.fromString(uuid));
            if (service != null) {
                this.serviceUuid = uuid;
                break;
            }
        }

        // No configured service was found, so the device's actual services are logged, a
        // noBLEService event is recorded and 4099 is reported.
        if (service == null) {
            String gattService = describeGatt(gatt);
            Logger2.logInfo(TAG, logPrefix() + gattService);
            Logger2.logInfo(TAG, logPrefix() + "service == null, return;");
            if (eventLogger != null) {
                eventLogger.onInfo("noBLEService", "ERROR",
                        JsonUtils.buildTimestampJson(System.currentTimeMillis()));
            }
            if (errorListener != null) {
                errorListener.onStatus(4099, "service == null");
            }
            return;
        }

        // Fires only once a configured service has been found.
        if (wifiListener != null) {
            wifiListener.onConnectStart();
        }
        for (int j = 0; j < BleFilters.characteristicUuids.size(); j++) {
            String uuid = BleFilters.characteristicUuids.get(j);
            characteristic = service.getCharacteristic(java.util.UUID.fromString(uuid));
            if (characteristic != null) {
                this.characteristicUuid = uuid;
                break;
            }
        }

        // No configured characteristic was found in the matched service; a noBLECharacteristics
        // event is recorded and 4100 is reported.
        if (characteristic == null) {
            String gattService = describeService(service);
            Logger2.logInfo(TAG, logPrefix() + gattService);
            Logger2.logInfo(TAG, logPrefix() + "characteristic == null, return;");
            if (eventLogger != null) {
                eventLogger.onInfo("noBLECharacteristics", "ERROR",
                        JsonUtils.buildTimestampJson(System.currentTimeMillis()));
            }
            if (errorListener != null) {
                errorListener.onStatus(4100, "characteristic == null");
            }
            return;
        }

    }

    /**
     * Requests an MTU of 185. The result is only logged, and the write path does not read it.
     */
    private void requestMtu(final BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().setMtu(bleDevice, 185, new BleMtuChangedCallback() {

            @Override
            public void onSetMTUFailure(BleException exception) {
                Logger2.logInfo(TAG, logPrefix() + "onSetMTUFailure:" + exception.getDescription());
            }

            @Override
            public void onMtuChanged(int mtu) {
                Logger2.logInfo(TAG, logPrefix() + "onMtuChanged:" + mtu);
            }
        });
    }

    /**
     * Requires both UUIDs from discovery; without them no subscription is made and no
     * notifications arrive.
     */
    private void enableNotify(final BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        if (TextUtils.isEmpty(this.serviceUuid) || TextUtils.isEmpty(this.characteristicUuid)) {
            return;
        }
        BleManager.getInstance().notify(bleDevice, this.serviceUuid, this.characteristicUuid, new BleNotifyCallback() {

            @Override
            public void onNotifySuccess() {
                Logger2.logInfo(TAG, logPrefix() + "onNotifySuccess");
            }


            @Override
            public void onNotifyFailure(BleException exception) {
                Logger2.logInfo(TAG, logPrefix() + "onNotifyFailure:" + exception.getDescription());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Decoded with the platform default charset.
                String myString = new String(data);
                Logger2.logInfo(TAG, logPrefix() + "onCharacteristicChanged:" + myString);

                // A DataListener takes precedence: it receives the raw bytes and no parsing,
                // events or other callbacks happen for this notification.
                if (dataListener() != null) {
                    dataListener().onData(data);

                } else if (!TextUtils.isEmpty(myString) && myString.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                    if (eventLogger != null) {
                        eventLogger.onInfo("connectWiFiSuccess", "INFO",
                                JsonUtils.buildTimestampJson(System.currentTimeMillis()));
                    }
                    // 从通知内容中解析出IP和UUID
                    if (myString.contains("IP:") && myString.contains(":UUID:")) {
                        int start = myString.indexOf("IP:");
                        int end = myString.indexOf(":UUID:");
                        String ip = myString.substring(start, end).replace("IP:", "");
                        String uuid = myString.substring(end).replace(":UUID:", "");

                        // DeviceListener is checked before MessageListener, so an object
                        // implementing both receives only onDevice.
                        if (errorListener != null && errorListener instanceof DeviceListener) {
                            BleDevice2 bleDevice2 = new BleDevice2.Builder()
                                    .setName(ip)
                                    .setRawData(uuid)
                                    .build();
                            ((DeviceListener) errorListener).onDevice(bleDevice2);

                        } else if (errorListener != null && errorListener instanceof MessageListener) {
                            ((MessageListener) errorListener).onMessage(ip, uuid);
                        }

                        if (wifiListener != null) {
                            BleDevice2.Builder builder = new BleDevice2.Builder()
                                    .setName(ip)
                                    .setRawData(uuid);
                            if (pendingRequest != null) {
                                builder.setAddress(pendingRequest.getAddress());
                            }
                            BleDevice2 bleDevice2 = builder.build();
                            wifiListener.onDeviceConnected(bleDevice2);
                        }
                    }

                } else if (!TextUtils.isEmpty(myString) && myString.startsWith("LP0.1:NETRES:ERR:CODE:")) {
                    // Both helpers match the same CODE prefixes, so the reported code and message
                    // stay paired.
                    int code = parseErrorCode(myString);
                    String message = errorMessage(myString);
                    if (eventLogger != null) {
                        eventLogger.onInfo("connectWiFiFail", "ERROR",
                                JsonUtils.buildErrorJson(System.currentTimeMillis(), code));
                    }
                    if (errorListener != null) {
                        errorListener.onStatus(code, message);
                    }
                    if (wifiListener != null) {
                        BleDevice2.Builder builder = new BleDevice2.Builder();
                        if (pendingRequest != null) {
                            builder.setAddress(pendingRequest.getAddress());
                        }
                        BleDevice2 bleDevice2 = builder.build();
                        wifiListener.onDeviceDisconnected(bleDevice2);
                    }
                } else if ("LP:PROTOCL:0.1".equals(myString)) {

                }

            }
        });
    }

    /**
     * Returns errorListener cast to DataListener, or null when it is unset or is another kind of
     * StatusListener.
     */
    private DataListener dataListener() {
        StatusListener statusListener = errorListener;
        if (statusListener != null && statusListener instanceof DataListener) {
            return (DataListener) statusListener;
        }
        return null;
    }

    private void writeCommand(BleDevice device, String cmd) {
        writeCommandWithCallback(device, cmd, null);
    }

    /**
     * Returns without a write when the device is null, the command is empty or discovery has not
     * set both UUIDs. The command bytes (default charset) are sent with split set to false, so
     * FastBle writes them in one call instead of splitting them into packets.
     */
    private void writeCommandWithCallback(BleDevice device, String cmd, final NotifyListener listener) {
        if (device == null || TextUtils.isEmpty(cmd) || TextUtils.isEmpty(this.serviceUuid) || TextUtils.isEmpty(this.characteristicUuid)) {
            return;
        }
        Logger2.logInfo(TAG, logPrefix() + "write BLE cmd: " + cmd + "  (length:" + cmd.getBytes().length + ")");
        BleManager.getInstance().write(device, this.serviceUuid, this.characteristicUuid, cmd.getBytes(), false, new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger2.logInfo(TAG, logPrefix() + "onWriteSuccess current:" + current + "  total:" + total + "  justWrite:" + new String(justWrite));
                if (listener != null) {
                    listener.onNotify(current, total, justWrite);
                }
            }


            @Override
            public void onWriteFailure(BleException exception) {
                // A failed write is logged, passed to the listener as an Exception and recorded as
                // a sendConnectFail event.
                Logger2.logInfo(TAG, logPrefix() + "onWriteFailure: " + exception.getDescription());
                if (listener != null) {
                    listener.onError(new Exception(exception.getDescription()));
                }
                if (eventLogger != null) {
                    eventLogger.onInfo("sendConnectFail", "ERROR",
                            JsonUtils.buildTimestampJson(System.currentTimeMillis()));
                }
            }

        });
    }

    /**
     * Matches by prefix, e.g. "LP0.1:NETRES:ERR:CODE:04..." gives 4. Empty input and unknown codes
     * both give 0.
     */
    private int parseErrorCode(String myString) {
        if (TextUtils.isEmpty(myString)) {
            return 0;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
            return 1;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
            return 2;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
            return 3;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
            return 4;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
            return 5;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
            return 6;
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
            return 7;
        }
        return 0;
    }

    /**
     * Gives the text for the same codes as parseErrorCode; a new code needs a branch in both
     * methods.
     */
    private String errorMessage(String myString) {
        if (TextUtils.isEmpty(myString)) {
            return "ERROR UNKNOWN";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
            return "Have not scanned the specified SSID";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
            return "WIFI connection timeout";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
            return "DHCP timeout";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
            return "The password you entered is incorrect";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
            return "Unsupported router encryption protocol";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
            return "Parameter error";
        }
        if (myString.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
            return "Other errors";
        }
        return "ERROR UNKNOWN";
    }

    /**
     * Drops every pending work-thread task, including the scan timeout and any queued provisioning
     * or retry steps.
     */
    private void removeCallbacks() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pending tasks and errorListener are cleared before the disconnect call, so any status the
     * disconnect produces is not reported to that listener. It does not stop a running scan.
     */
    public void disconnect() {
        removeCallbacks();
        clearListener();
        if (connectedDevice != null) {
            Logger2.logInfo(TAG, logPrefix() + "disConnect");
            BleManager.getInstance().disconnect(connectedDevice);
            connectedDevice = null;
        }
    }

    /**
     * Clears the three listener references only. The connection, the scan, pending tasks,
     * wifiListener and callback are left as they are.
     */
    public void reset() {
        eventLogger = null;
        resultListener = null;
        errorListener = null;
    }

    /**
     * Adds the calling thread's ID to log lines, which shows whether the main thread, the work
     * thread or a scan callback thread logged each one.
     */
    private String logPrefix() {
        return "[Thread ID:" + Thread.currentThread().getId() + "] ";
    }
}
