/*
 * Facade an app builds from its Application context. It checks that Bluetooth LE is usable before
 * scanning, passes scan, connect, disconnect, config and info-listener calls to its
 * BleServiceManager, and sets up and tears down the fastble instance. connect always stops
 * scanning first, and connectByDevice wraps a raw BluetoothDevice into a BleDevice2 before going
 * through connect. After release() the service-manager calls on this instance do nothing, because
 * bleClient is null from then on.
 */
package com.zentalia.ble.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zentalia.config.ScanConfig;
import com.zentalia.ble.device.BleDevice2;
import com.zentalia.ble.info.InfoListener;
import com.zentalia.ble.util.Logger2;

/**
 * 蓝牙管理类
 */
public class BleManager {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 低功耗蓝牙服务管理
     */
    protected BleServiceManager bleClient;


    /**
     * 设置配置文件
     *
     * @param config 配置文件
     */
    public void setConfig(ScanConfig config) {
        // Ignored after release(), because bleClient is then null.
        if (this.bleClient != null) {
            this.bleClient.applyConfig(config);
        }
    }

    /**
     * 打印回调监听器
     *
     * @param logPrinter 打印日志监听器
     */
    public void setLogPrinter(Logger2.LogPrinter logPrinter) {
        // Logger2 keeps the printer in a static field, so this affects every BleManager and every
        // Logger2 caller.
        Logger2.setPrinter(logPrinter);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public BleManager(Context context) {
        // Only an Application is accepted, because the fastble init below casts to Application; an
        // Activity or null fails fast here.
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be Application!");
        }

        this.context = context;
        this.bleClient = new BleServiceManager(context);

        // 初始化低功耗蓝牙控制器
        com.clj.fastble.BleManager.getInstance().init((Application) context);
    }

    /**
     * 判断是否支持蓝牙并且是否打开
     *
     * @param context         上下文
     * @param connectListener 蓝牙回调监听器
     * @return int    0-可以使用 1-不支持BLE 2-无蓝牙服务 3-没打开蓝牙 4-系统版本过低 5-上下文为空
     */
    private static int checkBleState(Context context, ConnectListener connectListener) {
        // Checks run in a fixed order and the first failure wins: null context gives 5, SDK below
        // 18 gives 4 before any feature lookup, no LE feature gives 1, no BluetoothManager gives
        // 2, and an absent, disabled or not-STATE_ON adapter gives 3. For example, an API 21 phone
        // with Bluetooth switched off returns 3.
        int status = 0;

        if (context == null) {
            status = 5;
        } else if (Build.VERSION.SDK_INT < 18) {
            status = 4;
        } else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            status = 1;
        } else {
            // "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
            BluetoothManager btManager = (BluetoothManager) context.getSystemService("bluetooth");
            if (btManager == null) {
                status = 2;
            } else {
                BluetoothAdapter ba = btManager.getAdapter();
                // Both isEnabled and getState are checked, so an adapter that is still turning on
                // counts as off.
                if (ba == null || !ba.isEnabled() || ba.getState() != BluetoothAdapter.STATE_ON) {
                    status = 3;
                }
            }
        }

        // The listener only ever hears about failures; success shows up solely as the return value
        // 0.
        if (connectListener != null && status > 0) {
            connectListener.onConnectFailed(status);
        }

        return status;
    }

    /**
     * 扫描蓝牙
     *
     * @param connectListener 蓝牙回调监听器
     */
    public void scan(ConnectListener connectListener) {
        if (context == null) {
            return;
        }

        // A non-zero state has already been sent to connectListener.onConnectFailed, so scan just
        // returns without searching.
        if (checkBleState(context, connectListener) > 0) {
            return;
        }

        if (bleClient != null) {
            bleClient.startSearch(connectListener);
        }
    }

    /**
     * 停止扫描蓝牙
     */
    public void stopScan() {
        // Passing null keeps a failed check silent; when Bluetooth is unusable, no stop request is
        // sent.
        if (checkBleState(context, null) > 0) {
            return;
        }

        if (bleClient != null) {
            bleClient.stopSearch();
        }
    }

    /**
     * 设置信息回调监听器
     *
     * @param infoListener 信息回调监听器
     */
    public void setInfoListener(InfoListener infoListener) {
        if (bleClient != null) {
            bleClient.setEventLogger(infoListener);
        }
    }

    /**
     * 连接到蓝牙
     *
     * @param device         设备
     * @param serviceUuid    服务uuid
     * @param notifyUuid     通知uuid
     * @param statusListener 状态回调接口
     */
    public void connect(BleDevice2 device, String serviceUuid, String notifyUuid, StatusListener statusListener) {
        // Any scan in progress is stopped before connecting. If Bluetooth is unusable, stopScan
        // returns quietly and the connect request is still passed on.
        stopScan();

        if (bleClient != null) {
            bleClient.connect(device, serviceUuid, notifyUuid, statusListener);
        }
    }

    /**
     * 连接到蓝牙
     *
     * @param device         设备
     * @param serviceUuid    服务uuid
     * @param notifyUuid     通知uuid
     * @param statusListener 状态回调接口
     */
    public void connectByDevice(BluetoothDevice device, String serviceUuid, String notifyUuid, StatusListener statusListener) {
        // On this path stopScan runs twice, here and again inside connect.
        stopScan();

        // device must be non-null, since getAddress is called on it before any check. Only the
        // handle and address are filled, so name and rawData stay null.
        BleDevice2 ble = new BleDevice2.Builder()
                .setBluetoothDevice(device)
                .setAddress(device.getAddress())
                .build();

        // 连接到蓝牙
        this.connect(ble, serviceUuid, notifyUuid, statusListener);
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        if (bleClient != null) {
            bleClient.disconnect();
        }
    }

    /**
     * 销毁
     */
    public void release() {
        // fastble is torn down and the printer cleared first, so later Logger2 calls fall back to
        // android.util.Log.
        com.clj.fastble.BleManager.getInstance().destroy();

        Logger2.setPrinter(null);

        // After this, setConfig, scan, connect, disconnect and setInfoListener skip their work on
        // this instance. bleClient and fastble are only set up in the constructor, so a new
        // BleManager is needed to use Bluetooth again.
        if (bleClient != null) {
            bleClient.reset();
            bleClient = null;
        }
    }
}
