/*
 * Lists nearby Bluetooth LE devices, lets the user pick one and passes its BluetoothDevice to the
 * password page or the no-Wi-Fi page, depending on whether Wi-Fi is on. Scans run through the
 * hosting LinkDeviceAddActivity's link manager. Each result is merged by address into the
 * scannedDevices map and into the adapter's list, and the adapter refresh is posted to the
 * main-thread handler. When a scan reports it finished, message 1 is queued a second later. That
 * message ends any pull-to-refresh, restyles the Next button through message 2 and starts another
 * scan, so scanning repeats while the page is shown. onPause stops scanning and drops queued
 * messages, and onResume either restarts scanning or shows stored results.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalia.config.ScanConfig;
import com.zentalia.ble.device.BleDevice2;
import com.zentalia.ble.manager.BleManager;
import com.zentalia.ble.manager.ScanResultListener;
import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect.adapter.DeviceListAdapter;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceListFragment extends BleLinkBaseFragment {
    TextView infoTitle;
    TextView infoSubtitle;

    RecyclerView deviceListView;
    RefreshLayout refreshLayout;
    Button nextButton;

    private BleManager bleScanner;
    private boolean refreshing = false;  // 下拉刷新中
    private boolean scanning = false; // 在扫描
    private BleDevice2 selectedDevice; // 被选中的设备

    /**
     * Keyed by device address, so a device seen more than once keeps a single entry holding its
     * latest result. onBleReady clears it at the start of every scan.
     */
    private ConcurrentHashMap<String, BleDevice2> scannedDevices = new ConcurrentHashMap<>();

    /**
     * Replaces the map instance; until this page scans itself, onResume shows whatever it holds
     * instead of starting a new scan.
     */
    public void setScannedDevices(ConcurrentHashMap<String, BleDevice2> scannedDevices) {
        this.scannedDevices = scannedDevices;
    }

    DeviceListAdapter deviceAdapter = null;

    /**
     * Main-looper handler that drives the scan cycle. Message 1 ends a refresh and starts a new
     * scan, and message 2 restyles the Next button for the current selection.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) { // 刷新结束
                refreshing = false;
                if (null != refreshLayout) {
                    refreshLayout.setRefreshing(false);
                }

                // 刷新按钮状态
                handler.sendEmptyMessage(2);

                // Starts the next scan; each finished scan queues message 1 again, and that is
                // what keeps scans looping.
                onBleReady();
            } else if (msg.what == 2) {
                initBluetoothAdapter();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_devicelist, null);

        initViews();
        setupListeners();
        applyTheme();
        initHeader(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanning = false;

        // 已有扫描结果时直接显示，否则重新扫描
        if (refreshing || null != bleScanner) {
            // onPause stopped this page's scans or its pull; message 1 ends the pull and scans again.
            handler.sendEmptyMessage(1);
        } else if (null != scannedDevices && scannedDevices.size() > 0) {
            ArrayList<BleDevice2> devices = new ArrayList<>();
            devices.addAll(scannedDevices.values());

            // deviceAdapter is created in initViews, which onCreateView runs before any resume, so
            // it is set by the time this runs.
            deviceAdapter.setItems(devices);
            deviceAdapter.notifyDataSetChanged();
        } else {
            onBleReady();
        }


        // Runs on every branch so the Next button matches the adapter's current selection.
        initBluetoothAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops this page's scan and rescans while it is hidden; onResume starts them again. The
        // stopped scan reports it finished, so its rescan message is dropped after the stop.
        if (null != bleScanner) {
            bleScanner.stopScan();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initViews() {
        super.initViews();

        infoTitle = (TextView) rootView.findViewById(R.id.tv_info1);
        infoSubtitle = (TextView) rootView.findViewById(R.id.tv_info2);
        deviceListView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        if (null != infoTitle) {
            infoTitle.setText(SkinStrings.getString("newble_010"));
        }
        if (null != infoSubtitle) {
            infoSubtitle.setText(SkinStrings.getString("newble_011"));
        }
        if (null != nextButton) {
            nextButton.setText(SkinStrings.getString("newble_002"));
        }

        // 设备列表相关
        deviceAdapter = new DeviceListAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceListView.setLayoutManager(manager);
        deviceListView.setAdapter(deviceAdapter);


        setNextVisible(rootView, false);
        setBackVisible(rootView, true);
        setCloseVisible(rootView, true);
    }

    @Override
    public void onBleReady() {
        // 开始扫描，清空之前的结果
        if (null != scannedDevices) {
            // Each scan starts from an empty list, so a device that stopped advertising drops out
            // on the next pass. A map handed in through setScannedDevices is the same instance, so
            // the caller's map is emptied too.
            scannedDevices.clear();
        }
        if (null != deviceAdapter) {
            deviceAdapter.clearItems();
        }


        if (null == bleScanner) {
            // Fetched once from the host activity; onResume treats a non-null scanner as a sign
            // that this page has scanned before. The cast throws if the host is not a
            // LinkDeviceAddActivity.
            bleScanner = ((LinkDeviceAddActivity)getActivity()).getLinkManager();
        }

        AppLogger.log("BLE-SETUP", getLogPrefix() + " start scan ble...");
        // 设置扫描参数
        ScanConfig config = new ScanConfig.Builder().setTimeout(10).build();
        bleScanner.setConfig(config);
        bleScanner.scan(new ScanResultListener() {

            @Override
            public void onScanResult2(BleDevice2 scanResult) {

                // Works on the list the adapter returns, or a new one if it returns null, then
                // hands that list back to the adapter through a posted setItems.
                ArrayList<BleDevice2> devices = deviceAdapter.getItems();
                if (null == devices) {
                    devices = new ArrayList<>();
                }

                // 加入设备
                AppLogger.log("BLE-SETUP", "ble scan result add ++");
                scannedDevices.put(scanResult.getAddress(), scanResult);

                boolean isSave = false;
                int size = devices.size();
                for (int i = 0; i < size; ++i) {
                    BleDevice2 device = devices.get(i);
                    // An entry counts as the same device when its address contains the new
                    // address, and it is replaced in place so the row keeps its position. Example:
                    // list [A, B] plus a new result for B gives [A, B'], and a result for C gives
                    // [A, B, C].
                    if (device.getAddress().contains(scanResult.getAddress())) {
                        devices.set(i, scanResult);
                        isSave = true;
                        break;
                    }
                }
                if (!isSave) {
                    devices.add(scanResult);
                }

                // Copied into an effectively final local so the anonymous Runnable can capture it.
                ArrayList<BleDevice2> finalDevices = devices;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.setItems(finalDevices);
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onConnectFailed(int errorCode) {
                AppLogger.log("BLE-SETUP", "ble link scan failed.");
            }

            @Override
            public void onConnected() {
                AppLogger.log("BLE-SETUP", "ble link scan finished.");

                // After 1000 ms, message 1 ends any pull-to-refresh and launches the next scan.
                refreshing = false;
                scanning = false;
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();

        // 已有设备时直接结束，否则跳转到设备搜索页面
        if (DeviceRegistry.getInstance().hasDevices()) {
            if (null != getActivity()) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        // 刷新蓝牙设备
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restyles Next at once, stops the running scan and marks a pull in progress.
                // After 1500 ms, message 1 clears the pull state and scans again, and onResume
                // also uses that flag to restart scanning.
                handler.sendEmptyMessage(2);
                if (null != bleScanner) {
                    bleScanner.stopScan();
                }
                refreshing = true;

                handler.sendEmptyMessageDelayed(1, 1500);
            }
        });


        // 选中的设备，相应修改UI
        deviceAdapter.setOnItemClickListener(new DeviceListAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(BleDevice2 device, int position) {
                // The clicked device is what Next hands on, while the button's enabled state comes
                // from the adapter's selected index set on the next line.
                selectedDevice = device;
                deviceAdapter.setSelectedIndex(position);
                deviceAdapter.notifyDataSetChanged();

                handler.sendEmptyMessage(2);
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * wifi开着： --》输入wifi密码 页面（此时密码应该重用）
                 * wifi没有开： --》无wifi页面
                 * */

                proceedWithDevice(selectedDevice.getBluetoothDevice());
            }
        });


        infoSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 故障排除
                BleTroubleShootingFragment fragment = new BleTroubleShootingFragment();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });
    }


    // 只负责切换页面，不负责安全性校验
    private void proceedWithDevice(BluetoothDevice device) {
        // Reads the Wi-Fi state at click time. If Wi-Fi is enabled, a null device is logged and
        // ignored; otherwise the password page opens with the device. If Wi-Fi is disabled, the
        // no-Wi-Fi page gets the device as is, null included, and uses it once Wi-Fi connects.
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) { // wifi开着的
            if (null == device) {
                AppLogger.log("BLE-SETUP", getLogPrefix() + "找不到这个设备");
                return;
            }

            AppLogger.log("BLE-SETUP", getLogPrefix() + "Selected BluetoothDevice: " + device.getName() + ", " + device.getAddress());
            PasswordInputFragment passwordInputFragment = new PasswordInputFragment();
            passwordInputFragment.setDevice(device);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(passwordInputFragment, true);
        } else {
            NoWifiFragment noWifiFragment = new NoWifiFragment();
            noWifiFragment.setDevice(device);
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(noWifiFragment, true);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyBackground();
    }


    private void applyBackground() {
        if (null != infoTitle) {
            infoTitle.setTextColor(ThemeColors.textColor);
        }
        if (null != infoSubtitle) {
            infoSubtitle.setTextColor(ThemeColors.highlightColor);
        }
    }

    /**
     * Enables Next and tints it with the button colour when the adapter has a selection; otherwise
     * it is disabled. Returns early before initViews has built the adapter.
     */
    private void initBluetoothAdapter() {
        if (null == deviceAdapter) {
            return;
        }

        int checkedColor = ThemeColors.buttonColor;
        int unCheckedColor = ThemeColors.buttonDisabledColor;

        if (deviceAdapter.getSelectedIndex() == -1) {
            nextButton.setEnabled(false);
            // With no selection, the enabled-state colour is also the disabled colour, so both
            // entries of the colour list match and the button looks disabled either way.
            checkedColor = ThemeColors.buttonDisabledColor;
        } else {
            nextButton.setEnabled(true);
        }
        ColorStateList colorStateList = SkinStrings.createColorList(checkedColor, unCheckedColor);
        Drawable drawable = SkinStrings.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (null != colorStateList) {
            drawable = SkinStrings.tintDrawable(drawable, colorStateList);
        }
        if (null != drawable && null != nextButton) {
            // Bounds are set to the drawable's minimum size before it becomes the button
            // background.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();

    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();

    }
}
