/*
 * Switches the phone onto a given WLAN and waits for a known device to appear on it, reporting
 * through SwitchCallback. onConnectTimeout starts the sequence: connectWifi asks the system to
 * join ssid, and stateReceiver records CONNECTED or DISCONNECTED in the connected flag. A 3 s
 * timer polls that flag and the current SSID. Once the SSID matches, the receiver is unregistered
 * and a 2 s timer polls DeviceRegistry for deviceId. Either phase gives up after 45 s and calls
 * the callback's onConnectTimeout.
 */
package com.galsaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiSwitcher {
    private final String TAG = "WiFiSwitch";

    private Context context;
    private SwitchCallback callback;

    private String deviceId;
    private String ssid;
    private String password;

    private WifiManager wifiManager;

    /**
     * Both methods are called from Timer threads, not the main thread. onConnectTimeout covers the
     * WLAN phase and the device phase running out alike.
     */
    public interface SwitchCallback{
        void onConnectTimeout();    //连接超时
        void onDeviceOnline(DeviceItem item);   //设备上线
    }

    public WifiSwitcher(Context context, String devId, String ssid, String pwd, SwitchCallback cb){
        this.context = context;
        deviceId = devId;
        this.ssid = ssid;
        password = pwd;
        callback = cb;

        wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Starts the switch despite its name. The WLAN timer's success and timeout paths both
     * unregister stateReceiver, so the receiver is registered before the timer starts.
     */
    public void onConnectTimeout(){
        connectWifi();
        registerStateReceiver(context);
        startWifiTimer();
    }

    //连接wifi
    private void connectWifi(){
        WifiConfigHelper helper = new WifiConfigHelper(context);

        // A saved configuration is re-enabled directly. Otherwise a new one is built from the scan
        // result, using the security type WifiUtils reports for it and the password given to the
        // constructor. If the SSID is not in the scan results, nothing is attempted on this call.
        WifiConfiguration wconfig = com.wiimusoftapsdklibrary.WifiUtils.getSavedConfiguration(context, ssid);
        if(wconfig == null){
            AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig == null");
            ScanResult sr = findScanResult(ssid);
            if (sr != null) {
                AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult != null");
                int type = com.wiimusoftapsdklibrary.WifiUtils.getSecurityType(sr);
                WifiConfiguration conf = helper.createConfiguration(sr.SSID, password, type);
                helper.addAndEnableNetwork(conf);
            }else{
                AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult == null");
            }
        }else{
            AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig != null");
            helper.reassociateNetwork(wconfig);
        }
    }

    //开始连接wifi定时器
    private boolean connected = false;
    /**
     * connected is written by stateReceiver and read by this Timer's thread. It stays true until a
     * DISCONNECTED broadcast arrives.
     */
    private void startWifiTimer(){
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks start at once and repeat every 3000 ms, so roughly 16 checks run before
                // the elapsed time passes 45000 ms. On timeout the receiver is unregistered and
                // the timer stopped before the callback is told.
                long eTime = System.currentTimeMillis() - startTime;
                if(eTime > 45000){
                    unregisterStateReceiver(context);
                    if (timer != null) {
                        timer.cancel();
                    }
                    AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect timeout!");
                    if (callback != null) {
                        callback.onConnectTimeout();
                    }
                }else{
                    if (connected) {
                        AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- wifi is connected");
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            String ssid = wifiManager.getConnectionInfo().getSSID();
                            // getSSID returns the name in quotes, which are stripped so it can be
                            // compared with the plain ssid. On a wrong network connectWifi is
                            // retried on every tick while connected stays true.
                            ssid = ssid.replaceAll("\"", "");
                            AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- want to connect to " + WifiSwitcher.this.ssid   + " current wifi is " + ssid);
                            if (WifiSwitcher.this.ssid.equals(ssid)) {
                                AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect successfully");
                                unregisterStateReceiver(context);
                                timer.cancel();
                                startDeviceTimer();
                            } else {
                                AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- not connected to correct wifi, go on...");
                                connectWifi();
                            }
                        }
                    }
                }
            }
        }, 0, 3000);
    }

    //开始设备上线的定时器
    private void startDeviceTimer(){
        // Starts only after the SSID matched. It polls DeviceRegistry by deviceId every 2000 ms,
        // about 23 times within 45000 ms. On success the device is stored as
        // WAApplication.instance.lastDevice before onDeviceOnline, so the callback can already
        // read it.
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                long eTime = System.currentTimeMillis() - startTime;
                if(eTime > 45000){
                    if(timer != null){
                        timer.cancel();
                    }
                    if (callback != null) {
                        callback.onConnectTimeout();
                    }
                    AppLogger.log("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online timeout");
                }else{
                    DeviceItem device = DeviceRegistry.getInstance().findDevice(deviceId);
                    if(device != null){
                        timer.cancel();
                        AppLogger.log("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online success: " + device.ssidName);
                        WAApplication.instance.lastDevice = device;
                        if (callback != null) {
                            callback.onDeviceOnline(device);
                        }
                    }else{
                        AppLogger.log("DIRECT-LINK", "WiFiSwitch startDevTimer--- device not online, go on...");
                    }
                }

            }
        }, 0, 2000);
    }

    //注册WiFi状态广播
    private void registerStateReceiver(Context context){
        // Listens for network state, WLAN state and connectivity changes; only
        // NETWORK_STATE_CHANGED_ACTION changes connected.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this.stateReceiver, filter);
    }

    //删除WiFi状态广播
    private void unregisterStateReceiver(Context context){
        // Must follow a matching registerStateReceiver, because Android rejects unregistering a
        // receiver that is not registered.
        context.unregisterReceiver(stateReceiver);
    }

    //监听WiFi状态广播
    final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction() == null)
                return;
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            }
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                //这个监听wifi的连接状态即是否连上了一个有效无线路由
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // The extra is the NetworkInfo for the WLAN. States other than CONNECTED and
                // DISCONNECTED, such as CONNECTING, leave connected unchanged.
                if (null != parcelableExtra) {
                    //获取联网状态的NetworkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    //获取的State对象则代表着连接成功与否等状态
                    NetworkInfo.State state = networkInfo.getState();
                    //判断网络是否已经连接
                    if (state == NetworkInfo.State.CONNECTED) {
                        AppLogger.log("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI CONNECTED");
                        connected = true;
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        //wifi网络断开
                        connected = false;
                        AppLogger.log("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI DISCONNECTED");
                    }
                }
            }
        }
    };

    //查找扫描结果
    private ScanResult findScanResult(String ssid) {
        // Requests a new scan but reads getScanResults straight away, so the match is made against
        // whatever list the system holds at that moment. Quotes are trimmed on both sides before
        // comparing.
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (WAApplication.trimQuotes(scanResult.SSID).equals(WAApplication.trimQuotes(ssid))) {
                    return scanResult;
                }
            }
        }

        return null;
    }
}
